/*
 * Shows a full-screen, translucent, title-less dialog with one article's product message. Its buy
 * image opens the article's product link through an ACTION_VIEW intent, and its cancel image
 * closes the dialog.
 */
package com.quamevan.phone.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.base.journal.model.Article;
import com.quamevan.phone.base.R;

public class ProductDialog extends Dialog implements View.OnClickListener {

	private Article article;
	private ImageView btnBuy, btnCancel;
	private TextView productDescription;

	public ProductDialog(Context context, Article article) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		// The content view must be set before the lookups below, since they search it.
		setContentView(R.layout.dialog_product);
		this.article = article;

		productDescription = (TextView) findViewById(R.id.txt_product_description);
		productDescription.setText(article.getProductMessage());

		btnBuy = (ImageView) findViewById(R.id.btn_buy);
		btnBuy.setOnClickListener(this);
		btnCancel = (ImageView) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent browserIntent;
		int id = v.getId();
		// Buying starts the link's activity but leaves the dialog open; only the cancel image
		// dismisses it.
		if (id == R.id.btn_buy) {
			browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(article.getProductLink()));
			getContext().startActivity(browserIntent);
		} else if (id == R.id.btn_cancel) {
			dismiss();
		}
	}

}
