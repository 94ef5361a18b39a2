/*
 * Binds each Category in the list to a row inflated from rec_cat_layout. Row n shows
 * categories.get(n), and the item count is the list size. The ViewHolder looks up the row's views
 * once, so binding only sets values on them.
 */
package com.selrorix.flashcards.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrorix.flashcards.ir.german.R;

import java.util.ArrayList;

/**
 * Rows of the category list: icon, name, card count, the streak as progress out of the type count,
 * and a lock on the categories past id 4 while the app is not registered.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

	private final Context context;
	private final ArrayList<Category> categories;
	/**
	 * Fixed at construction, so a change in registration needs a new adapter to update the locks.
	 */
	private final boolean registered;

	public CategoryAdapter(Context context, ArrayList<Category> categories, boolean registered) {
		this.context = context;
		this.categories = categories;
		this.registered = registered;
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView iconView;
		private TextView nameView;
		private TextView countView;
		private ProgressBar progressBar;
		private ImageView lockView;

		ViewHolder(View row) {
			super(row);
			iconView = (ImageView) row.findViewById(R.id.iv_cr_icon);
			nameView = (TextView) row.findViewById(R.id.tv_cr_name);
			countView = (TextView) row.findViewById(R.id.tv_cr_num);
			progressBar = (ProgressBar) row.findViewById(R.id.pb_cr_progress);
			lockView = (ImageView) row.findViewById(R.id.iv_cr_lock);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing false leaves attaching to RecyclerView; parent only supplies layout params.
		return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.rec_cat_layout, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Category category = categories.get(position);
		holder.iconView.setImageBitmap(category.getIcon());
		holder.nameView.setText(category.getName());
		holder.countView.setText(context.getString(R.string.cat_stat_cardnum).concat(" ").concat(String.valueOf(category.getCardCount())));
		// The bar's maximum is the number of type_names entries: with 3 entries and a sort order
		// of 2, the bar is two thirds full.
		holder.progressBar.setMax(context.getResources().getStringArray(R.array.type_names).length);
		holder.progressBar.setProgress(category.getSortOrder());
		// Ids up to 4 stay unlocked. Both visibilities are set because recycled rows keep the
		// previous row's state.
		holder.lockView.setVisibility(!registered && category.getId() > 4 ? View.VISIBLE : View.GONE);
	}

	@Override
	public int getItemCount() {
		return categories.size();
	}
}
