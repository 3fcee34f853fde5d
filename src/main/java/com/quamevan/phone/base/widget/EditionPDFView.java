package com.quamevan.phone.base.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevan.base.journal.model.TabletsEdition;
import com.quamevan.base.journal.widget.WebImageView;
import com.quamevan.phone.base.R;

/**
 * Tile for one TabletsEdition showing its cover thumbnail and date, with delete, classifieds and
 * buy buttons.
 */
public class EditionPDFView extends LinearLayout implements View.OnClickListener {

	private TextView txtDate;
	private WebImageView editionCover;

	private TabletsEdition edition;
	private ImageView btnClassifieds;
	
	private ImageView btnBuy;
	private ImageView btnDelete;


	public EditionPDFView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_pdf, this);
		initWidgets();
	}

	private void initWidgets() {
		btnDelete = (ImageView) findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(this);
		
		btnClassifieds = (ImageView) findViewById(R.id.btn_classifieds);
		btnClassifieds.setOnClickListener(this);

		btnBuy = (ImageView) findViewById(R.id.btn_buy);
		btnBuy.setOnClickListener(this);


		editionCover = (WebImageView) findViewById(R.id.img_edition_cover);
		// The cover is drawn without rounded corners and without top cropping.
		editionCover.setRoundCorners(false);
		editionCover.setCropOnTop(false);
	}
	

	private void update() {
		editionCover.load(edition.getCoverThumb());
		txtDate.setText(edition.getDate());
	}

	public TabletsEdition getEdition() {
		return edition;
	}

	public void setEdition(TabletsEdition edition) {
		// This is a reference comparison, so passing the same instance again does not reload. A
		// null edition is stored but update is skipped, so the previous cover and date stay.
		if (edition != this.edition) {
			this.edition = edition;
			if (edition != null) {
				update();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

}
