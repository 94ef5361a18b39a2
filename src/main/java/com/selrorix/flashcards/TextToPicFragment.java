/*
 * Runs a four-choice quiz in which a card's name is shown as text and the user taps one of four
 * pictures. onCreateView reads the category id, name, card total and type number from the
 * arguments, wipes a previously stored pass, attaches one shared listener to four image views and
 * loads the first question. A tap locks the images, shows tick and cross overlays, and stores the
 * result with the timer's elapsed seconds. It then either opens the type result screen, or slides
 * the view away and loads the next question when the slide ends. The question field and the four
 * overlay views are shared by loadCard, showAnswerMarks and the listener.
 */
package com.selrorix.flashcards;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrorix.flashcards.ir.german.R;
import com.selrorix.flashcards.util.CardDatabase;
import com.selrorix.flashcards.util.ImageSet;
import com.selrorix.flashcards.util.ResultsDatabase;
import com.selrorix.flashcards.util.Utils;

public class TextToPicFragment extends Fragment {

    /**
     * Each answer is written here with the card's row id, a 1 or 0 result, the elapsed seconds and
     * typeNo. loadCard reads the correct count back for the counter.
     */
    private ResultsDatabase progressStore;
    private Chronometer timer;
    private TextView countText;
    /**
     * Shows the name of the card being asked about.
     */
    private TextView cardText;
    private ImageView card1;
    private ImageView card2;
    private ImageView card3;
    private ImageView card4;
    /**
     * Overlay views for the marks, one per image. They are hidden with GONE when no mark applies,
     * and showAnswerMarks sets their picture before showing them.
     */
    private ImageView card1Highlight;
    private ImageView card2Highlight;
    private ImageView card3Highlight;
    private ImageView card4Highlight;
    /**
     * Category id taken from "catId", not one card's id. It selects questions and results and
     * forms part of the pass flag key.
     */
    private long cardId;
    /**
     * Card total from "catCardCnt". It is the counter's denominator and the correct count a pass
     * needs.
     */
    private int catCardCount;
    /**
     * Type number from the arguments. It keys the results and the pass flag, and the streak count
     * must exceed it for a pass.
     */
    private int typeNo;

    /**
     * Set by loadCard. The listener and the sound runnable read the field when they run, not the
     * question that existed when they were created.
     */
    private ImageSet question;
    /**
     * Only onCreateView writes it, and it is always false when that method returns.
     */
    private boolean passed;

    public TextToPicFragment() {
    }

