/*
 * Shows the answer statistics that ResultsDatabase holds for one category and one learning type,
 * and leads back to the type list. onCreateView reads catId, catName and typeNo from the
 * arguments. It loads the category from CardDatabase for its name, icon and card count, and fills
 * in the correct, wrong and answered counts and the total time for that category and type. The
 * Next button opens TypesFragment with arguments built from the loaded category rather than from
 * this fragment's own arguments.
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
 * Fragment to show statistics for the selected type
 */
public class TypeResultFragment extends Fragment {
	
	/*
	 * Inflates the layout and fills in the statistics
	 */
	@Override

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate fragment
		View typeResultFragmentView = inflater.inflate(R.layout.fragment_type_result, container, false);
		
		// Retrieve arguments
		Bundle args = this.getArguments();
		final long catId = args.getLong("catId");
		String catName = args.getString("catName");
		// typeNo indexes R.array.type_names below, so it must lie within that array's bounds;
		// Bundle.getInt returns 0 when the key is absent.
		final int typeNo = args.getInt("typeNo");
		
		// Title the toolbar
		MainActivity.setToolbarTitle(this, catName);
		
		// Get category from database
		CardDatabase cardStore = new CardDatabase(getContext());
		// Declared final because the Next listener reads it later; its card count supplies
		// catCardCnt, which this fragment never reads from its arguments.
		final Category category = cardStore.getCategory(catId);
		
		// Access results database
		ResultsDatabase resultsStore = new ResultsDatabase(getContext());
		
		// Load controls
		((TextView)typeResultFragmentView.findViewById(R.id.tv_Type_Result_CatText)).setText(category.getName());
		((ImageView)typeResultFragmentView.findViewById(R.id.iv_Type_Result_CatPic)).setImageBitmap(category.getIcon());
		((TextView)typeResultFragmentView.findViewById(R.id.tv_Type_Result_TypeName)).setText(getString(R.string.type_result_typename)+" "+getResources().getTextArray(R.array.type_names)[typeNo]);
		((TextView)typeResultFragmentView.findViewById(R.id.tv_Type_Result_CorrectNum)).setText(getString(R.string.cat_stat_correctnum) + " " + String.valueOf(resultsStore.getCorrectCount(catId, typeNo)));
		((TextView)typeResultFragmentView.findViewById(R.id.tv_Type_Result_WrongNum)).setText(getString(R.string.cat_stat_wrongnum) + " " + String.valueOf(resultsStore.getWrongCount(catId, typeNo)));
		((TextView)typeResultFragmentView.findViewById(R.id.tv_Type_Result_TotalNum)).setText(getString(R.string.cat_stat_totalnum) + " " + String.valueOf(resultsStore.getAnsweredCount(catId, typeNo)));
		((TextView)typeResultFragmentView.findViewById(R.id.tv_Type_Result_Time)).setText(getString(R.string.cat_stat_time) + " " + Utils.formatDuration(resultsStore.getTotalTime(catId, typeNo)));
		
		((Button)typeResultFragmentView.findViewById(R.id.btn_Type_Result_Next)).setOnClickListener(new View.OnClickListener() {
			
			@Override

			public void onClick(View v) {
				// Open type selection page
				Bundle args = new Bundle();
				// TypesFragment reads catId, catName and catCardCnt in onStart to compute its
				// streak count and to build the bundle for each type button.
				args.putLong("catId", category.getId());
				args.putString("catName", category.getName());
				args.putInt("catCardCnt", category.getCardCount());
				MainActivity.showFragment(new TypesFragment(), args, true, true, MainActivity.typesFragTag);
			}
		});
		
		return typeResultFragmentView;
	}
}
