/*
 * Runs a four-choice quiz round in which a card's audio is played and the user picks one of four
 * text answers on buttons. onCreateView reads the category, card count and type from the
 * arguments, resets this type's progress when its stored pass flag is set, wires the views and
 * loads the first question. loadNextQuestion fetches a question, fills the four button labels,
 * clears the marks and restarts the timer. A button click disables the answers, marks correct and
 * wrong choices with drawables, records the result and then either shows the type result screen or
 * slides to the next question. The question field is shared by the handlers, the play button and
 * the delayed audio.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.selrorix.flashcards.ir.german.R;
import com.selrorix.flashcards.util.CardDatabase;
import com.selrorix.flashcards.util.DeckInfo;
import com.selrorix.flashcards.util.ResultsDatabase;
import com.selrorix.flashcards.util.Utils;

public class VocToTextFragment extends Fragment {

    /**
     * Set once from the arguments in onCreateView; they select the question pool, the recorded
     * progress and the pass-flag preference key.
     */
    private int typeNo, cardCount;
    private long categoryId;
    /**
     * Holds false after onCreateView, which clears it when the stored flag was true.
     */
    private boolean passed;

    private Button answerButton1, answerButton2;
    private Button answerButton3, answerButton4;

    private Chronometer timer;
    private ImageButton playButton;
    /**
     * The question currently shown; loadNextQuestion replaces it, and the handlers and the delayed
     * audio runnable read it when they run.
     */
    private DeckInfo question;
    private TextView countText;

    private ResultsDatabase progressDatabase;

    /**
     * Depends on all view fields being assigned first, as it updates the counter, the play button,
     * the answer buttons and the timer.
     */
    private void loadNextQuestion() {
        question = new CardDatabase(getContext()).buildQuizQuestion(categoryId, typeNo);

        // The counter shows the number of the coming question: 5 answers recorded for this type
        // with cardCount 12 give "(6/12)".
        String cardNo = "(" + String.valueOf(progressDatabase.countAnswered(categoryId, typeNo) + 1) + "/" +
                String.valueOf(cardCount) + ")";

        countText.setText(cardNo);

        // With "AutoVoc" on, which is the default, the audio plays 500 ms after loading, using
        // whatever question is current when the runnable fires.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("AutoVoc", true)) {
            playButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.playMp3(getContext(), question.getCard().getData());
                }
            }, 500);
        }

        // The answer array needs at least four entries; index 0 to 3 labels buttons 1 to 4, in the
        // same 1-based order as the correct-answer number.
        answerButton1.setText(question.getAnswers()[0]);
        answerButton2.setText(question.getAnswers()[1]);
        answerButton3.setText(question.getAnswers()[2]);
        answerButton4.setText(question.getAnswers()[3]);

        // The previous marks are cleared and the buttons made clickable again before the timer
        // restarts.
        showAnswerResult(0);
        setAnswersEnabled(true);

        startTimer();
    }

    /**
     * Each question's time counts from zero; when hidden, the timer is reset but not started.
     */
    private void startTimer() {
        timer.setBase(SystemClock.elapsedRealtime());
        if (timer.getVisibility() == View.VISIBLE) {
            timer.start();
        }
    }

    /**
     * Turned off when an answer is picked, so further taps are ignored until the next
     * loadNextQuestion.
     */
    private void setAnswersEnabled(boolean enabled) {
        answerButton1.setClickable(enabled);
        answerButton2.setClickable(enabled);
        answerButton3.setClickable(enabled);
        answerButton4.setClickable(enabled);
    }

    // Answers are numbered 1 to 4; 0 clears all marks
    private void showAnswerResult(int selectedAnswerId) {
        // A resource id of 0 removes the compound drawable, so these calls clear any mark before
        // new ones are set on the right-hand side.
        answerButton1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        answerButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        answerButton3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        answerButton4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // The correct button always gets the correct mark, and a different selected button gets
        // the wrong mark. Example: correct 2 and selection 4 mark button 2 correct and button 4
        // wrong; selection 2 marks only button 2.
        if (selectedAnswerId >= 1) {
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

            if (selectedAnswerId != question.getCorrectAnswer()) {
                switch (selectedAnswerId) {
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
        View rootView = inflater.inflate(
                R.layout.fragment_voc_to_text, container, false);

        // The arguments must carry "catId", "catName", "catCardCnt" and "typeNo"; these keys are
        // read without defaults being checked.
        categoryId = getArguments().getLong("catId");
        final String categoryName = getArguments().getString("catName");
        cardCount = getArguments().getInt("catCardCnt");
        typeNo = getArguments().getInt("typeNo");

        MainActivity.setToolbarTitle(this, categoryName);

        progressDatabase = new ResultsDatabase(getContext());

        timer = (Chronometer) rootView.findViewById(R.id.chr_Voc_To_Text_Timer);
        countText = (TextView) rootView.findViewById(R.id.tv_Voc_To_Text_Count);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        timer.setVisibility(sp.getBoolean("Show_Timer", true) ? View.VISIBLE : View.GONE);

        // The key joins type and category, so typeNo 1 and categoryId 5 read "type_1_Passed_5",
        // the same key set when the type is passed.
        passed = sp.getBoolean("type_" + typeNo + "_Passed_" + categoryId, false);

        // Re-entering a passed type wipes its progress and clears the flag, in memory and the
        // stored one.
        if (passed) {
            progressDatabase.resetType(categoryId, typeNo);
            passed = false;
            sp.edit().putBoolean("type_" + typeNo + "_Passed_" + categoryId, false).apply();
        }

        // The play button replays the current question's audio whenever tapped, regardless of
        // AutoVoc.
        playButton = (ImageButton) rootView.findViewById(R.id.ib_Voc_To_Text_Play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.playMp3(getContext(), question.getCard().getData());
            }
        });

        // A final alias of sp that the anonymous listener can capture.
        final SharedPreferences pref = sp;

        final View.OnClickListener answerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id that matches none of the four buttons keeps 0, which the correctness test
                // rejects, so it goes down the wrong-answer path.
                int selectedAnswerId = 0;

                switch (v.getId()) {
                    case R.id.btn_Voc_To_Text_Ans1:
                        selectedAnswerId = 1;
                        break;

                    case R.id.btn_Voc_To_Text_Ans2:
                        selectedAnswerId = 2;
                        break;

                    case R.id.btn_Voc_To_Text_Ans3:
                        selectedAnswerId = 3;
                        break;

                    case R.id.btn_Voc_To_Text_Ans4:
                        selectedAnswerId = 4;
                        break;
                }

                // Disabled before marking, so another tap cannot record a second answer while the
                // delay runs.
                setAnswersEnabled(false);
                showAnswerResult(selectedAnswerId);

                if (selectedAnswerId != 0 && selectedAnswerId == question.getCorrectAnswer()) {
                    progressDatabase.recordAnswer(categoryId, question.getCard().getRowId(), 1,
                            Utils.elapsedSeconds(timer), typeNo);

                    // The result screen opens only when this value exceeds typeNo and the answers
                    // counted for this type equal cardCount. Example: typeNo 1, a returned 2,
                    // cardCount 8 and 8 answers counted open it; with 7 answers counted the next
                    // question loads.
                    int totalTypes = progressDatabase.getStreakCount(categoryId, cardCount);

                    if ((totalTypes > typeNo) &&
                            (cardCount == progressDatabase.countAnswered(categoryId, typeNo))
                            && !passed) {
                        // Saves the pass flag, so opening this type again makes onCreateView wipe
                        // its progress.
                        pref.edit()
                                .putBoolean("type_" + typeNo + "_Passed_" + categoryId, true)
                                .apply();

                        // The card count is not passed on; the result screen gets only the
                        // category id, name and type.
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
                        // The 200 ms fly-out is followed by a 200 ms fade-in that starts as the
                        // next question loads.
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

                        // Correct answers leave their marks visible for 1000 ms before the
                        // slide-out.
                        if (getView() != null) {
                            getView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getView() != null) {
                                        getView().startAnimation(animationFlyOut);
                                    }
                                }
                            }, 1000);
                        }
                    }
                } else {
                    // The value 0 records a wrong answer, timed from the timer's base like a
                    // correct one.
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

                    // Wrong answers keep their marks for 2000 ms before sliding out, twice the
                    // delay used for correct ones.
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

        // Each button shares the one listener, which tells them apart by view id.
        answerButton1 = (Button) rootView.findViewById(R.id.btn_Voc_To_Text_Ans1);
        answerButton1.setOnClickListener(answerClickListener);
        answerButton2 = (Button) rootView.findViewById(R.id.btn_Voc_To_Text_Ans2);
        answerButton2.setOnClickListener(answerClickListener);
        answerButton3 = (Button) rootView.findViewById(R.id.btn_Voc_To_Text_Ans3);
        answerButton3.setOnClickListener(answerClickListener);
        answerButton4 = (Button) rootView.findViewById(R.id.btn_Voc_To_Text_Ans4);
        answerButton4.setOnClickListener(answerClickListener);

        // Runs last, once every view it uses has been assigned.
        loadNextQuestion();
        return rootView;
    }
}
