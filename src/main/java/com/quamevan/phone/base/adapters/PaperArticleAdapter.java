/*
 * Adapts a list of PaperArticle to ListView rows. Each new row is inflated once and keeps its
 * views in a ViewHolder stored as its tag, so getView only rebinds the theme and title.
 */
package com.quamevan.phone.base.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevan.base.journal.model.PaperArticle;
import com.quamevan.phone.base.R;

import java.util.ArrayList;

/**
 * Lists the articles of a printed page, with the theme above the title. The row id is the article
 * id, which the page screens pass on as "articleID".
 */
public class PaperArticleAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Held as passed, not copied, so changes made to it elsewhere reach the rows once the adapter
	 * is notified.
	 */
	private ArrayList<PaperArticle> articles;

	public PaperArticleAdapter(Context context, ArrayList<PaperArticle> articles) {
		this.inflater = LayoutInflater.from(context);
		this.articles = articles;
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public PaperArticle getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A position outside 0 to getCount() - 1 throws from the list.
		return articles.get(position).getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view != null) {
			// A recycled row always comes from the inflate branch below, so its tag is a
			// ViewHolder.
			holder = (ViewHolder) view.getTag();
		} else {
			// With a null parent, the layout_ attributes on the row's root are ignored.
			view = inflater.inflate(R.layout.item_page_detail, null);
			holder = new ViewHolder();
			holder.tag = (TextView) view.findViewById(R.id.txt_paper_tag);
			holder.title = (TextView) view.findViewById(R.id.txt_paper_title);
			view.setTag(holder);
		}

		PaperArticle article = articles.get(position);
		holder.tag.setText(article.getTheme());
		holder.title.setText(article.getTitle());
		return view;
	}

	private static class ViewHolder {
		TextView tag;
		TextView title;
	}

}
