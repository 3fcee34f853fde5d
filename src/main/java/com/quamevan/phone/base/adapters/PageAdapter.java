/*
 * Binds Page objects to item_page rows, reusing rows through a ViewHolder kept in the view's tag.
 * Each row shows the page number and thumbnail, plus a content marker on the left for even pages
 * or on the right for odd pages, shown only when the page has articles. setPages swaps the list
 * without notifying, so callers refresh the list view themselves.
 */
package com.quamevan.phone.base.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevan.base.journal.model.Page;
import com.quamevan.base.journal.widget.WebImageView;
import com.quamevan.phone.base.R;

import java.util.ArrayList;

public class PageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Page> pages;

	public PageAdapter(Context context, ArrayList<Page> pages) {
		this.inflater = LayoutInflater.from(context);
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Page getItem(int position) {
		return pages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return pages.get(position).getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view != null) {
			holder = (ViewHolder) view.getTag();
		} else {
			view = inflater.inflate(R.layout.item_page, null);
			holder = new ViewHolder();
			holder.number = (TextView) view.findViewById(R.id.txt_page_number);
			holder.thumb = (WebImageView) view.findViewById(R.id.img_page_thumb);
			holder.extra = (LinearLayout) view.findViewById(R.id.extra_space);
			holder.contentLeft = (ImageView) view.findViewById(R.id.content_left);
			holder.contentRight = (ImageView) view.findViewById(R.id.content_right);
			holder.thumb.setRoundCorners(false);
			holder.thumb.setCropOnTop(false);
			holder.thumb.setAutoHide(false);
			view.setTag(holder);
		}

		Page page = pages.get(position);

		holder.number.setText("pag. " + page.getNumber());
		holder.thumb.load(page.getThumb());
		// A null article count or the string "0" means no articles, so no marker is shown.
		boolean withoutContent = page.getTotalArticles() == null || page.getTotalArticles().equalsIgnoreCase("0");

		// Both markers are hidden first because a recycled row may still show the marker of its
		// previous page.
		holder.contentLeft.setVisibility(View.GONE);
		holder.contentRight.setVisibility(View.GONE);

		int number = 0;
		try {
			number = Integer.parseInt(page.getNumber());
		} catch (NumberFormatException e) {
			// non-numeric page number is treated as 0
		}

		// Example: double page "4" with "3" articles shows the left marker and the extra space;
		// page "5" shows the right marker and always the extra space. A non-numeric number counts
		// as 0 and takes the even branch.
		if (number % 2 == 0) {
			holder.contentLeft.setVisibility(withoutContent ? View.GONE : View.VISIBLE);
			holder.extra.setVisibility(page.isDoublePage() ? View.VISIBLE : View.GONE);
		} else {
			holder.contentRight.setVisibility(withoutContent ? View.GONE : View.VISIBLE);
			holder.extra.setVisibility(View.VISIBLE);
		}
		return view;
	}

	public ArrayList<Page> getPages() {
		return pages;
	}

	public void setPages(ArrayList<Page> pages) {
		this.pages = pages;
	}

	private static class ViewHolder {
		TextView number;
		WebImageView thumb;
		LinearLayout extra;
		ImageView contentLeft;
		ImageView contentRight;
	}

}
