/*
 * Shows the overall results for one category after a run and offers two exits: back to the
 * category list, or reset the category. The arguments supply catId, catName and typeNo. onStart
 * reads them, fills the views found in onCreateView from CardDatabase and ResultsDatabase, and
 * binds both buttons.
 */
package com.selrorix.flashcards;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

public class CatResultFragment extends Fragment
{
	private ImageView catPicView;
	private TextView catTextView, cardNumView, correctNumView, wrongNumView, totalNumView, timeView;
	private Button otherCatsButton, resetButton;
	/**
	 * Kept as a field so the reset listener uses the id set by the latest onStart.
	 */
	private long catId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_cat_result, container, false);

		catTextView = (TextView)view.findViewById(R.id.tv_Cat_Result_CatText);
		catPicView = (ImageView)view.findViewById(R.id.iv_Cat_Result_CatPic);
		cardNumView = (TextView)view.findViewById(R.id.tv_Cat_Result_CardNum);
		correctNumView = (TextView)view.findViewById(R.id.tv_Cat_Result_CorrectNum);
		wrongNumView = (TextView)view.findViewById(R.id.tv_Cat_Result_WrongNum);
		totalNumView = (TextView)view.findViewById(R.id.tv_Cat_Result_TotalNum);
		timeView = (TextView)view.findViewById(R.id.tv_Cat_Result_Time);
		otherCatsButton = (Button)view.findViewById(R.id.btn_Cat_Result_OtherCats);
		resetButton = (Button)view.findViewById(R.id.btn_Cat_Result_Reset);

		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// getArguments() must be non-null. A missing key gives 0 for the numbers and null for
		// catName, and that null goes straight to the toolbar title.
		catId = getArguments().getLong("catId");
		String catName = getArguments().getString("catName");
		final int typeNo = getArguments().getInt("typeNo");

		MainActivity.setToolbarTitle(this, catName);
		final Category category = new CardDatabase(getContext()).getCategory(catId);
		final ResultsDatabase resultsDb = new ResultsDatabase(getContext());

		catTextView.setText(category.getName());
		catPicView.setImageBitmap(category.getIcon());
		cardNumView.setText(getString(R.string.cat_stat_cardnum).concat(" ").concat(String.valueOf(category.getCardCount())));
		// Each ResultsDatabase query here takes -1 as its second argument, whereas CatStatFragment
		// passes 0 for the same counts.
		correctNumView.setText(getString(R.string.cat_stat_correctnum)
					  .concat(" ").concat(String.valueOf(resultsDb.getCorrectCount(catId, -1))));
		wrongNumView.setText(getString(R.string.cat_stat_wrongnum)
					.concat(" ").concat(String.valueOf(resultsDb.getWrongCount(catId, -1))));
		totalNumView.setText(getString(R.string.cat_stat_totalnum)
					.concat(" ").concat(String.valueOf(resultsDb.getAnsweredCount(catId, -1))));
		timeView.setText(getString(R.string.cat_stat_time)
				.concat(" ").concat(Utils.formatDuration(resultsDb.getTotalTime(catId, -1))));

		otherCatsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Pop-up this fragment and all previous from stack (1 = inclusive)
				getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

				// Shown after the whole back stack has been popped, so the list does not sit above
				// this result screen and the screens that led to it.
				CatListFragment catListFragment = new CatListFragment();
				MainActivity.showFragment(catListFragment, null, true, false, MainActivity.catsFragTag);
			}
		});
		resetButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clears the stored results for this category, then clears only the pass flag for
				// the current type. For example, typeNo 2 and catId 7 clear the key
				// type_2_Passed_7, and flags for other types are left as they are.
				resultsDb.resetResults(catId);
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("type_" + typeNo + "_Passed_" + catId, false).apply();
				// Pop-up this fragment and previous from stack
				getActivity().getSupportFragmentManager().popBackStack();
				// popBackStack has already removed the top entry, so onBackPressed steps back once
				// more, two steps back in all.
				getActivity().onBackPressed();
			}
		});
	}
}
