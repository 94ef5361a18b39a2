/*
 * Shows a list of categories in a dialog and reports the one tapped. The constructor stores the
 * list, title, full-screen flag and callback. onCreate inflates the layout, optionally stretches
 * the window, centers and sets the title, and binds the list to CategoryAdapter. Each row shows
 * the name plus a label and the card count. A tap passes that category's name and id to the
 * listener, then dismisses the dialog.
 */
package com.selrorix.flashcards.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selrorix.flashcards.ir.german.R;

import java.util.ArrayList;

public class CategoryPickerDialog extends Dialog implements
		AdapterView.OnItemClickListener {

	private OnCategorySelectedListener listener;
	/**
	 * The same list instance backs the adapter and onItemClick, so list-view positions index it
	 * directly.
	 */
	private ArrayList<Category> categories;
	private String title;
	private boolean fullScreen;

	public CategoryPickerDialog(Context context, ArrayList<Category> cats,
			String title, boolean fullScreen, OnCategorySelectedListener cl) {
		super(context);
		categories = cats;
		this.listener = cl;
		this.title = title;
		this.fullScreen = fullScreen;
	}

	public interface OnCategorySelectedListener {
		void onCategorySelected(String name, long id);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.dialog_catpicker);

		if (fullScreen)
			getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);

		// The system title view may not exist in the current dialog theme, hence the null check
		// before centering it.
		TextView tv = (TextView) findViewById(android.R.id.title);
		if (tv != null) {
			tv.setGravity(Gravity.CENTER);
		}

		setTitle(title);
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		ListView lv = (ListView) findViewById(R.id.lv_cp_CatList);
		lv.setOnItemClickListener(this);
		lv.setAdapter(new CategoryAdapter(getContext(), categories));
	}

	/**
	 * Holds a row's two text views in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		private TextView nameView;
		private TextView countView;
	}

	public class CategoryAdapter extends ArrayAdapter<Category> {
		private final Context context;
		private final ArrayList<Category> categories;

		public CategoryAdapter(Context context, ArrayList<Category> cats) {
			super(context, R.layout.rec_cat_layout, cats);
			this.context = context;
			this.categories = cats;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;

			// With no recycled view, inflate a row and attach a new holder; otherwise reuse the
			// holder stored in its tag.
			if (convertView == null) {
				vh = new ViewHolder();

				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.rec_cat_layout, parent,
						false);

				vh.nameView = (TextView) convertView.findViewById(R.id.tv_cr_name);
				vh.countView = (TextView) convertView.findViewById(R.id.tv_cr_num);

				convertView.setTag(vh);

			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			vh.nameView.setText(categories.get(position).getName());
			// The label and the count are joined with no separator, so any spacing must come from
			// the string resource.
			vh.countView.setText(context.getString(R.string.cat_stat_cardnum)
					.concat(String.valueOf(categories.get(position)
							.getCardCount())));

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
		String name = categories.get(position).getName();
		long id = categories.get(position).getId();

		// The listener runs before dismiss, so it sees the dialog still showing.
		listener.onCategorySelected(name, id);						
		
		dismiss();
	}
}
