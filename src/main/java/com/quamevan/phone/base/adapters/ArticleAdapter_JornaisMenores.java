package com.quamevan.phone.base.adapters;

import android.content.Context;

import com.quamevan.base.journal.model.Article;
import com.quamevan.phone.base.R;

import java.util.ArrayList;

/**
 * ArticleAdapter for the smaller journals, which use their own row layout.
 */
public class ArticleAdapter_JornaisMenores extends ArticleAdapter {

	public ArticleAdapter_JornaisMenores(Context context, ArrayList<Article> articles) {
		super(context, articles, R.layout.item_article_list_jornais_menores);
	}
}
