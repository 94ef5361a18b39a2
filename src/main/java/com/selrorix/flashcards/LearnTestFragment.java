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
import com.selrorix.flashcards.util.Picture;
import com.selrorix.flashcards.util.ResultsDatabase;
import com.selrorix.flashcards.util.Utils;

/***
 * The test mode fragment.
 */
public class LearnTestFragment extends Fragment {

    private long categoryId;
    private Chronometer timer;
    private Picture card;
    private ImageView cardPic;
    private ImageButton playButton;
    private int cardCount;
    private int typeNo;
    private TextView countText;
    private ResultsDatabase learnDatabase;
    private boolean passed;

    /**
     * Shows a random card for this type. The counter shows the answered count plus one, so 4
     * answered of 10 reads "(5/10)".
     */
    private void showNextCard() {
        // Pick a card and update the counter.
        card = new CardDatabase(getContext()).pickRandomCard(categoryId, typeNo);

        countText.setText("("
                .concat(String.valueOf(learnDatabase.countAnswered(categoryId, typeNo) + 1))
                .concat("/")
                .concat(String.valueOf(cardCount))
                .concat(")"));

        // Test mode shows only the picture, not the card's name.
        cardPic.setImageBitmap(card.getBitmap());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (preferences.getBoolean("AutoVoc", true)) {
            final Picture shownCard = card;
            playButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Plays the card shown when this was posted, even after a quick answer, unless
                    // the screen has been left in the 500 ms since.
                    Utils.playMp3(getContext(), shownCard.getData());
                }
            }, 500);
        }

        // Start the timer.
        startTimer();
    }

    /**
     * Resets the base for every card, and starts the timer only when it is visible. The answer
     * handlers count the time from the base, so it holds with Show_Timer off too.
     */
    private void startTimer() {
        // Resets the base to now so each card's time counts from zero.
        timer.setBase(SystemClock.elapsedRealtime());
        if (timer.getVisibility() == View.VISIBLE) {
            timer.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_learn_test, container, false);

        categoryId = getArguments().getLong("catId");
        final String catName = getArguments().getString("catName");
        cardCount = getArguments().getInt("catCardCnt");
        typeNo = getArguments().getInt("typeNo");

        MainActivity.setToolbarTitle(this, catName);

        // One results instance is shared by this method and every button handler.
        learnDatabase = new ResultsDatabase(getContext());

        // The timer shows the time taken to answer a question.
        timer = (Chronometer) view.findViewById(R.id.chr_Learn_Test_Timer);
        countText = (TextView) view.findViewById(R.id.tv_Learn_Test_Count);

        // If the timer setting is set to true, then show the timer.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Must be set before the first showNextCard, because startTimer checks this visibility.
        timer.setVisibility(preferences.getBoolean("Show_Timer", true) ?
                View.VISIBLE : View.GONE);

        // If this type has already been passed for the category,
        // reset its results before starting a new test.
        String passedKey = "type_" + typeNo + "_Passed_" + categoryId;
        // Key combines type and category. Type 2 in category 7 gives "type_2_Passed_7". It must
        // match the key written in the yes handler.
        passed = preferences.getBoolean(passedKey, false);
        if (passed) {
            learnDatabase.resetType(categoryId, typeNo);
            // The stored flag is cleared with the in-memory one, so a later visit keeps the
            // progress of this new run.
            passed = false;
            preferences.edit().putBoolean(passedKey, false).apply();
        }

        cardPic = (ImageView) view.findViewById(R.id.iv_Learn_Test_CardPic);

        ImageButton yesButton = (ImageButton) view.findViewById(R.id.ib_Learn_Test_Yes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save user answer - yes.
                learnDatabase.recordAnswer(
                        categoryId,
                        card.getRowId(),
                        1,
                        Utils.elapsedSeconds(timer),
                        typeNo);

                // When the streak count exceeds the type number and all cards
                // have been answered, present the test results.
                if (learnDatabase.getStreakCount(categoryId, cardCount) > typeNo &&
                        cardCount == learnDatabase.countAnswered(categoryId, typeNo) &&
                        !passed) {

                    // Same key format as the check in onCreate-time setup above.
                    String passedKey = "type_" + typeNo + "_Passed_" + categoryId;
                    preferences.edit().putBoolean(passedKey, true).apply();

                    Bundle args = new Bundle();
                    args.putLong("catId", categoryId);
                    args.putString("catName", catName);
                    args.putInt("typeNo", typeNo);
                    // On completion the results screen replaces further cards, and no next card is
                    // picked.
                    MainActivity.showFragment(new TypeResultFragment(), args, true, true, MainActivity.typeResultFragTag);

                } else {
                    // Swipe animation before showing next card.
                    Animation animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 1.5f,
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f);
                    // Slides right by 1.5 parent widths over 200 ms.
                    animation.setDuration(200);
                    animation.setInterpolator(new AccelerateInterpolator());

                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                            fadeIn.setDuration(200);
                            fadeIn.setInterpolator(new AccelerateInterpolator());

                            if (getView() != null) {
                                getView().startAnimation(fadeIn);
                            }
                            // The next card is picked only after the slide ends, and the timer
                            // restarts there.
                            showNextCard();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    // If getView() is null no animation runs, so the listener never fires and no next
                    // card appears.
                    if (getView() != null) {
                        getView().startAnimation(animation);
                    }
                }
            }
        });

        playButton = (ImageButton) view.findViewById(R.id.ib_Learn_Test_Play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.playMp3(getContext(), card.getData());
            }
        });


        ImageButton noButton = (ImageButton) view.findViewById(R.id.ib_Learn_Test_No);

        // Unlike yes, this handler never checks for completion, so a test can only finish on a yes
        // answer.
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save user answer - no.
                learnDatabase.recordAnswer(
                        categoryId,
                        card.getRowId(),
                        0,
                        Utils.elapsedSeconds(timer),
                        typeNo);

                // Simple swipe to dislike animation before next card.
                Animation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, -1.5f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f);
                // Mirror of the yes slide, moving left.
                animation.setDuration(200);
                animation.setInterpolator(new AccelerateInterpolator());

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                        fadeIn.setDuration(200);
                        fadeIn.setInterpolator(new AccelerateInterpolator());

                        if (getView() != null) {
                            getView().startAnimation(fadeIn);
                        }
                        showNextCard();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // Same null case as the yes slide: without it no new card is shown.
                if (getView() != null) {
                    getView().startAnimation(animation);
                }
            }
        });

        // Runs after the timer visibility and the passed reset, so the first card starts the timer
        // correctly and is counted against cleared results.
        showNextCard();

        return view;
    }
}
