package com.selrorix.flashcards;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selrorix.flashcards.ir.german.R;
import com.selrorix.flashcards.util.ResultsDatabase;

/**
 * Lists the eight learning types of a category. Each button is enabled by the streak count and
 * shown or hidden by its preference.
 */
public class TypesFragment extends Fragment {
	
	// Member controls
	private Button learnButton;
	private Button learnTestButton;
	private Button picToTextButton;
	private Button textToPicButton;
	private Button vocToPicButton;
	private Button vocToTextButton;
	private Button pairButton;
	private Button textTypingButton;
	
	
	
	/*
	 * openType - open the selected type
	 */
	private void openType(Bundle args) {
		// Open type information fragment
		MainActivity.showFragment(new TypeStartFragment(), args, true, true, MainActivity.typeStartFragTag);
	}
	
	
	
	/*
	 * Inflates the layout and loads the type buttons
	 */
	@Override

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflate fragment
		View typesFragmentView = inflater.inflate(R.layout.fragment_types, container, false);
		
		// Load controls
		learnButton = (Button)typesFragmentView.findViewById(R.id.ib_Types_Learn);
		// Enabled state, visibility and listeners are set in onStart(), which re-reads the streak count
		// and preferences each time it runs.
		learnTestButton = (Button)typesFragmentView.findViewById(R.id.ib_Types_LearnTest);
		picToTextButton = (Button)typesFragmentView.findViewById(R.id.ib_Types_PicToText);
		textToPicButton = (Button)typesFragmentView.findViewById(R.id.ib_Types_TextToPic);
		vocToPicButton = (Button)typesFragmentView.findViewById(R.id.ib_Types_VocToPic);
		vocToTextButton = (Button)typesFragmentView.findViewById(R.id.ib_Types_VocToText);
		pairButton = (Button) typesFragmentView.findViewById(R.id.ib_Types_Pair);
		textTypingButton = (Button) typesFragmentView.findViewById(R.id.ib_Types_TextTyping);
		