    /**
     * Asks CardDatabase for a picture question for the category and type, then fills in the
     * counter, the card name and the four images. It also clears the overlays, unlocks taps and
     * restarts the timer. It is called from onCreateView and after each slide-out, so the views
     * and progressStore must be set first.
     */
    private void loadCard() {
        question = new CardDatabase(getContext()).buildPictureQuestion(cardId, typeNo);

        // One more than the stored correct answers, over the card total: 0 correct of 12 gives
        // "(1/12)".
        countText.setText("(".concat(String.valueOf(progressStore.getCorrectCount(cardId, typeNo) + 1))
                .concat("/").concat(String.valueOf(catCardCount)).concat(")"));
        cardText.setText(question.getCard().getName());
        // With AutoVoc on (default true), the card's sound plays 500 ms after the text is set,
        // posted on the text view.
        if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("AutoVoc", true)) {
            cardText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.playMp3(getContext(), question.getCard().getData());
                }
            }, 500);
        }

        // Image indexes 0..3 are answers 1..4, the numbering getCorrectAnswer() uses for the right
        // answer. At least four images are needed.
        card1.setImageBitmap(question.getPictures()[0]);
        card2.setImageBitmap(question.getPictures()[1]);
        card3.setImageBitmap(question.getPictures()[2]);
        card4.setImageBitmap(question.getPictures()[3]);
        // Hides overlays left from the last answer and re-enables the images the tap disabled.
        showAnswerMarks(0);
        setAnswersClickable(true);
        // Restarting means the elapsed seconds count from when this question appeared.
        startTimer();
    }

    /**
     * Every timer is reset, and only a visible one started. The answer duration counts from the
     * base.
     */
    private void startTimer() {
        timer.setBase(SystemClock.elapsedRealtime());
        if(timer.getVisibility() == View.VISIBLE) {
            timer.start();
        }
    }

    /**
     * The listener disables the four images before marking, and loadCard enables them again. Only
     * one tap per question is handled this way.
     */
    private void setAnswersClickable(boolean state) {
        card1.setClickable(state);
        card2.setClickable(state);
        card3.setClickable(state);
        card4.setClickable(state);
    }

    /**
     * A pick of 0 hides every overlay and does nothing more. For 1..4 the right image's overlay
     * shows ic_correct, and a different pick's overlay shows ic_wrong. With correct answer 3 and
     * pick 1, overlay 3 shows the tick and overlay 1 the cross. Each case sets the image before
     * making the view visible, since an overlay may still hold the other icon from an earlier
     * question.
     */
    private void showAnswerMarks(int userAnswer) {
        card1Highlight.setVisibility(View.GONE);
        card2Highlight.setVisibility(View.GONE);
        card3Highlight.setVisibility(View.GONE);
        card4Highlight.setVisibility(View.GONE);

        if(userAnswer >= 1) {
            switch(question.getCorrectAnswer()) {
                case 1:
                    card1Highlight.setImageResource(R.mipmap.ic_correct);
                    card1Highlight.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    card2Highlight.setImageResource(R.mipmap.ic_correct);
                    card2Highlight.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    card3Highlight.setImageResource(R.mipmap.ic_correct);
                    card3Highlight.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    card4Highlight.setImageResource(R.mipmap.ic_correct);
                    card4Highlight.setVisibility(View.VISIBLE);
                    break;
            }

            if (userAnswer != question.getCorrectAnswer()) {
                switch (userAnswer) {
                    case 1:
                        card1Highlight.setImageResource(R.mipmap.ic_wrong);
                        card1Highlight.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        card2Highlight.setImageResource(R.mipmap.ic_wrong);
                        card2Highlight.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        card3Highlight.setImageResource(R.mipmap.ic_wrong);
                        card3Highlight.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        card4Highlight.setImageResource(R.mipmap.ic_wrong);
                        card4Highlight.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold catId, catName, catCardCnt and typeNo; getArguments() is not
        // null-checked.
        View view = inflater.inflate(R.layout.fragment_text_to_pic, container, false);

        cardId = getArguments().getLong("catId");
        final String catName = getArguments().getString("catName");
        catCardCount = getArguments().getInt("catCardCnt");
        typeNo = getArguments().getInt("typeNo");

        MainActivity.setToolbarTitle(this, catName);

        progressStore = new ResultsDatabase(getContext());

        timer = (Chronometer) view.findViewById(R.id.chr_Text_To_Pic_Timer);
        countText =  (TextView) view.findViewById(R.id.tv_Text_To_Pic_Count);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Show_Timer defaults to true. When it is false the timer is GONE and takes no layout
        // space.
        timer.setVisibility(prefs.getBoolean("Show_Timer", true) ? View.VISIBLE : View.GONE);

        // A stored pass for this type and category restarts it: results are wiped and the count
        // begins again at 1. The stored flag is cleared too.
        passed = prefs.getBoolean("type_" + typeNo + "_Passed_" + cardId, false);
        if(passed) { progressStore.resetType(cardId, typeNo); passed = false; prefs.edit().putBoolean("type_" + typeNo + "_Passed_" + cardId, false).apply(); }

        cardText = (TextView) view.findViewById(R.id.tv_Text_To_Pic_CardText);

        // The listener turns the tapped image's view id into 1..4. An unmatched id keeps 0, which
        // fails the correct check and is stored as wrong.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View imageView) {
                int imageViewId = 0;
                switch (imageView.getId()) {
                    case R.id.iv_Text_To_Pic_Card1:
                        imageViewId = 1;
                        break;
                    case R.id.iv_Text_To_Pic_Card2:
                        imageViewId = 2;
                        break;
                    case R.id.iv_Text_To_Pic_Card3:
                        imageViewId = 3;
                        break;
                    case R.id.iv_Text_To_Pic_Card4:
                        imageViewId = 4;
                        break;
                }
                // Taps are locked before anything else, so the marked state cannot change before
                // the next load.
                setAnswersClickable(false);
                showAnswerMarks(imageViewId);

                if (imageViewId != 0 && imageViewId == question.getCorrectAnswer()) {
                    // A correct answer stores result 1 with the seconds since the timer base.
                    progressStore.recordAnswer(cardId, question.getCard().getRowId(), 1,
                            Utils.elapsedSeconds(timer), typeNo);

                    // passed this type, store the result and skip further
                    if(progressStore.getStreakCount(cardId,catCardCount)>typeNo && catCardCount == progressStore.getCorrectCount(cardId,typeNo) && !passed) {
                        // With the flag saved, opening this type and category again clears its
                        // results first.
                        prefs.edit().putBoolean("type_" + typeNo + "_Passed_" + cardId, true).apply();
                        Bundle b = new Bundle();
                        b.putLong("catId", cardId);
                        b.putString("catName", catName);
                        b.putInt("typeNo", typeNo);
                        MainActivity.showFragment(new TypeResultFragment(), b, true, true, MainActivity.typeResultFragTag);
                    } else {
                        // The view slides right 1.5 parent widths in 200 ms with acceleration,
                        // carrying it fully off screen. Wrong answers slide left.
                        final Animation slideOutRightAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.5f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                        slideOutRightAnimation.setDuration(200);
                        slideOutRightAnimation.setInterpolator(new AccelerateInterpolator());
                        slideOutRightAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The next card loads after the slide and fades in over 200 ms.
                                // The fade alone depends on getView() being non-null.
                                Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                                fadeInAnimation.setDuration(200);
                                fadeInAnimation.setInterpolator(new AccelerateInterpolator());
                                if(getView() != null)
                                    getView().startAnimation(fadeInAnimation);
                                loadCard();
                            }
                        });

                        // A right answer's marks stay 1000 ms before the slide. getView() is tested
                        // again once the delay has passed.
                        if (getView() != null)
                            getView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getView() != null)
                                        getView().startAnimation(slideOutRightAnimation);
                                }
                            }, 1000);
                    }
                } else {
                    // Handles a wrong pick or an unmatched id by storing result 0 with the elapsed
                    // seconds.
                    progressStore.recordAnswer(cardId, question.getCard().getRowId(), 0,
                            Utils.elapsedSeconds(timer), typeNo);

                    final Animation slideOutLeftAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.5f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                    slideOutLeftAnimation.setDuration(200);
                    slideOutLeftAnimation.setInterpolator(new AccelerateInterpolator());
                    slideOutLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                            fadeInAnimation.setDuration(200);
                            fadeInAnimation.setInterpolator(new AccelerateInterpolator());
                            if(getView() != null)
                                getView().startAnimation(fadeInAnimation);
                            loadCard();
                        }
                    });

                    // Wrong-answer marks stay 2000 ms, double the right-answer delay. When
                    // getView() is null at tap time no slide is posted, and the next question
                    // never loads.
                    if (getView() != null)
                        getView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getView() != null)
                                    getView().startAnimation(slideOutLeftAnimation);
                            }
                        }, 2000);
                }
            }
        };

        // Each image gets the shared listener, and its matching overlay is found beside it. All of
        // them must be assigned before loadCard runs.
        card1 = (ImageView) view.findViewById(R.id.iv_Text_To_Pic_Card1);
        card1.setOnClickListener(onClickListener);
        card1Highlight = (ImageView) view.findViewById(R.id.iv_Text_To_Pic_Card1HL);

        card2 = (ImageView) view.findViewById(R.id.iv_Text_To_Pic_Card2);
        card2.setOnClickListener(onClickListener);
        card2Highlight = (ImageView) view.findViewById(R.id.iv_Text_To_Pic_Card2HL);

        card3 = (ImageView) view.findViewById(R.id.iv_Text_To_Pic_Card3);
        card3.setOnClickListener(onClickListener);
        card3Highlight = (ImageView) view.findViewById(R.id.iv_Text_To_Pic_Card3HL);

        card4 = (ImageView) view.findViewById(R.id.iv_Text_To_Pic_Card4);
        card4.setOnClickListener(onClickListener);
        card4Highlight = (ImageView) view.findViewById(R.id.iv_Text_To_Pic_Card4HL);

        // Shows the first question; loadCard also resets the timer.
        loadCard();

        return view;
    }
}
