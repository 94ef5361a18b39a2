/*
 * Shows every category from CardDatabase in a vertical list and opens that category's statistics
 * screen when a row is tapped. onCreateView builds the list and its touch handling once. onStart
 * reloads the categories and sets a fresh adapter each time the fragment starts, so the click
 * handler always indexes the same list the adapter was given.
 */
package com.selrorix.flashcards;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrorix.flashcards.ir.german.R;
import com.selrorix.flashcards.util.Category;
import com.selrorix.flashcards.util.CardDatabase;
import com.selrorix.flashcards.util.CategoryAdapter;
import com.selrorix.flashcards.util.RecyclerTouchListener;

import java.util.ArrayList;

public class CatListFragment extends Fragment
{
	/**
	 * Replaced on every onStart. Row positions from the touch listener index into it, so it must
	 * stay the exact list handed to the adapter.
	 */
	private ArrayList<Category> categories;
	private RecyclerView recyclerView;

	@Override
	public void onResume()
	{
		super.onResume();
		// The title view belongs to the host activity's layout and may not exist there, hence the
		// null check.
		TextView catTitleText = (TextView) getActivity().findViewById(R.id.tv_CatTitle);
		if (catTitleText != null) catTitleText.setText(getString(R.string.cats_title_cap));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_cats, container, false);

		MainActivity.setToolbarTitle(this, getString(R.string.app_name));
		recyclerView = (RecyclerView)view.findViewById(R.id.rv_Cats_Cats);
		recyclerView.setHasFixedSize(true);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);

		recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position)
			{
				Bundle bundle = new Bundle();
				bundle.putLong("catId", categories.get(position).getId());

				// An unregistered user tapping a category with id 5 or higher is sent to
				// BuyActivity and the handler returns early. Id 4 and below, or any id once
				// registered, continues to the stats screen.
				if (!MainActivity.isRegistered() && categories.get(position).getId() > 4) // Categories above id 4 need the full version
				{
					Intent purchaseIntent = new Intent(CatListFragment.this.getActivity(), BuyActivity.class);
					CatListFragment.this.startActivity(purchaseIntent);
					return;
				}

				CatStatFragment catStatFragment = new CatStatFragment();
				MainActivity.showFragment(catStatFragment, bundle, true, true, MainActivity.catStatFragTag);
			}

			@Override
			public void onItemLongClick(View view, int position) { }
		}));

		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Runs after onCreateView, so recyclerView is already set. Reloading here refreshes the
		// list each time the fragment comes back into view.
		CardDatabase db = new CardDatabase(getContext());
		categories = db.getAllCategories();

		CategoryAdapter adapter = new CategoryAdapter(getActivity(), categories, MainActivity.isRegistered());
		recyclerView.setAdapter(adapter);
	}
}