		return typesFragmentView;
	}
	
	
	@Override

	public void onStart() {
		super.onStart();
		
		// Retrieve arguments
		Bundle args = this.getArguments();
		final long catId = args.getLong("catId");
		final String catName = args.getString("catName");
		final int catCardCount = args.getInt("catCardCnt");
		
		// Title the action bar
		MainActivity.setToolbarTitle(this, catName);
		
		// Retrieve number of streaks from the database
		ResultsDatabase resultsStore = new ResultsDatabase(getContext());
		// Type n is enabled when streakCount >= n.
		int streakCount = resultsStore.getStreakCount(catId, catCardCount);
		
		// Raising low counts to 2 keeps types 0, 1 and 2 enabled; a streak count of 0 becomes 2.
		if (streakCount < 2) {// The first three types are always unlocked
			streakCount = 2;
		}
		
		// Retrieve shared preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// check which of the view types are visible
		boolean onLearnE = prefs.getBoolean("Types_Learn", true);
		boolean onLearnTestE = prefs.getBoolean("Types_LearnTest", true);
		boolean onPicToTextE = prefs.getBoolean("Types_PicToText", true);
		boolean onTextToPicE = prefs.getBoolean("Types_TextToPic", true);
		boolean onVocToPicE = prefs.getBoolean("Types_VocToPic", true);
		boolean onVocToTextE = prefs.getBoolean("Types_VocToText", true);
		boolean onPairE = prefs.getBoolean("Types_Pair", true);
		boolean onTextTypingE = prefs.getBoolean("Types_TextTyping", true);
		
		// Configure type selection buttons according to acquired streaks
		// Don't show buttons if disabled
		learnButton.setEnabled(streakCount >= 0);
		// Visibility and enabled state are independent, so a hidden button keeps its enabled
		// state.
		learnButton.setVisibility(onLearnE ? View.VISIBLE : View.GONE);
		learnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override

			public void onClick(View v) {
				Bundle args = new Bundle();
				args.putLong("catId", catId);
				args.putString("catName", catName);
				args.putInt("catCardCnt", catCardCount);
				args.putInt("typeNo", 0);
				args.putInt("cardNo", 1);
				// Every type opens TypeStartFragment first, which shows the statistics before
				// starting.
				openType(args);
			}
		});
		
		// unlock the next type if learn test is hidden
		if (!onLearnTestE && streakCount == 1) streakCount = 2;
		// When a hidden type's threshold equals streakCount, the count is raised by one so the
		// next type does not stay locked behind it.
		learnTestButton.setEnabled(streakCount >= 1);
		learnTestButton.setVisibility(onLearnTestE ? View.VISIBLE : View.GONE);
		learnTestButton.setOnClickListener(new View.OnClickListener() {
			
			@Override

			public void onClick(View v) {
				Bundle args = new Bundle();
				args.putLong("catId", catId);
				args.putString("catName", catName);
				args.putInt("catCardCnt", catCardCount);
				args.putInt("typeNo", 1);
				openType(args);
			}
		});
		
		// unlock the next type if pic to text is hidden
		if (!onPicToTextE && streakCount == 2) streakCount = 3;
		// The raises chain: with streak count 3 and both Text to pic and Vocabulary to pic hidden,
		// the count becomes 4 and then 5, enabling Vocabulary to text.
		picToTextButton.setEnabled(streakCount >= 2);
		picToTextButton.setVisibility(onPicToTextE ? View.VISIBLE : View.GONE);
		picToTextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override

			public void onClick(View v) {
				Bundle args = new Bundle();
				args.putLong("catId", catId);
				args.putString("catName", catName);
				args.putInt("catCardCnt", catCardCount);
				args.putInt("typeNo", 2);
				openType(args);
			}
		});
		// unlock the next type if text to pic is hidden
		if (!onTextToPicE && streakCount == 3) streakCount = 4;
		textToPicButton.setEnabled(streakCount >= 3);
		textToPicButton.setVisibility(onTextToPicE ? View.VISIBLE : View.GONE);
		textToPicButton.setOnClickListener(new View.OnClickListener() {
			
			@Override

			public void onClick(View v) {
				Bundle args = new Bundle();
				args.putLong("catId", catId);
				args.putString("catName", catName);
				args.putInt("catCardCnt", catCardCount);
				args.putInt("typeNo", 3);
				openType(args);
			}
		});
		// unlock the next type if vocabulary to pic is hidden
		if (!onVocToPicE && streakCount == 4) streakCount = 5;
		vocToPicButton.setEnabled(streakCount >= 4);
		vocToPicButton.setVisibility(onVocToPicE ? View.VISIBLE : View.GONE);
		vocToPicButton.setOnClickListener(new View.OnClickListener() {
			
			@Override

			public void onClick(View v) {
				Bundle args = new Bundle();
				args.putLong("catId", catId);
				args.putString("catName", catName);
				args.putInt("catCardCnt", catCardCount);
				args.putInt("typeNo", 4);
				openType(args);
			}
		});
		// unlock the next type if vocabulary to text is hidden
		if (!onVocToTextE && streakCount == 5) streakCount = 6;
		vocToTextButton.setEnabled(streakCount >= 5);
		vocToTextButton.setVisibility(onVocToTextE ? View.VISIBLE : View.GONE);
		vocToTextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override

			public void onClick(View v) {
				Bundle args = new Bundle();
				args.putLong("catId", catId);
				args.putString("catName", catName);
				args.putInt("catCardCnt", catCardCount);
				args.putInt("typeNo", 5);
				openType(args);
			}
		});
		
		// unlock the next type if pair learning is hidden
		if (!onPairE && streakCount == 6) streakCount = 7;
		pairButton.setEnabled(streakCount >= 6);
		pairButton.setVisibility(onPairE ? View.VISIBLE : View.GONE);
		pairButton.setOnClickListener(new View.OnClickListener() {
			
			@Override

			public void onClick(View v) {
				Bundle args = new Bundle();
				args.putLong("catId", catId);
				args.putString("catName", catName);
				args.putInt("catCardCnt", catCardCount);
				args.putInt("typeNo", 6);
				openType(args);
			}
		});
		// Text typing is the last type, so nothing follows it to unlock. It needs 7, reached
		// either by the streak count or by hiding Pair learning at 6.
		textTypingButton.setEnabled(streakCount >= 7);
		textTypingButton.setVisibility(onTextTypingE ? View.VISIBLE : View.GONE);
		textTypingButton.setOnClickListener(new View.OnClickListener() {
			
			@Override

			public void onClick(View v) {
				Bundle args = new Bundle();
				args.putLong("catId", catId);
				args.putString("catName", catName);
				args.putInt("catCardCnt", catCardCount);
				args.putInt("typeNo", 7);
				openType(args);
			}
		});
	}
}
