/*
 * Binds Edition objects to item_paper_list rows showing the edition date and thumbnail, reusing
 * each row's views through a ViewHolder stored in its tag. Item ids are positions, and setEditions
 * only replaces the list, so callers must call notifyDataSetChanged to redraw.
 */
package com.quamevan.phone.base.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevan.base.journal.model.Edition;
import com.quamevan.base.journal.widget.WebImageView;
import com.quamevan.phone.base.R;

import java.util.ArrayList;

public class PaperListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Edition> editions;

	public PaperListAdapter(Context context, ArrayList<Edition> editions) {
		this.inflater = LayoutInflater.from(context);
		this.editions = editions;
	}

	@Override
	public int getCount() {
		return editions.size();
	}

	@Override
	public Edition getItem(int position) {
		return editions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not follow an edition when the list is replaced or
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its holder; a new row is inflated, its views looked up
		// once and stored in the tag.
		if (view != null) {
			holder = (ViewHolder) view.getTag();
		} else {
			view = inflater.inflate(R.layout.item_paper_list, null);
			holder = new ViewHolder();
			holder.date = (TextView) view.findViewById(R.id.txt_edition_date);
			holder.thumb = (WebImageView) view.findViewById(R.id.img_thumb_paper);
			holder.thumb.setRoundCorners(false);
			view.setTag(holder);
		}

		Edition edition = editions.get(position);
		holder.date.setText(edition.getDate());
		holder.thumb.load(edition.getThumb());
		return view;
	}

	public ArrayList<Edition> getEditions() {
		return editions;
	}

	public void setEditions(ArrayList<Edition> editions) {
		this.editions = editions;
	}

	private static class ViewHolder {
		TextView date;
		WebImageView thumb;
	}

}
