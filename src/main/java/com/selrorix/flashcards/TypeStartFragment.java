/*
 * Shows a learning type's current statistics for one category together with a Start button that
 * launches that type. onCreateView takes catId, catName, catCardCnt and typeNo from its arguments
 * and loads the category for its name and icon. It reads the correct, wrong and answered counts
 * and the total time from ResultsDatabase once, when the view is created. The Start listener
 * copies the four argument values into a fresh bundle and picks the learning fragment by typeNo.
 */
package com.selrorix.flashcards;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrorix.flashcards.ir.german.R;
import com.selrorix.flashcards.util.Category;
import com.selrorix.flashcards.util.CardDatabase;
import com.selrorix.flashcards.util.ResultsDatabase;
import com.selrorix.flashcards.util.Utils;

/*
 * Fragment to provide details and "start" button for a selected learning type
 */
public class TypeStartFragment extends Fragment {
	
	/*
	 * Inflates the layout, fills in the statistics and wires up the start button
	 */
	@Override

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate fragment
		View typeStartFragmentView = inflater.inflate(R.layout.fragment_type_start, container, false);
		
		// Retrieve arguments
		Bundle args = this.getArguments();
		final long catId = args.getLong("catId");
		final String catName = args.getString("catName");
		// Passed on unchanged to the learning fragment; TextTypingFragment uses it as the
		// denominator of its counter, showing (4/10) after three of ten cards are answered, and to
		// decide when every card has been answered.
		final int catCardCount = args.getInt("catCardCnt");
		// Also indexes R.array.type_names, so it must be within that array's bounds.
		final int typeNo = args.getInt("typeNo");
		
		// Title the toolbar
		MainActivity.setToolbarTitle(this, catName);
		
		// Get category from database
		CardDatabase cardStore = new CardDatabase(getContext());
		// Only the name and icon are taken from the loaded category; the card count forwarded on
		// Start comes from the arguments.
		final Category category = cardStore.getCategory(catId);
		
		// Access results database
		ResultsDatabase resultsStore = new ResultsDatabase(getContext());
		
		// Load controls
		((TextView)typeStartFragmentView.findViewById(R.id.tv_Type_Start_CatText)).setText(category.getName());
		((ImageView)typeStartFragmentView.findViewById(R.id.iv_Type_Start_CatPic)).setImageBitmap(category.getIcon());
		((TextView)typeStartFragmentView.findViewById(R.id.tv_Type_Start_TypeName)).setText(getString(R.string.type_result_typename)+" "+getResources().getTextArray(R.array.type_names)[typeNo]);
		((TextView)typeStartFragmentView.findViewById(R.id.tv_Type_Start_CorrectNum)).setText(getString(R.string.cat_stat_correctnum) + " " + String.valueOf(resultsStore.getCorrectCount(catId, typeNo)));
		((TextView)typeStartFragmentView.findViewById(R.id.tv_Type_Start_WrongNum)).setText(getString(R.string.cat_stat_wrongnum) + " " + String.valueOf(resultsStore.getWrongCount(catId, typeNo)));
		((TextView)typeStartFragmentView.findViewById(R.id.tv_Type_Start_TotalNum)).setText(getString(R.string.cat_stat_totalnum) + " " + String.valueOf(resultsStore.getAnsweredCount(catId, typeNo)));
		((TextView)typeStartFragmentView.findViewById(R.id.tv_Type_Start_Time)).setText(getString(R.string.cat_stat_time) + " " + Utils.formatDuration(resultsStore.getTotalTime(catId, typeNo)));
		
		((Button)typeStartFragmentView.findViewById(R.id.btn_Type_Start_Start)).setOnClickListener(new View.OnClickListener() {
			
			@Override

			public void onClick(View v) {
				
				// Parameters for the learning fragments
				Bundle args = new Bundle();
				args.putLong("catId", catId);
				args.putString("catName", catName);
				args.putInt("catCardCnt", catCardCount);
				args.putInt("typeNo", typeNo);
				
				// Open the selected learning type
				switch (typeNo) {
				case (0):// Learn normally
					// Only the plain learning type receives cardNo, set to 1 here.
					args.putInt("cardNo", 1);
					MainActivity.showFragment(new LearnFragment(), args, true, true, MainActivity.learnFragTag);
					break;
				case (1):// Learn test
					MainActivity.showFragment(new LearnTestFragment(), args, true, true, MainActivity.learnTestFragTag);
					break;
				case (2):// Pic to text
					MainActivity.showFragment(new PicToTextFragment(), args, true, true, MainActivity.picToTextFragTag);
					break;
				case (3):// Text to pic
					MainActivity.showFragment(new TextToPicFragment(), args, true, true, MainActivity.textToPicFragTag);
					break;
				case (4):// Vocabulary to pic
					MainActivity.showFragment(new VocToPicFragment(), args, true, true, MainActivity.vocToPicFragTag);
					break;
				case (5):// Vocabulary to text
					MainActivity.showFragment(new VocToTextFragment(), args, true, true, MainActivity.vocToTextFragTag);
					break;
				case (6):// Pair learning
					MainActivity.showFragment(new PairFragment(), args, true, true, MainActivity.pairFragTag);
					break;
				case (7):// Text typing
					MainActivity.showFragment(new TextTypingFragment(), args, true, true, MainActivity.textTypingFragTag);
					break;
				// A typeNo outside 0 to 7 leaves the click without effect, and this fragment stays
				// shown.
				default:// unknown type - nothing to do here
					break;
				}
			}
		});
		
		return typeStartFragmentView;
	}
}
