/*
 * Shows the cards of one category one at a time, with next and previous buttons and optional
 * audio. onCreateView reads the category, card count, type and starting position from the fragment
 * arguments, binds the views and wires the buttons, then calls showCard once. Each step forward or
 * back slides the whole view out. Only when that slide ends does it change cardNo and call
 * showCard again. showCard loads the card, refreshes the counter and buttons, records an
 * unanswered result and schedules autoplay, and the play button reads the card field it sets.
 */
package com.selrorix.flashcards;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.selrorix.flashcards.ir.german.R;
import com.selrorix.flashcards.util.CardDatabase;
import com.selrorix.flashcards.util.Picture;
import com.selrorix.flashcards.util.ResultsDatabase;
import com.selrorix.flashcards.util.Utils;

/**
 * The learn mode fragment.
 */
public class LearnFragment extends Fragment {

    /**
     * Set only by showCard, and read by the play button, so it holds the card last loaded.
     */
    private Picture card;
    private TextView cardText;
    private ImageView cardPic;
    private ImageButton playButton;
    private long categoryId;
    private int cardCount;
    /**
     * Position of the shown card. The counter shows it as is and prev hides at 1, so the buttons
     * keep it between 1 and cardCount.
     */
    private int cardNo;
    private int typeNo;
    private TextView countText;
    private ImageButton nextButton;
    private ImageButton prevButton;

    /**
     * Reloads everything from cardNo, so callers change cardNo first and then call this. It opens
     * a new CardDatabase and ResultsDatabase on each call.
     */
    private void showCard() {
        card = new CardDatabase(getContext()).getCardByIndex(categoryId, cardNo);

        // For cardNo 3 of 12 this reads "(3/12)".
        countText.setText("("
                .concat(String.valueOf(cardNo))
                .concat("/")
                .concat(String.valueOf(cardCount))
                .concat(")"));

        cardText.setText(card.getName());
        cardPic.setImageBitmap(card.getBitmap());

        // On the last card cardNo equals cardCount, so next stays visible, and its click shows the
        // end dialog instead of advancing.
        nextButton.setVisibility(cardNo <= cardCount ? View.VISIBLE : View.INVISIBLE);
        prevButton.setVisibility(cardNo > 1 ? View.VISIBLE : View.INVISIBLE);

        // Add it to the results database as not answered yet.
        ResultsDatabase resultsDb = new ResultsDatabase(getContext());
        // Runs on every display, including going back to a card seen before, with -1 as the answer
        // and 0 as the time for this type.
        resultsDb.recordAnswer(categoryId, card.getRowId(), -1, 0, typeNo);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Autoplay defaults to on when the AutoVoc preference has never been set.
        if (preferences.getBoolean("AutoVoc", true)) {
            // Copies the field so the delayed run plays this card even if card is replaced within
            // the delay.
            final Picture shownCard = card;
            playButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Plays the card shown when this was posted, even after a quick swipe, unless
                    // the screen has been left in the 500 ms since.
                    Utils.playMp3(getContext(), shownCard.getData());
                }
            }, 500);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_learn, container, false);

        // getArguments() must be set; a missing int or long key reads as 0 and a missing name as
        // null.
        categoryId = getArguments().getLong("catId");
        String catName = getArguments().getString("catName");
        cardCount = getArguments().getInt("catCardCnt");
        typeNo = getArguments().getInt("typeNo");
        cardNo = getArguments().getInt("cardNo");

        MainActivity.setToolbarTitle(this, catName);

        cardText = (TextView) view.findViewById(R.id.tv_Learn_CardText);
        cardPic = (ImageView) view.findViewById(R.id.iv_Learn_CardPic);
        countText = (TextView) view.findViewById(R.id.tv_Learn_Count);
        nextButton = (ImageButton) view.findViewById(R.id.ib_Learn_Next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the last position no animation runs. The dialog either leaves through the
                // activity's back handling or just closes and keeps this card.
                if (cardNo == cardCount) {
                    new AlertDialog.Builder(getActivity())
                            .setIcon(android.R.drawable.ic_menu_info_details)
                            .setTitle(getString(R.string.types_learn_end_dlg_title))
                            .setMessage(getString(R.string.types_learn_end_dlg_message))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.types_learn_end_dlg_back), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    getActivity().onBackPressed();
                                }
                            })
                            .setNegativeButton(getString(R.string.types_learn_end_dlg_close), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    // Slides the view right by one and a half parent widths in 200 ms, moving it
                    // past the parent's width before the swap.
                    Animation animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 1.5f,
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f);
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
                            // The increment waits for the slide to end, so the old card stays
                            // shown while it moves out.
                            cardNo++;
                            showCard();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    // When getView() is null no animation starts, so onAnimationEnd never fires and the
                    // card does not change.
                    if (getView() != null) {
                        getView().startAnimation(animation);
                    }
                }
            }
        });

        playButton = (ImageButton) view.findViewById(R.id.ib_Learn_Play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads card at click time, so it plays whichever card showCard loaded last.
                Utils.playMp3(getContext(), card.getData());
            }
        });

        prevButton = (ImageButton) view.findViewById(R.id.ib_Learn_Prev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of next, sliding left. No check for cardNo 1 is made here, since showCard
                // hides this button at that position.
                Animation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, -1.5f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f);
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
                        // For cardNo 2 this gives 1, after which showCard hides prev again.
                        cardNo--;
                        showCard();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // As with next, a null getView() leaves the current card in place.
                if (getView() != null) {
                    getView().startAnimation(animation);
                }
            }
        });

        // The first card is shown straight away, with no slide, at the position given in the
        // arguments.
        showCard();

        return view;
    }
}
