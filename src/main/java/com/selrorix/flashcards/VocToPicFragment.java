/*
 * Runs a four-choice quiz round in which a card's audio is played and the user picks one of four
 * pictures. onCreateView reads the category, card count and type from the fragment arguments. It
 * clears a stored pass flag for this type if one is set, wires the views, and calls
 * loadNextQuestion, which fetches a question, shows its pictures and restarts the timer. A picture
 * click disables the cards, marks the result through showAnswerResult and records the answer. It
 * then either opens the type result screen or animates to the next question after a delay. The
 * current question, held in the question field, is shared by the click handlers, the play button
 * and the delayed audio.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrorix.flashcards.ir.german.R;
import com.selrorix.flashcards.util.CardDatabase;
import com.selrorix.flashcards.util.ImageSet;
import com.selrorix.flashcards.util.ResultsDatabase;
import com.selrorix.flashcards.util.Utils;

public class VocToPicFragment extends Fragment {

    /**
     * typeNo, categoryId and cardCount are read from the arguments once in onCreateView and key
     * every database call and the pass-flag preference.
     */
    private int typeNo, cardCount;
    private long categoryId;
    /**
     * Read from the stored flag in onCreateView; when it was true it is cleared there, so it holds
     * false once onCreateView returns.
     */
    private boolean passed;

    /**
     * Each picture card has a highlight view on which showAnswerResult shows the correct or wrong
     * mark; card n matches answer number n.
     */
    private ImageView pictureCard1, pictureCard1Highlight, pictureCard2, pictureCard2Highlight;
    private ImageView pictureCard3, pictureCard3Highlight, pictureCard4, pictureCard4Highlight;

    private Chronometer timer;
    private ImageButton playButton;
    /**
     * The question on screen; each loadNextQuestion replaces it, and the click handlers and the
     * delayed audio runnable read it later.
     */
    private ImageSet question;
    private TextView countText;

    private ResultsDatabase progressDatabase;

    /**
     * Must run only after every view field is assigned, since it touches the counter, the play
     * button, the picture and highlight views and the timer.
     */
    private void loadNextQuestion() {
        question = new CardDatabase(getContext()).buildPictureQuestion(categoryId, typeNo);

        // The counter shows the position of the question about to be answered: with 3 answers
        // recorded for this type and cardCount 10 it reads "(4/10)".
        String cardNo = "(" + String.valueOf(progressDatabase.countAnswered(categoryId, typeNo) + 1) + "/" +
                String.valueOf(cardCount) + ")";

        countText.setText(cardNo);

        // "AutoVoc" defaults to on; the audio is posted on the play button with a 500 ms delay,
        // and the runnable reads the question field when it fires, not when it is posted.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("AutoVoc", true)) {
            playButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.playMp3(getContext(), question.getCard().getData());
                }
            }, 500);
        }

        // The picture array must hold at least four bitmaps; indexes 0 to 3 fill cards 1 to 4,
        // matching the 1-based answer numbers used by showAnswerResult.
        pictureCard1.setImageBitmap(question.getPictures()[0]);
        pictureCard2.setImageBitmap(question.getPictures()[1]);
        pictureCard3.setImageBitmap(question.getPictures()[2]);
        pictureCard4.setImageBitmap(question.getPictures()[3]);

        // Clears the marks left by the previous answer and turns the cards back on after the click
        // handler turned them off, then restarts the timer so the new question's time counts from
        // here.
        showAnswerResult(0);
        setCardsClickable(true);

        startTimer();
    }

    /**
     * Restarts the count from zero for each question; a hidden timer is reset but not started.
     */
    private void startTimer() {
        timer.setBase(SystemClock.elapsedRealtime());
        if (timer.getVisibility() == View.VISIBLE) {
            timer.start();
        }
    }

    /**
     * Turned off by the click handler as soon as an answer is picked, so further taps are ignored
     * until loadNextQuestion turns the cards back on.
     */
    private void setCardsClickable(boolean clickable) {
        pictureCard1.setClickable(clickable);
        pictureCard2.setClickable(clickable);
        pictureCard3.setClickable(clickable);
        pictureCard4.setClickable(clickable);
    }

    // Answers are numbered 1 to 4; 0 hides all marks
    private void showAnswerResult(int selectedAnswerId) {
        pictureCard1Highlight.setVisibility(View.GONE);
        pictureCard2Highlight.setVisibility(View.GONE);
        pictureCard3Highlight.setVisibility(View.GONE);
        pictureCard4Highlight.setVisibility(View.GONE);

        // The correct card is always marked; a different selected card also gets the wrong mark.
        // Example: correct answer 3 and selection 1 mark card 3 correct and card 1 wrong, while
        // selection 3 marks only card 3.
        if (selectedAnswerId >= 1) {
            switch (question.getCorrectAnswer()) {
                case 1:
                    pictureCard1Highlight.setImageResource(R.mipmap.ic_correct);
                    pictureCard1Highlight.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    pictureCard2Highlight.setImageResource(R.mipmap.ic_correct);
                    pictureCard2Highlight.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    pictureCard3Highlight.setImageResource(R.mipmap.ic_correct);
                    pictureCard3Highlight.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    pictureCard4Highlight.setImageResource(R.mipmap.ic_correct);
                    pictureCard4Highlight.setVisibility(View.VISIBLE);
                    break;
            }

            if (selectedAnswerId != question.getCorrectAnswer()) {
                switch (selectedAnswerId) {
                    case 1:
                        pictureCard1Highlight.setImageResource(R.mipmap.ic_wrong);
                        pictureCard1Highlight.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        pictureCard2Highlight.setImageResource(R.mipmap.ic_wrong);
                        pictureCard2Highlight.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        pictureCard3Highlight.setImageResource(R.mipmap.ic_wrong);
                        pictureCard3Highlight.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        pictureCard4Highlight.setImageResource(R.mipmap.ic_wrong);
                        pictureCard4Highlight.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_voc_to_pic, container, false);

        // The argument keys "catId", "catName", "catCardCnt" and "typeNo" are read here, so the
        // fragment must be created with these arguments set.
        categoryId = getArguments().getLong("catId");
        final String categoryName = getArguments().getString("catName");
        cardCount = getArguments().getInt("catCardCnt");
        typeNo = getArguments().getInt("typeNo");

        MainActivity.setToolbarTitle(this, categoryName);

        progressDatabase = new ResultsDatabase(getContext());

        timer = (Chronometer) rootView.findViewById(R.id.chr_Voc_To_Pic_Timer);
        countText = (TextView) rootView.findViewById(R.id.tv_Voc_To_Pic_Count);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // "Show_Timer" defaults to on; when off, the timer is GONE and startTimer only resets its
        // base.
        timer.setVisibility(sp.getBoolean("Show_Timer", true) ? View.VISIBLE : View.GONE);

        // The pass-flag key joins type and category, so typeNo 2 and categoryId 7 give
        // "type_2_Passed_7"; the same key is written when the type is passed.
        passed = sp.getBoolean("type_" + typeNo + "_Passed_" + categoryId, false);

        // A type already passed starts over. Its progress is wiped and the flag cleared, in memory
        // and in the stored preference.
        if (passed) {
            progressDatabase.resetType(categoryId, typeNo);
            passed = false;
            sp.edit().putBoolean("type_" + typeNo + "_Passed_" + categoryId, false).apply();
        }

        // The play button replays the current question's audio on demand, whatever the AutoVoc
        // setting is.
        playButton = (ImageButton) rootView.findViewById(R.id.ib_Voc_To_Pic_Play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.playMp3(getContext(), question.getCard().getData());
            }
        });

        // A final alias of sp so the anonymous click listener can capture it.
        final SharedPreferences pref = sp;

        final View.OnClickListener answerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A view id outside the four cards leaves 0, which fails the correct-answer test
                // and is handled by the wrong-answer branch.
                int selectedAnswerId = 0;

                switch (v.getId()) {
                    case R.id.iv_Voc_To_Pic_Card1:
                        selectedAnswerId = 1;
                        break;

                    case R.id.iv_Voc_To_Pic_Card2:
                        selectedAnswerId = 2;
                        break;

                    case R.id.iv_Voc_To_Pic_Card3:
                        selectedAnswerId = 3;
                        break;

                    case R.id.iv_Voc_To_Pic_Card4:
                        selectedAnswerId = 4;
                        break;
                }

                // Disabling before marking keeps a second tap from recording another answer during
                // the delay before the next question loads.
                setCardsClickable(false);
                showAnswerResult(selectedAnswerId);

                if (selectedAnswerId != 0 && selectedAnswerId == question.getCorrectAnswer()) {
                    // 1 marks a correct answer; the duration counts from the timer's base.
                    progressDatabase.recordAnswer(categoryId, question.getCard().getRowId(), 1,
                            Utils.elapsedSeconds(timer), typeNo);

                    // The result screen opens only when the value returned here exceeds typeNo and
                    // the answers counted for this type equal cardCount. Example: typeNo 2, a
                    // returned 3, cardCount 10 and 10 answers counted open the result screen; with
                    // 9 answers counted the next question loads instead.
                    int totalTypes = progressDatabase.getStreakCount(categoryId, cardCount);

                    if ((totalTypes > typeNo) &&
                            (cardCount == progressDatabase.countAnswered(categoryId, typeNo))
                            && !passed) {
                        // Stores the pass flag, which makes onCreateView wipe this type's progress
                        // the next time it is opened.
                        pref.edit()
                                .putBoolean("type_" + typeNo + "_Passed_" + categoryId, true)
                                .apply();

                        // The result screen receives the category id, name and type, but not the
                        // card count.
                        Bundle args = new Bundle();
                        args.putLong("catId", categoryId);
                        args.putString("catName", categoryName);
                        args.putInt("typeNo", typeNo);

                        MainActivity.showFragment(new TypeResultFragment(), args, true, true, MainActivity.typeResultFragTag);
                    } else {
                        // Slide the view out to the right, then fade the next question in
                        final Animation animationFlyOut = new TranslateAnimation(
                                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.5f,
                                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                        // The fly-out and the fade-in each last 200 ms; the next question is
                        // loaded when the fly-out ends, at the moment the fade-in starts.
                        animationFlyOut.setDuration(200);
                        animationFlyOut.setInterpolator(new AccelerateInterpolator());
                        animationFlyOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                Animation animationFlyIn = new AlphaAnimation(0.0f, 1.0f);
                                animationFlyIn.setDuration(200);
                                animationFlyIn.setInterpolator(new AccelerateInterpolator());

                                if (getView() != null) {
                                    getView().startAnimation(animationFlyIn);
                                }

                                loadNextQuestion();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        // After a correct answer the marks stay on screen for 1000 ms before the
                        // view slides out.
                        if (getView() != null) {
                            getView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again because the runnable fires later, when getView() may
                                    // have become null.
                                    if (getView() != null) {
                                        getView().startAnimation(animationFlyOut);
                                    }
                                }
                            }, 1000);
                        }
                    }
                } else {
                    // A 0 in the same call records a wrong answer, with the time taken from the
                    // timer just as for a correct one.
                    progressDatabase.recordAnswer(categoryId, question.getCard().getRowId(), 0,
                            Utils.elapsedSeconds(timer), typeNo);

                    // Slide the view out to the left, then fade the next question in
                    final Animation animationFlyOut = new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.5f,
                            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                    animationFlyOut.setDuration(200);
                    animationFlyOut.setInterpolator(new AccelerateInterpolator());
                    animationFlyOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Animation animationFlyIn = new AlphaAnimation(0.0f, 1.0f);
                            animationFlyIn.setDuration(200);
                            animationFlyIn.setInterpolator(new AccelerateInterpolator());

                            if (getView() != null) {
                                getView().startAnimation(animationFlyIn);
                            }

                            loadNextQuestion();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    // After a wrong answer the marks stay on screen for 2000 ms, twice as long as
                    // after a correct one.
                    if (getView() != null) {
                        getView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getView() != null) {
                                    getView().startAnimation(animationFlyOut);
                                }
                            }
                        }, 2000);
                    }
                }
            }
        };

        // The card views are looked up after the listener is built but before loadNextQuestion,
        // which needs them all.
        pictureCard1 = (ImageView) rootView.findViewById(R.id.iv_Voc_To_Pic_Card1);
        pictureCard1.setOnClickListener(answerClickListener);
        pictureCard1Highlight = (ImageView) rootView.findViewById(R.id.iv_Voc_To_Pic_Card1HL);
        pictureCard2 = (ImageView) rootView.findViewById(R.id.iv_Voc_To_Pic_Card2);
        pictureCard2.setOnClickListener(answerClickListener);
        pictureCard2Highlight = (ImageView) rootView.findViewById(R.id.iv_Voc_To_Pic_Card2HL);
        pictureCard3 = (ImageView) rootView.findViewById(R.id.iv_Voc_To_Pic_Card3);
        pictureCard3.setOnClickListener(answerClickListener);
        pictureCard3Highlight = (ImageView) rootView.findViewById(R.id.iv_Voc_To_Pic_Card3HL);
        pictureCard4 = (ImageView) rootView.findViewById(R.id.iv_Voc_To_Pic_Card4);
        pictureCard4.setOnClickListener(answerClickListener);
        pictureCard4Highlight = (ImageView) rootView.findViewById(R.id.iv_Voc_To_Pic_Card4HL);

        loadNextQuestion();
        return rootView;
    }
}
