/*
 * Displays one article page: it inflates item_article_page, exposes its WebView so callers can
 * load content, and shows a buy button only when the article has a product link. Tapping that
 * button opens a ProductDialog for the current article.
 */
package com.quamevan.phone.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quamevan.base.journal.model.Article;
import com.quamevan.phone.base.R;

@SuppressLint("SetJavaScriptEnabled")
public class ArticlePageItem extends RelativeLayout implements View.OnClickListener {

	private Article article;
	private WebView webView;
	private ImageView btnBuyProduct;
	private ProductDialog dialog;
	
	public ArticlePageItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.item_article_page, this);
		init();
	}

	public ArticlePageItem(Context context){
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_article_page, this);
		init();
	}
	
	private void init(){
		webView = (WebView) findViewById(R.id.web_article);
		// The WebView fills this layout, runs JavaScript, and gets a WebChromeClient for
		// browser-style page features.
		webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        
        btnBuyProduct = (ImageView) findViewById(R.id.btn_buy_ticket);
        btnBuyProduct.setOnClickListener(this);
	}

	public WebView getWebView() {
		return webView;
	}

	public Article getArticle() {
		return article;
	}

	public void setArticle(Article article) {
		this.article = article;
		// article must be non-null, because getProductLink is called on it; call setArticle before
		// any tap, since onClick passes the field to ProductDialog.
		btnBuyProduct.setVisibility(article.getProductLink() != null ? VISIBLE : GONE);
	}

	@Override
	public void onClick(View v) {
		// Every tap builds a fresh dialog, and the field keeps only the latest one.
		dialog = new ProductDialog(getContext(), article);
		dialog.show();
	}
}
