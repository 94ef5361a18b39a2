/*
 * Shows one category's card count, answer counts, time spent and current type, with a progress bar
 * across all types. onStart reads catId from the arguments, loads the category and its results,
 * and derives the progress from the streak. The Next button passes the category on to
 * TypesFragment.
 */
package com.selrorix.flashcards;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrorix.flashcards.ir.german.R;
import com.selrorix.flashcards.util.Category;
import com.selrorix.flashcards.util.CardDatabase;
import com.selrorix.flashcards.util.ResultsDatabase;
import com.selrorix.flashcards.util.Utils;

public class CatStatFragment extends Fragment
{
	private ImageView picView;
	private TextView titleView, cardNumView, correctNumView, wrongNumView, totalNumView, timeView, typeView, progressTextView;
	private ProgressBar progressBar;
	private Button nextButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_cat_stat, container, false);

		titleView = (TextView)view.findViewById(R.id.tv_Cat_Stat_CatText);
		picView = (ImageView)view.findViewById(R.id.iv_Cat_Stat_Pic);
		cardNumView = (TextView)view.findViewById(R.id.tv_Cat_Stat_CardNum);
		correctNumView = (TextView)view.findViewById(R.id.tv_Cat_Stat_CorrectNum);
		wrongNumView = (TextView)view.findViewById(R.id.tv_Cat_Stat_WrongNum);
		totalNumView = (TextView)view.findViewById(R.id.tv_Cat_Stat_TotalNum);
		timeView = (TextView)view.findViewById(R.id.tv_Cat_Stat_Time);
		typeView = (TextView)view.findViewById(R.id.tv_Cat_Stat_Type);
		progressTextView = (TextView) view.findViewById(R.id.tv_Cat_Stat_Progress);
		progressBar = (ProgressBar)view.findViewById(R.id.pb_Cat_Stat_Progress);
		nextButton = (Button)view.findViewById(R.id.btn_Cat_Stat_Next);

		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		final long catId = getArguments().getLong("catId");

		// getArguments() must hold catId. A missing key gives 0, which is passed to getCategory
		// unchanged.
		final Category category = new CardDatabase(getContext()).getCategory(catId);
		titleView.setText(category.getName());
		picView.setImageBitmap(category.getIcon());
		cardNumView.setText(getString(R.string.cat_stat_cardnum).concat(" ").concat(String.valueOf(category.getCardCount())));

		ResultsDatabase resultsDb = new ResultsDatabase(getContext());
		// Counts and time are re-read from a new ResultsDatabase on every start, each query with 0
		// as its second argument.
		int correctCnt = resultsDb.getCorrectCount(catId, 0);
		correctNumView.setText(getString(R.string.cat_stat_correctnum).concat(" ").concat(String.valueOf(correctCnt)));
		int wrongCnt = resultsDb.getWrongCount(catId, 0);
		wrongNumView.setText(getString(R.string.cat_stat_wrongnum).concat(" ").concat(String.valueOf(wrongCnt)));
		int totalCnt = resultsDb.getAnsweredCount(catId, 0);
		totalNumView.setText(getString(R.string.cat_stat_totalnum).concat(" ").concat(String.valueOf(totalCnt)));
		long duration = resultsDb.getTotalTime(catId, 0);
		timeView.setText(getString(R.string.cat_stat_time).concat(" ").concat(Utils.formatDuration(duration)));

		String[] typeNames = getResources().getStringArray(R.array.type_names);
		// Used as an index into type_names, so it also picks the type label shown. Once every type
		// is passed the streak equals the type count, and the last type is shown.
		int currentStreak = resultsDb.getStreakCount(catId, category.getCardCount());
		typeView.setText(getString(R.string.cat_stat_type).concat(" ").concat(typeNames[Math.min(currentStreak, typeNames.length - 1)]));

		// The bar has one step per type and counts the type being worked on as filled. With 8
		// types and a streak of 3, progress is 4 of 8. A full streak of 8 stays at 8 instead of
		// becoming 9.
		progressBar.setMax(typeNames.length);
		progressBar.setProgress(currentStreak != typeNames.length ? currentStreak+1 : currentStreak);

		// Integer division truncates: 3 of 7 gives 300 / 7 = 42 percent, and a full bar gives
		// exactly 100.
		int percent = (progressBar.getProgress() * 100) / progressBar.getMax();
		progressTextView.setText(getString(R.string.cat_stat_progress_cap).concat(" ").concat(String.valueOf(percent)).concat("%"));

		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Built at click time from the category loaded in onStart, carrying its id, name
				// and card count.
				Bundle bundle = new Bundle();
				bundle.putLong("catId", catId);
				bundle.putString("catName", category.getName());
				bundle.putInt("catCardCnt", category.getCardCount());

				TypesFragment typesFragment = new TypesFragment();
				MainActivity.showFragment(typesFragment, bundle, true, true, MainActivity.typesFragTag);
			}
		});
	}
}
