package com.selrorix.flashcards;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrorix.flashcards.ir.german.R;
import com.selrorix.flashcards.util.CardDatabase;
import com.selrorix.flashcards.util.Picture;
import com.selrorix.flashcards.util.ResultsDatabase;
import com.selrorix.flashcards.util.Utils;

/*
 * Fragment for text typing. Learner has to type in text, matching a picture
 * shown.
 */
public class TextTypingFragment extends Fragment {

	
	// Member variables
	private long categoryId;
	private int cardCount;
	private int typeNo;
	private boolean alreadyPassed;
	private ResultsDatabase statsStore;
	private Picture currentCard;
	
	
	
	// Member controls
	private Chronometer timer;
	private TextView countText;
	private ImageView cardImage;
	private TextView cardText;
	private EditText answerInput;
	private TextView answerLengthText;
	private ImageButton nextButton;
	
	
	
	/*
	 * loadNextCard - loads the next card
	 */
	private void loadNextCard() {
		
		// Access the card database
		CardDatabase cardStore = new CardDatabase(getContext());
		
		// Pick out the next card to show
		currentCard = cardStore.pickRandomCard(categoryId, typeNo);
		
		// Update counter field
		int countA = statsStore.countAnswered(categoryId, typeNo);
		// The counter shows the card being asked, one past the answered count: with 3 of 10 cards
		// answered it reads "(4/10)".
		countText.setText("(" + String.valueOf(countA + 1) + "/" + String.valueOf(cardCount) + ")");
		
		// Show card picture
		cardImage.setImageBitmap(currentCard.getBitmap());
		
		// If sound output is activated: play the current vocabulary item
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// AutoVoc defaults to true, so the sound plays when the preference was never set.
		if (prefs.getBoolean("AutoVoc", true)) {
			// The runnable reads currentCard when it runs, 500 ms later, not when it is posted.
			cardImage.postDelayed(new Runnable() {
				
				@Override

				public void run() {
					Utils.playMp3(getContext(), currentCard.getData());
				}
			}, 500);
		}
		
		// Hide card text
		cardText.setVisibility(View.GONE);
		// The name is set while hidden, so the Next handler only has to make it visible to reveal
		// the answer.
		cardText.setText(currentCard.getName());
		
		// Clear answer field
		answerInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		// Clearing the text fires the TextWatcher, which disables Next unless the new name is
		// empty. The length filter that follows caps input at the name length, so Next is enabled
		// only at exactly that length.
		answerInput.setText("");
		
		// Set length limit on answer text
		answerInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(currentCard.getName().length())});
		answerInput.requestFocus();
		
		// Show the length of the answer
		answerLengthText.setText("(" + getString(R.string.types_texttyping_anslen) + " " + String.valueOf(currentCard.getName().length()) + ")"); 
		
		// Restart the timer
		restartTimer();
	}
	
	
	
	/*
	 * restartTimer - restarts the timer
	 */
	private void restartTimer() {
		
		// The base is reset to now so the time counts from zero for each card.
		timer.setBase(SystemClock.elapsedRealtime());
		// With Show_Timer off the chronometer is not started; recorded durations count from its
		// base all the same.
		if (timer.getVisibility() == View.VISIBLE){
			timer.start();
		}
	}
	
	
	
	/*
	 * Inflates the layout, wires up the controls and shows the first card
	 */
	@Override
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflate fragment
		View typeTextTypingView = inflater.inflate(R.layout.fragment_text_typing, container, false);
		
		// Retrieve arguments
		Bundle args = this.getArguments();
		// These keys must match the ones TypeStartFragment puts. A missing number reads as 0 and a
		// missing catName as null.
		categoryId = args.getLong("catId");
		final String catName = args.getString("catName");
		cardCount = args.getInt("catCardCnt");
		typeNo = args.getInt("typeNo");
		
		// Title the action bar
		MainActivity.setToolbarTitle(this, catName);
		
		// Access results database
		statsStore = new ResultsDatabase(getContext());
		
		// Load controls
		timer = (Chronometer)typeTextTypingView.findViewById(R.id.chr_Text_Typing_Timer);
		countText = (TextView)typeTextTypingView.findViewById(R.id.tv_Text_Typing_Count);
		// user preference for showing timer
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Show_Timer defaults to true.
		timer.setVisibility(prefs.getBoolean("Show_Timer", true) ? View.VISIBLE : View.GONE);
		
		// Check if user has already acquired passing number of streaks for this category
		alreadyPassed = prefs.getBoolean("type_"+typeNo+"_Passed_"+categoryId, false);
		
		// for playing a streak game again and again
		if (alreadyPassed) {
			// A passed category is reset before play, clearing this type's results so the streak
			// can be played again. The stored pass flag is cleared too.
			statsStore.resetType(categoryId, typeNo);
			alreadyPassed = false;
			prefs.edit().putBoolean("type_"+typeNo+"_Passed_"+categoryId, false).apply();
		}
		
		cardImage = (ImageView)typeTextTypingView.findViewById(R.id.iv_Text_Typing_CardPic);
		
		cardText = (TextView)typeTextTypingView.findViewById(R.id.tv_Text_Typing_CardText);
		
		answerInput = (EditText)typeTextTypingView.findViewById(R.id.et_Text_Typing_Answer);
		answerInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				boolean handled = false;
				
				// Only the Done action is consumed. Other actions return false and keep their
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Hide keyboard
					MainActivity.hideKeyboard(getContext(), v);
					
					// Auto-click "next" button
					v.postDelayed(new Runnable() {
						
						@Override

						public void run() {
							// performClick calls the listener even while Next is disabled, so Done
							// submits an answer of any length. The 250 ms delay follows the
							// keyboard hide.
							nextButton.performClick();
						}
					}, 250);
					
					handled = true;
				}
				return handled;
			}
		});
		
		answerInput.addTextChangedListener(new TextWatcher() {
			
			@Override

			public void afterTextChanged(Editable s) {
				
				// Enable "Next" button only when the length of the input text is the same as the length of the correct answer
				nextButton.setEnabled(s.length() == currentCard.getName().length());
			}

			@Override

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
		});
		
		answerLengthText = (TextView)typeTextTypingView.findViewById(R.id.tv_Text_Typing_AnswerLength);
		
		nextButton = (ImageButton)typeTextTypingView.findViewById(R.id.ib_Text_Typing_Next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override

			public void onClick(View v) {
				
				// One answer per card: the next card's empty input disables Next until it is typed.
				nextButton.setEnabled(false);
				
				// Show card text
				cardText.setVisibility(View.VISIBLE);
				
				// Compare the answer with the correct name
				final String answerText = answerInput.getText().toString();
				// The match ignores case using the default locale: "hund" matches "Hund".
				final String correctName = currentCard.getName();
				
				// Answer is correct if both match
				if (answerText.toLowerCase().equals(correctName.toLowerCase())) {
					
					// Show positive feedback
					answerInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_correct, 0);
					
					// Record correct answer to the database
					statsStore.recordAnswer(categoryId, currentCard.getRowId(), 1, Utils.elapsedSeconds(timer), typeNo);
					
					// Check if user goes to the result fragment after this type
					int typeCount = statsStore.getStreakCount(categoryId, cardCount);
					// countAnswered is read after recordAnswer, so it includes this answer. With
					// cardCount 10, the result shows on the correct answer that brings the count
					// to 10, provided the streak count exceeds typeNo. Wrong answers never reach
					// this check.
					if (typeCount > typeNo && cardCount == statsStore.countAnswered(categoryId, typeNo) && !alreadyPassed) {
						// Set flag for already passed on category
						prefs.edit().putBoolean("type_"+typeNo+"_Passed_"+categoryId, true).apply();
						
						// Show result fragment
						Bundle args = new Bundle();
						args.putLong("catId", categoryId);
						args.putString("catName", catName);
						args.putInt("typeNo", typeNo);
						// The pass flag is saved before leaving, so the next start of this type
						// resets its results.
						MainActivity.showFragment(new CatResultFragment(), args, true, true, MainActivity.catResultFragTag);
					} else {
						// Create and configure slide-out animation
						final Animation slideOut = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, 1.5f, TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0);
						// A correct answer slides right by 1.5 parent widths 1000 ms after the
						// click.
						slideOut.setDuration(200);
						slideOut.setInterpolator(new AccelerateInterpolator());
						slideOut.setAnimationListener(new Animation.AnimationListener() {
							
							@Override

							public void onAnimationStart(Animation animation) {
								
							}
							
							@Override

							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override

							public void onAnimationEnd(Animation animation) {
								
								// Create and configure fade-in animation
								Animation fadeIn = new AlphaAnimation(0, 1);
								fadeIn.setDuration(200);
								fadeIn.setInterpolator(new AccelerateInterpolator());
			
								// Start fade-in animation on root view
								if (getView() != null) {
									getView().startAnimation(fadeIn);
								}
								
								// Load the next card
								loadNextCard();
							}
						});
						
						// Start slide-out animation on root view after a delay
						if (getView() != null) {
							getView().postDelayed(new Runnable() {
								
								@Override

								public void run() {
									// The view may be gone by the time this runs.
									if (getView() != null) {
										getView().startAnimation(slideOut);
									}
								}
							}, 1000);
						}
					}
				} else {
					// show negative feedback
					answerInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_wrong, 0);
					
					// Record wrong answer to the database
					statsStore.recordAnswer(categoryId, currentCard.getRowId(), 0, Utils.elapsedSeconds(timer), typeNo);
					
					// Create and configure slide-out animation
					final Animation slideOut = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, -1.5f, TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0);
					// A wrong answer slides left and waits 4000 ms, leaving the revealed name on
					// screen longer than after a correct answer.
					slideOut.setDuration(200);
					slideOut.setInterpolator(new AccelerateInterpolator());
					slideOut.setAnimationListener(new Animation.AnimationListener() {
						
						@Override

						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override

						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override

						public void onAnimationEnd(Animation animation) {
							
							// Create and configure fade-in animation
							Animation fadeIn = new AlphaAnimation(0, 1);
							fadeIn.setDuration(200);
							fadeIn.setInterpolator(new AccelerateInterpolator());
		
							// Start fade-in animation on root view
							if (getView() != null) {
								getView().startAnimation(fadeIn);
							}
							
							// Load the next card
							loadNextCard();
						}
					});
					
					// Start slide-out animation on root view after a delay
					if (getView() != null) {
						getView().postDelayed(new Runnable() {
							
							@Override

							public void run() {
								// The view may be gone by the time this runs.
								if (getView() != null) {
									getView().startAnimation(slideOut);
								}
							}
						}, 4000);
					}
				}
			}
		});
		
		// Load the first card in the deck
		loadNextCard();
		
		return typeTextTypingView;
	}
}
