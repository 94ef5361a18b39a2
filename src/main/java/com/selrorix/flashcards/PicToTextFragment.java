/*
 * Runs a four-choice quiz in which a card's picture is shown and the user picks one of four text
 * answers. onCreateView reads the category id, name, card total and type number from the
 * arguments, wipes a stored pass so the round starts over, wires one click listener to all four
 * buttons and loads the first card. Each click locks the buttons, marks the right answer and any
 * wrong pick, and records the result with the timer's elapsed seconds. It then either opens the
 * type result screen once the pass test holds, or slides the view out and calls loadCard again
 * when the slide ends. The question field is shared by loadCard, showAnswerMarks and the listener.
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
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrorix.flashcards.ir.german.R;
import com.selrorix.flashcards.util.CardDatabase;
import com.selrorix.flashcards.util.DeckInfo;
import com.selrorix.flashcards.util.ResultsDatabase;
import com.selrorix.flashcards.util.Utils;

public class PicToTextFragment extends Fragment {

    /**
     * Opened once per view creation. loadCard reads the correct count from it, and each answer is
     * written to it with the card's row id, a 1 or 0 result, the elapsed seconds and typeNo.
     */
    private ResultsDatabase progressStore;
    private Chronometer timer;
    private TextView countText;
    private ImageView cardImage;
    /**
     * Holds the category id from the "catId" argument rather than one card's id. It selects the
     * question pool, the stored results and the pass flag key.
     */
    private long cardId;
    /**
     * Card total from "catCardCnt". It is the counter's denominator and the correct count a pass
     * needs.
     */
    private int catCardCount;
    private Button answerButton1;
    private Button answerButton2;
    private Button answerButton3;
    private Button answerButton4;
    /**
     * Quiz type number from the arguments. It keys the results and the pass flag, and the pass
     * test requires the streak count to exceed it.
     */
    private int typeNo;

    /**
     * Replaced by every loadCard call. The click listener and the delayed sound runnable read this
     * field when they run, so they see whichever question is current at that moment.
     */
    private DeckInfo question;
    /**
     * Read from preferences in onCreateView and set back to false there whenever it was true.
     */
    private boolean passed;

    public PicToTextFragment() {
    }

    /**
     * Builds a new question for the category and type, then refreshes the counter, picture, answer
     * texts, marks, button state and timer. It runs once from onCreateView and again at the end of
     * every slide-out animation, so all views and progressStore must already be assigned.
     */
    private void loadCard() {
        question = new CardDatabase(getContext()).buildQuizQuestion(cardId, typeNo);

        // The counter is the correct answers so far plus one, over the card total; with 3 correct
        // of 20 it reads "(4/20)".
        countText.setText("(".concat(String.valueOf(progressStore.getCorrectCount(cardId, typeNo)+1))
                .concat("/").concat(String.valueOf(catCardCount)).concat(")"));
        cardImage.setImageBitmap(question.getCard().getBitmap());

        // AutoVoc defaults to true. The card's sound data plays 500 ms later through a runnable
        // posted on the image view.
        if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("AutoVoc", true)) {
            cardImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.playMp3(getContext(), question.getCard().getData());
                }
            }, 500);
        }

        // Name indexes 0..3 map to answers 1..4, the same numbering getCorrectAnswer() uses for the right
        // answer. The array needs at least four entries.
        answerButton1.setText(question.getAnswers()[0]);
        answerButton2.setText(question.getAnswers()[1]);
        answerButton3.setText(question.getAnswers()[2]);
        answerButton4.setText(question.getAnswers()[3]);
        // Clearing the marks and unlocking the buttons undoes what the previous click did. Without
        // this the old icons would show on the new answers and no button would respond.
        showAnswerMarks(0);
        setAnswersClickable(true);
        // Resetting here makes the recorded seconds cover only the current card.
        startTimer();
    }

    /**
     * A hidden timer is reset but not started. The answer duration counts from its base.
     */
    private void startTimer() {
        timer.setBase(SystemClock.elapsedRealtime());
        if(timer.getVisibility() == View.VISIBLE) {
            timer.start();
        }
    }

    /**
     * The click listener passes false before showing marks, and loadCard passes true. Taps during
     * the feedback delay and the slide are therefore not handled.
     */
    private void setAnswersClickable(boolean state) {
        answerButton1.setClickable(state);
        answerButton2.setClickable(state);
        answerButton3.setClickable(state);
        answerButton4.setClickable(state);
    }

    /**
     * Answer numbers run 1..4, and 0 means none. All four right-side icons are cleared first,
     * which is all that happens for 0. Otherwise the correct button gets ic_correct and, if the
     * pick differs, the picked one gets ic_wrong. With correct answer 2 and pick 4, button 2 shows
     * the tick and button 4 the cross. A correct answer outside 1..4 marks no button.
     */
    private void showAnswerMarks(int userAnswer) {
        answerButton1.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        answerButton2.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        answerButton3.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        answerButton4.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

        if(userAnswer >= 1) {
            switch (question.getCorrectAnswer()) {
                case 1:
                    answerButton1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_correct, 0);
                    break;
                case 2:
                    answerButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_correct, 0);
                    break;
                case 3:
                    answerButton3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_correct, 0);
                    break;
                case 4:
                    answerButton4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_correct, 0);
                    break;
            }

            if (userAnswer != question.getCorrectAnswer()) {
                switch (userAnswer) {
                    case 1:
                        answerButton1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_wrong, 0);
                        break;
                    case 2:
                        answerButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_wrong, 0);
                        break;
                    case 3:
                        answerButton3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_wrong, 0);
                        break;
                    case 4:
                        answerButton4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_wrong, 0);
                        break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated but not attached. The arguments must carry catId, catName,
        // catCardCnt and typeNo, since getArguments() is used without a null check.
        View view = inflater.inflate(R.layout.fragment_pic_to_text, container, false);

        cardId = getArguments().getLong("catId");
        final String catName = getArguments().getString("catName");
        catCardCount = getArguments().getInt("catCardCnt");
        typeNo = getArguments().getInt("typeNo");

        MainActivity.setToolbarTitle(this, catName);

        progressStore = new ResultsDatabase(getContext());

        timer = (Chronometer) view.findViewById(R.id.chr_Pic_To_Text_Timer);
        countText =  (TextView) view.findViewById(R.id.tv_Pic_To_Text_Count);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Show_Timer defaults to true. When it is false the timer is GONE and takes no layout
        // space.
        timer.setVisibility(prefs.getBoolean("Show_Timer", true) ? View.VISIBLE : View.GONE);

        // A stored pass for this type and category means the user is starting over. The results
        // are wiped so the count restarts at 1, and the stored flag is cleared with them.
        passed = prefs.getBoolean("type_" + typeNo + "_Passed_" + cardId, false);
        if(passed) { progressStore.resetType(cardId, typeNo); passed = false; prefs.edit().putBoolean("type_" + typeNo + "_Passed_" + cardId, false).apply(); }

        cardImage = (ImageView) view.findViewById(R.id.iv_Pic_To_Text_CardPic);

        // One listener serves all four buttons and turns the view id into answer number 1..4. Any
        // other id leaves 0, which never equals a correct answer and takes the wrong-answer
        // branch.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                int buttonId = 0;
                switch (button.getId()) {
                    case R.id.btn_Pic_To_Text_Ans1:
                        buttonId = 1;
                        break;
                    case R.id.btn_Pic_To_Text_Ans2:
                        buttonId = 2;
                        break;
                    case R.id.btn_Pic_To_Text_Ans3:
                        buttonId = 3;
                        break;
                    case R.id.btn_Pic_To_Text_Ans4:
                        buttonId = 4;
                        break;
                }
                // Locking comes first, so the buttons are already inert while the marks show.
                setAnswersClickable(false);

                showAnswerMarks(buttonId);

                if (buttonId != 0 && buttonId == question.getCorrectAnswer()) {
                    // A correct answer stores result 1 with the seconds since the timer base.
                    progressStore.recordAnswer(cardId, question.getCard().getRowId(), 1,
                            Utils.elapsedSeconds(timer), typeNo);

                    // passed this type, store the result and skip further
                    if(progressStore.getStreakCount(cardId,catCardCount)>typeNo && catCardCount == progressStore.getCorrectCount(cardId,typeNo) && !passed) {
                        // Saving the flag makes the next onCreateView for this type and category
                        // wipe its results.
                        prefs.edit().putBoolean("type_" + typeNo + "_Passed_" + cardId, true).apply();
                        Bundle b = new Bundle();
                        b.putLong("catId", cardId);
                        b.putString("catName", catName);
                        b.putInt("typeNo", typeNo);
                        MainActivity.showFragment(new TypeResultFragment(), b, true, true, MainActivity.typeResultFragTag);
                    } else {
                        // The view slides right by 1.5 parent widths in 200 ms, accelerating,
                        // which carries it fully off screen. A wrong answer slides left instead.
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
                                // After the slide the next card loads, then fades in over 200 ms.
                                // The fade is skipped when getView() returns null, but the card still
                                // loads.
                                Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                                fadeInAnimation.setDuration(200);
                                fadeInAnimation.setInterpolator(new AccelerateInterpolator());
                                if (getView() != null)
                                    getView().startAnimation(fadeInAnimation);
                                loadCard();
                            }
                        });

                        // A right answer's marks stay 1000 ms before the slide. getView() is checked
                        // again when the delayed runnable runs.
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
                    // Reached for a wrong pick and for an unrecognized view id. Result 0 is stored
                    // with the elapsed seconds.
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

                    // A wrong answer's marks stay 2000 ms, twice the delay after a right one. If
                    // getView() is null at click time nothing is posted, so no next card loads.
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

        // The buttons are found and wired here, after the listener exists and before loadCard,
        // which sets their text.
        answerButton1 = (Button) view.findViewById(R.id.btn_Pic_To_Text_Ans1);
        answerButton1.setOnClickListener(onClickListener);
        answerButton2 = (Button) view.findViewById(R.id.btn_Pic_To_Text_Ans2);
        answerButton2.setOnClickListener(onClickListener);
        answerButton3 = (Button) view.findViewById(R.id.btn_Pic_To_Text_Ans3);
        answerButton3.setOnClickListener(onClickListener);
        answerButton4 = (Button) view.findViewById(R.id.btn_Pic_To_Text_Ans4);
        answerButton4.setOnClickListener(onClickListener);

        // Shows the first card; this call also resets the timer.
        loadCard();

        return view;
    }
}
