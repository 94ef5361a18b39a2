/*
 * Runs a timed matching game in which four pictures on the right are paired with four texts on the
 * left, all drawn from one category. onCreateView reads the category from the arguments, binds
 * every card view to one shared click listener and calls loadNextRound, which fetches a CardSet
 * and fills all eight cards. The listener keeps one selection per side through showRightSelection
 * and showLeftSelection. Once both sides are selected, it locks the cards, compares the two card
 * ids, records a result for each card in ResultsDatabase and shows feedback for one second before
 * clearing it. Matched cards are hidden, and after four matches the view slides out and a new
 * round loads, unless the pass check opens TypeResultFragment instead.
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
import com.selrorix.flashcards.util.CardSet;
import com.selrorix.flashcards.util.ResultsDatabase;
import com.selrorix.flashcards.util.Utils;

public class PairFragment extends Fragment {


    /**
     * Cards of the current round. It is replaced on each loadNextRound, and the click listener
     * indexes its id arrays by the selected positions 0 to 3.
     */
    private CardSet roundCards;
    /**
     * Category being practised, taken from the "catId" argument and passed to every database call
     * and to the passed-flag preference key.
     */
    private long categoryId;
    /**
     * Results store that is written on every pairing attempt and read for the counter and for the
     * pass check.
     */
    private ResultsDatabase progressDb;

    /**
     * Tappable text cards of the left column, indexed 0 to 3 by the click listener.
     */
    private TextView leftText1;
    private TextView leftText2;
    private TextView leftText3;
    private TextView leftText4;
    /**
     * Check marks for the left column; showLeftSelection leaves at most one of them visible.
     */
    private ImageView leftCheck1;
    private ImageView leftCheck2;
    private ImageView leftCheck3;
    private ImageView leftCheck4;

    /**
     * Tappable picture cards of the right column, indexed 0 to 3 by the click listener.
     */
    private ImageView rightPic1;
    private ImageView rightPic2;
    private ImageView rightPic3;
    private ImageView rightPic4;
    /**
     * Check marks for the right column; showRightSelection leaves at most one of them visible.
     */
    private ImageView rightCheck1;
    private ImageView rightCheck2;
    private ImageView rightCheck3;
    private ImageView rightCheck4;

    /**
     * Overlays that showFeedback fills with the correct or wrong icon over the two selected cards.
     */
    private ImageView rightHighlight1;
    private ImageView rightHighlight2;
    private ImageView rightHighlight3;
    private ImageView rightHighlight4;
    private ImageView leftHighlight1;
    private ImageView leftHighlight2;
    private ImageView leftHighlight3;
    private ImageView leftHighlight4;

    /**
     * Chronometer whose base is reset by startTimer; results are timed from it whether or not it
     * is shown.
     */
    private Chronometer timer;
    private TextView countLabel;

    /**
     * Loaded from the passed flag but then set to false in onCreateView, and nothing shown here
     * sets it back to true.
     */
    private boolean alreadyPassed;

    /**
     * Number of cards in the category, from the "catCardCnt" argument. It is the denominator of
     * the counter and the target of the pass check.
     */
    private int cardCount;

    /**
     * Exercise type. It is part of the preference key, is stored with each result and is compared
     * with the streak count in the pass check.
     */
    private int typeNo;

    /**
     * Selected right position 0 to 3, or -1 when none is selected. It is changed only through
     * showRightSelection.
     */
    int rightSelection = -1;
    /**
     * Resource id of the selected right picture. The delayed match handler hides that view, so
     * this must still hold the clicked id when the handler runs.
     */
    int rightViewId = -1;
    /**
     * Selected left position 0 to 3, or -1 when none is selected. It is changed only through
     * showLeftSelection.
     */
    int leftSelection = -1;
    int leftViewId = -1;

    // Pairs still to be matched in the current round
    int remainingTurns = 4;

    /**
     * Inflates the layout and requires an arguments Bundle with "catId", "catName", "catCardCnt"
     * and "typeNo", because getArguments() is dereferenced directly. The first round is loaded
     * only after every view field is bound, since loadNextRound uses them all.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_pair, container, false);

        categoryId = getArguments().getLong("catId");
        String catName = getArguments().getString("catName");
        cardCount = getArguments().getInt("catCardCnt");
        typeNo = getArguments().getInt("typeNo");

        MainActivity.setToolbarTitle(this, catName);


        progressDb = new ResultsDatabase(getContext());

        timer = (Chronometer) rootView.findViewById(R.id.chr_Pair_Timer);
        countLabel = (TextView) rootView.findViewById(R.id.tv_Pair_Count);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Show_Timer defaults to true. A hidden timer is not started, but its base is still reset
        // on every turn, and the times saved count from it.
        timer.setVisibility(prefs.getBoolean("Show_Timer", true) ? View.VISIBLE : View.GONE);
        // The key joins the type and the category, for example typeNo 2 and categoryId 15 give
        // "type_2_Passed_15".
        alreadyPassed = prefs.getBoolean("type_" + typeNo + "_Passed_" + categoryId, false);

        // A passed category is restarted from scratch
        if (alreadyPassed) {
            // A passed category is reset here, and alreadyPassed and the stored flag are set to
            // false. As a result, the pass check below can fire again in this session.
            progressDb.resetType(categoryId, typeNo);
            alreadyPassed = false;
            prefs.edit().putBoolean("type_" + typeNo + "_Passed_" + categoryId, false).apply();
        }

        // A single listener serves all eight cards. It first maps the clicked view id to a side
        // and a position, then evaluates the pair once both sides are selected.
        final View.OnClickListener clkListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping a second card on the same side replaces the earlier selection, so only
                // the latest choice per side counts.
                switch (v.getId()) {
                    case R.id.iv_Pair_RightCardPic1:
                        showRightSelection(v.getId(), 0);
                        break;
                    case R.id.iv_Pair_RightCardPic2:
                        showRightSelection(v.getId(), 1);
                        break;
                    case R.id.iv_Pair_RightCardPic3:
                        showRightSelection(v.getId(), 2);
                        break;
                    case R.id.iv_Pair_RightCardPic4:
                        showRightSelection(v.getId(), 3);
                        break;

                    case R.id.tv_Pair_LeftCardText1:
                        showLeftSelection(v.getId(), 0);
                        break;
                    case R.id.tv_Pair_LeftCardText2:
                        showLeftSelection(v.getId(), 1);
                        break;
                    case R.id.tv_Pair_LeftCardText3:
                        showLeftSelection(v.getId(), 2);
                        break;
                    case R.id.tv_Pair_LeftCardText4:
                        showLeftSelection(v.getId(), 3);
                        break;
                    default:
                        break;

                }

                // Both selections must be set before a pair is judged. A single selected card just
                // waits for a card on the other side.
                if ((rightSelection > -1) && (leftSelection > -1)) {

                    // Locks every card for the one-second feedback pause, so taps cannot change
                    // the selections that the delayed handlers read.
                    setCardsClickable(false);

                    // Matching compares card ids rather than positions, so the picture and the
                    // text of a pair can sit at different positions, such as picture 2 with text
                    // 0.
                    if (roundCards.getImageCardIds()[rightSelection] == roundCards.getTextCardIds()[leftSelection]) {
                        // On a match both ids are equal, so the same card gets two results of 1.
                        // The time is counted from the chronometer's base, set at its last
                        // restart.
                        progressDb.recordAnswer(
                                categoryId,
                                roundCards.getImageCardIds()[rightSelection],
                                1,
                                Utils.elapsedSeconds(timer),
                                typeNo);
                        progressDb.recordAnswer(
                                categoryId,
                                roundCards.getTextCardIds()[leftSelection],
                                1,
                                Utils.elapsedSeconds(timer),
                                typeNo);



                        // All cards of the category matched: mark this type as passed and show the result
                        if (
                                (progressDb.getStreakCount(categoryId, cardCount) > typeNo) &&
                                        (cardCount == progressDb.countAnswered(categoryId, typeNo)) &&
                                        !alreadyPassed) {
                            // The flag is written as passed, so the next onCreateView for this
                            // type and category resets its results.
                            prefs.edit().putBoolean("type_" + typeNo + "_Passed_" + categoryId, true).apply();

                            Bundle b = new Bundle();
                            b.putLong("catId", categoryId);
                            b.putString("catName", catName);
                            b.putInt("typeNo", typeNo);
                            // On a pass, the result screen replaces this game and the one-second
                            // match handler below does not run.
                            MainActivity.showFragment(
                                    new TypeResultFragment(),
                                    b,
                                    true,
                                    true,
                                    MainActivity.typeResultFragTag);

                        } else {
                            showFeedback(true);
                            // Posting needs the view to exist, and the runnable checks it again
                            // because the fragment's view may be destroyed during the one-second
                            // wait.
                            if (getView() != null) {
                                getView().postDelayed(new Runnable() {
                                    public void run() {

                                        if (getView() == null) {
                                            return;
                                        }

                                        // Hides the matched picture and text by the ids saved at
                                        // selection time. This must run before
                                        // showRightSelection(-1, -1) and showLeftSelection(-1, -1)
                                        // clear those ids.
                                        getView().findViewById(rightViewId).setVisibility(View.GONE);
                                        getView().findViewById(leftViewId).setVisibility(View.GONE);

                                        showRightSelection(-1, -1);
                                        showLeftSelection(-1, -1);

                                        // Counts this match. When four matches have cleared the
                                        // round, the count falls from 4 to 0 and the round ends.
                                        remainingTurns--;
                                        if (remainingTurns < 1) {
                                            // Slides the whole view to the right, from X offset 0
                                            // to 1.5 parent widths with Y unchanged, over 200 ms
                                            // while speeding up.
                                            Animation slide = new TranslateAnimation(
                                                    Animation.RELATIVE_TO_PARENT,
                                                    0f,
                                                    Animation.RELATIVE_TO_PARENT,
                                                    1.5f,
                                                    Animation.RELATIVE_TO_PARENT,
                                                    0f,
                                                    Animation.RELATIVE_TO_PARENT,
                                                    0f);
                                            slide.setDuration(200);
                                            slide.setInterpolator(new AccelerateInterpolator());
                                            slide.setAnimationListener(new Animation.AnimationListener() {

                                                @Override
                                                public void onAnimationStart(Animation arg0) {
                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {
                                                }

                                                @Override
                                                public void onAnimationEnd(Animation arg0) {
                                                    // Once the slide ends, the view fades in from
                                                    // transparent over 200 ms while loadNextRound
                                                    // refills the cards and sets the counter back to 4.
                                                    Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                                                    fadeIn.setDuration(200);
                                                    fadeIn.setInterpolator(new AccelerateInterpolator());
                                                    if (getView() != null)
                                                        getView().startAnimation(fadeIn);

                                                    loadNextRound();
                                                }
                                            });
                                            if (getView() != null)
                                                getView().startAnimation(slide);
                                        }

                                        // Both selections are -1 here, so this call only hides the
                                        // feedback icons.
                                        showFeedback(false);

                                        // Unlocks the cards and restarts the timer right away,
                                        // even while the slide and the next round's load are still
                                        // pending.
                                        setCardsClickable(true);
                                        startTimer();
                                    }
                                }, 1000L);
                            }
                        }

                    } else {
                        // A wrong pair records a result of 0 for each of the two cards, and both
                        // remain in play.
                        progressDb.recordAnswer(
                                categoryId,
                                roundCards.getImageCardIds()[rightSelection],
                                0,
                                Utils.elapsedSeconds(timer),
                                typeNo);
                        progressDb.recordAnswer(
                                categoryId,
                                roundCards.getTextCardIds()[leftSelection],
                                0,
                                Utils.elapsedSeconds(timer),
                                typeNo);

                        // Both selections are still set here, so this call shows the wrong icon
                        // over each chosen card.
                        showFeedback(false);
                        if (getView() != null) {
                            getView().postDelayed(new Runnable() {
                                public void run() {

                                    // After one second the selections are cleared, which also
                                    // hides the check marks. The next showFeedback then finds no
                                    // selection and removes the icons.
                                    showRightSelection(-1, -1);
                                    showLeftSelection(-1, -1);

                                    showFeedback(false);

                                    setCardsClickable(true);
                                    startTimer();

                                }
                            }, 1000L);
                        }
                    }
                }
            }
        };

        // Each card view is bound to its field and given the shared listener. The ids used here
        // must match the cases in the listener's switch.
        rightPic1 = (ImageView) rootView.findViewById(R.id.iv_Pair_RightCardPic1);
        rightPic1.setOnClickListener(clkListener);

        rightPic2 = (ImageView) rootView.findViewById(R.id.iv_Pair_RightCardPic2);
        rightPic2.setOnClickListener(clkListener);

        rightPic3 = (ImageView) rootView.findViewById(R.id.iv_Pair_RightCardPic3);
        rightPic3.setOnClickListener(clkListener);

        rightPic4 = (ImageView) rootView.findViewById(R.id.iv_Pair_RightCardPic4);
        rightPic4.setOnClickListener(clkListener);

        leftText1 = (TextView) rootView.findViewById(R.id.tv_Pair_LeftCardText1);
        leftText1.setOnClickListener(clkListener);

        leftText2 = (TextView) rootView.findViewById(R.id.tv_Pair_LeftCardText2);
        leftText2.setOnClickListener(clkListener);

        leftText3 = (TextView) rootView.findViewById(R.id.tv_Pair_LeftCardText3);
        leftText3.setOnClickListener(clkListener);

        leftText4 = (TextView) rootView.findViewById(R.id.tv_Pair_LeftCardText4);
        leftText4.setOnClickListener(clkListener);

        // Check marks and highlight overlays are only shown or hidden by code and get no listener.
        rightCheck1 = (ImageView) rootView.findViewById(R.id.iv_Pair_RightCardPic1ChkMark);
        rightCheck2 = (ImageView) rootView.findViewById(R.id.iv_Pair_RightCardPic2ChkMark);
        rightCheck3 = (ImageView) rootView.findViewById(R.id.iv_Pair_RightCardPic3ChkMark);
        rightCheck4 = (ImageView) rootView.findViewById(R.id.iv_Pair_RightCardPic4ChkMark);

        leftCheck1 = (ImageView) rootView.findViewById(R.id.iv_Pair_LeftCardText1ChkMark);
        leftCheck2 = (ImageView) rootView.findViewById(R.id.iv_Pair_LeftCardText2ChkMark);
        leftCheck3 = (ImageView) rootView.findViewById(R.id.iv_Pair_LeftCardText3ChkMark);
        leftCheck4 = (ImageView) rootView.findViewById(R.id.iv_Pair_LeftCardText4ChkMark);

        rightHighlight1 = (ImageView) rootView.findViewById(R.id.iv_Pair_RightCardPic1HL);
        rightHighlight2 = (ImageView) rootView.findViewById(R.id.iv_Pair_RightCardPic2HL);
        rightHighlight3 = (ImageView) rootView.findViewById(R.id.iv_Pair_RightCardPic3HL);
        rightHighlight4 = (ImageView) rootView.findViewById(R.id.iv_Pair_RightCardPic4HL);

        leftHighlight1 = (ImageView) rootView.findViewById(R.id.iv_Pair_LeftCardText1HL);
        leftHighlight2 = (ImageView) rootView.findViewById(R.id.iv_Pair_LeftCardText2HL);
        leftHighlight3 = (ImageView) rootView.findViewById(R.id.iv_Pair_LeftCardText3HL);
        leftHighlight4 = (ImageView) rootView.findViewById(R.id.iv_Pair_LeftCardText4HL);

        loadNextRound();

        return rootView;
    }

    /**
     * Fills a fresh round and returns the board to a clean state with no selection, no feedback,
     * all cards visible and clickable, and the timer restarted.
     */
    private void loadNextRound() {


        // Each round reads exactly indexes 0 to 3 of the images and texts, so buildMatchQuestion must
        // return at least four of each.
        roundCards = new CardDatabase(getContext()).buildMatchQuestion(categoryId,typeNo);


        // The counter shows the answered count plus one over the total, for example 7 answered of
        // 20 gives "(8/20)". It is refreshed only here, once per round.
        countLabel.setText("(".concat(String.valueOf(progressDb.countAnswered(categoryId,typeNo) + 1)).concat("/").concat(String.valueOf(cardCount)).concat(")"));

        // Restores the four matches needed to clear the round, since the match handler counts this
        // down.
        remainingTurns = 4;


        // Cards hidden by matches in the previous round are made visible again before their new
        // content is set.
        rightPic1.setVisibility(View.VISIBLE);
        rightPic2.setVisibility(View.VISIBLE);
        rightPic3.setVisibility(View.VISIBLE);
        rightPic4.setVisibility(View.VISIBLE);

        showRightSelection(-1, -1);

        rightPic1.setImageBitmap(roundCards.getImages()[0]);
        rightPic2.setImageBitmap(roundCards.getImages()[1]);
        rightPic3.setImageBitmap(roundCards.getImages()[2]);
        rightPic4.setImageBitmap(roundCards.getImages()[3]);

        leftText1.setVisibility(View.VISIBLE);
        leftText2.setVisibility(View.VISIBLE);
        leftText3.setVisibility(View.VISIBLE);
        leftText4.setVisibility(View.VISIBLE);

        showLeftSelection(-1, -1);

        leftText1.setText(roundCards.getTexts()[0]);
        leftText2.setText(roundCards.getTexts()[1]);
        leftText3.setText(roundCards.getTexts()[2]);
        leftText4.setText(roundCards.getTexts()[3]);

        // Called with no selections, so it only clears any leftover icons.
        showFeedback(false);
        setCardsClickable(true);
        startTimer();

    }

    /**
     * The base is reset on every call, so a shown timer counts from zero. A hidden timer keeps
     * running only its base and is never started.
     */
    private void startTimer() {
        timer.setBase(SystemClock.elapsedRealtime());
        if (timer.getVisibility() == View.VISIBLE) {
            timer.start();
        }
    }

    /**
     * Stores the right-side position and view id, and shows only the check mark at that position.
     * Passing -1 and -1 clears the selection and hides all four check marks.
     */
    private void showRightSelection(int viewId, int selection) {
        this.rightSelection = selection;
        this.rightViewId = viewId;
        rightCheck1.setVisibility(this.rightSelection == 0 ? View.VISIBLE : View.GONE);
        rightCheck2.setVisibility(this.rightSelection == 1 ? View.VISIBLE : View.GONE);
        rightCheck3.setVisibility(this.rightSelection == 2 ? View.VISIBLE : View.GONE);
        rightCheck4.setVisibility(this.rightSelection == 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides all eight overlays first so no old icon stays visible. Only if both sides are selected
     * does it show the chosen icon over the two selected positions, and positions outside 0 to 3
     * show nothing.
     */
    private void showFeedback(boolean success) {

        final int resId = (success) ? R.mipmap.ic_correct : R.mipmap.ic_wrong;

        rightHighlight1.setVisibility(View.GONE);
        rightHighlight2.setVisibility(View.GONE);
        rightHighlight3.setVisibility(View.GONE);
        rightHighlight4.setVisibility(View.GONE);

        leftHighlight1.setVisibility(View.GONE);
        leftHighlight2.setVisibility(View.GONE);
        leftHighlight3.setVisibility(View.GONE);
        leftHighlight4.setVisibility(View.GONE);

        if ((rightSelection >= 0) && (leftSelection >= 0)) {

            switch (rightSelection) {
                case 0:
                    rightHighlight1.setImageResource(resId);
                    rightHighlight1.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    rightHighlight2.setImageResource(resId);
                    rightHighlight2.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    rightHighlight3.setImageResource(resId);
                    rightHighlight3.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    rightHighlight4.setImageResource(resId);
                    rightHighlight4.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            switch (leftSelection) {
                case 0:
                    leftHighlight1.setImageResource(resId);
                    leftHighlight1.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    leftHighlight2.setImageResource(resId);
                    leftHighlight2.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    leftHighlight3.setImageResource(resId);
                    leftHighlight3.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    leftHighlight4.setImageResource(resId);
                    leftHighlight4.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Left-side counterpart of showRightSelection, with the same behavior for -1 and -1.
     */
    private void showLeftSelection(int viewId, int selection) {
        this.leftSelection = selection;
        this.leftViewId = viewId;
        leftCheck1.setVisibility(this.leftSelection == 0 ? View.VISIBLE : View.GONE);
        leftCheck2.setVisibility(this.leftSelection == 1 ? View.VISIBLE : View.GONE);
        leftCheck3.setVisibility(this.leftSelection == 2 ? View.VISIBLE : View.GONE);
        leftCheck4.setVisibility(this.leftSelection == 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * Changes only the eight tappable cards. When they are not clickable, taps do not reach the
     * shared listener, so a pending pair cannot be changed or judged twice.
     */
    private void setCardsClickable(boolean clickable) {
        rightPic1.setClickable(clickable);
        rightPic2.setClickable(clickable);
        rightPic3.setClickable(clickable);
        rightPic4.setClickable(clickable);
        leftText1.setClickable(clickable);
        leftText2.setClickable(clickable);
        leftText3.setClickable(clickable);
        leftText4.setClickable(clickable);
    }
}
