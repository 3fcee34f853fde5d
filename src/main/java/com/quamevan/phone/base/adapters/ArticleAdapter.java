package com.quamevan.phone.base.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevan.base.journal.model.Article;
import com.quamevan.base.journal.widget.WebImageView;
import com.quamevan.phone.base.R;

import java.util.ArrayList;

/**
 * Lists articles in the order given, with thumbnail, tag, title and time for each row. Header
 * rows added to the ListView are not counted here, so list positions are shifted by them.
 */
public class ArticleAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Article> articles;
	private int layout;

	public ArticleAdapter(Context context, ArrayList<Article> articles) {
		this(context, articles, R.layout.item_article_list);
	}

	protected ArticleAdapter(Context context, ArrayList<Article> articles, int layout) {
		this.inflater = LayoutInflater.from(context);
		this.articles = articles;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public Article getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not stay stable when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row carries the holder that the inflate branch stored in its tag.
		if (view != null) {
			holder = (ViewHolder) view.getTag();
		} else {
			view = inflater.inflate(layout, null);
			holder = new ViewHolder();
			holder.thumb = (WebImageView) view.findViewById(R.id.img_list_thumb);
			holder.tag = (TextView) view.findViewById(R.id.txt_list_tag);
			holder.title = (TextView) view.findViewById(R.id.txt_list_title);
			holder.time = (TextView) view.findViewById(R.id.txt_list_time);
			view.setTag(holder);
		}

		Article article = articles.get(position);
		holder.tag.setText(article.getTag());
		holder.title.setText(article.getTitle());
		holder.time.setText(article.getFullDate());

		// An article without a thumb gives "", which load would try to fetch, so the view is hidden
		// instead. A recycled row may have been hidden by such an article or by a failed load, so
		// it is shown again for a thumb.
		if (article.getThumb() == null || article.getThumb().length() == 0) {
			holder.thumb.setVisibility(View.GONE);
		} else {
			holder.thumb.setVisibility(View.VISIBLE);
			holder.thumb.load(article.getThumb());
		}
		return view;
	}

	private static class ViewHolder {
		WebImageView thumb;
		TextView tag;
		TextView title;
		TextView time;
	}

}
