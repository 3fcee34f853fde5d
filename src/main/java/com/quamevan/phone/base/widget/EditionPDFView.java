/*
 * Displays one printed edition as a list row: its cover thumbnail and date, with buttons to delete
 * the downloaded copy, open its classifieds, or buy it. setEdition binds the edition and refreshes
 * the cover and date, and all three button handlers read that field. Deleting removes the database
 * record, the cached resources and both files, then drops the edition from the parent adapter's
 * list so the row disappears. This needs the view to sit directly inside an AdapterView whose
 * adapter is a PaperTabletsAdapter.
 */
package com.quamevan.phone.base.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevan.base.journal.NewPaperViewerActivity;
import com.quamevan.base.journal.db.DownloadedDatabase;
import com.quamevan.base.journal.model.TabletsEdition;
import com.quamevan.base.journal.utils.ResourcesManager;
import com.quamevan.base.journal.widget.WebImageView;
import com.quamevan.common.billing.BillingManager;
import com.quamevan.common.utils.FileManager;
import com.quamevan.common.utils.IabHelper;
import com.quamevan.common.utils.IabResult;
import com.quamevan.common.utils.Purchase;
import com.quamevan.phone.base.R;
import com.quamevan.phone.base.adapters.PaperTabletsAdapter;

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


		txtDate = (TextView) findViewById(R.id.txt_date);
		editionCover = (WebImageView) findViewById(R.id.img_edition_cover);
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
		// Comparison is by reference, so passing the same object skips reloading the cover.
		// Passing null stores it but refreshes nothing, so the old cover and date stay on screen.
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
		case R.id.btn_delete:
			// Deletion runs only after "Sim"; "Não" has a null listener, so it just closes the
			// prompt.
			new AlertDialog.Builder(getContext()).setMessage(R.string.impressa_dialogo_apagar)
					.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DownloadedDatabase db = new DownloadedDatabase(getContext());
							db.deleteEdition(edition);
							// The database is opened for this one delete and closed right away.
							db.close();
							ResourcesManager.removeEditionCache(edition);
							FileManager.getInstance().deleteFile(getContext(), edition.getFileName(), false);
							FileManager.getInstance().deleteFile(getContext(), edition.getClassifiedsFileName(), false);
							// The parent must be an AdapterView whose adapter is a
							// PaperTabletsAdapter, or these casts throw.
							PaperTabletsAdapter adapter = (PaperTabletsAdapter) ((AdapterView<?>) getParent()).getAdapter();
							// Removing from the adapter's own list and then notifying makes the
							// list redraw without this row.
							adapter.getEditions().remove(edition);
							adapter.notifyDataSetChanged();
						}
					}).setNegativeButton("Não", null).show();
			break;
		case R.id.btn_classifieds:
			// The viewer receives the classifieds file name under "fileName" and the edition's
			// analytics date under "gaDate".
			getContext().startActivity(new Intent(getContext(), NewPaperViewerActivity.class)
					.putExtra("fileName", edition.getClassifiedsFileName()).putExtra("gaDate", edition.getGADate()));
			break;
		case R.id.btn_buy:
			// The context must be an Activity for the purchase flow. Only a successful result
			// marks the edition bought, and nothing here redraws the view afterwards.
			BillingManager.getInstance().purchase((Activity) getContext(), edition, new IabHelper.OnIabPurchaseFinishedListener() {
				@Override
				public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
					if (result.isSuccess()) edition.setBought(true);
				}
			});
			break;
		}
	}

}
