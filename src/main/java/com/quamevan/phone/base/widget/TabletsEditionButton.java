/*
 * Shows one action image for an edition (read, download or buy) and reports clicks on it to an
 * optional listener. setEdition stores the edition and whether it is the classifieds variant,
 * swaps the read and download images to match, then calls check. check picks the single image to
 * show, and refresh hides the other two. Because check reads the edition, it must not run before
 * setEdition has supplied one. hide clears all three images, and the next check or setEdition
 * shows one again.
 */
package com.quamevan.phone.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quamevan.base.journal.model.TabletsEdition;
import com.quamevan.base.journal.utils.LoginManager;
import com.quamevan.phone.base.AppConfiguration;
import com.quamevan.phone.base.R;

import java.util.ArrayList;

public class TabletsEditionButton extends LinearLayout implements
		View.OnClickListener {

	private TabletsEdition edition;
	private ImageView btnBuy, btnRead, btnDownload;
	/**
	 * Holds the three images together so refresh and hide can loop over them.
	 */
	private ArrayList<ImageView> buttons;
	/**
	 * Chooses which downloaded flag check reads and which images setEdition applies.
	 */
	private boolean classifieds = false;
	private OnClickEditionListener onClickEditionListener;

	public TabletsEditionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.tablets_edition_button,
				this);
		init();
	}

	public TabletsEditionButton(Context context) {
		this(context, null);
	}

	private void init() {
		btnBuy = (ImageView) findViewById(R.id.btn_buy);
		btnBuy.setOnClickListener(this);
		btnRead = (ImageView) findViewById(R.id.btn_read);
		btnRead.setOnClickListener(this);
		btnDownload = (ImageView) findViewById(R.id.btn_download);
		btnDownload.setOnClickListener(this);

		buttons = new ArrayList<ImageView>();
		buttons.add(btnBuy);
		buttons.add(btnRead);
		buttons.add(btnDownload);
	}

	/**
	 * A downloaded edition shows the read image even when it is not available. Otherwise,
	 * availability decides between download and buy. With SUBSCRIBERS_ACTIVE false, available
	 * stays true, so buy is never chosen. Example: subscribers active, no login, and an edition
	 * that is neither free, bought nor downloaded gives available false and the buy image.
	 */
	public void check() {
		boolean available = true;
		if (AppConfiguration.SUBSCRIBERS_ACTIVE) {
			available = LoginManager.getInstance().isLogged() || edition.isFree()
					|| edition.isBought();
		}
		ImageView current;
		if (((!classifieds && edition.isDownloaded()) || (classifieds && edition
				.isClassifiedsDownloaded()))) {
			current = btnRead;
		} else {
			if (available) {
				current = btnDownload;
			} else {
				current = btnBuy;
			}
		}
		refresh(current);
	}

	public void hide() {
		for (ImageView view : buttons) {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Exactly one of the three images ends up VISIBLE, matched by reference to current.
	 */
	private void refresh(ImageView current) {
		for (ImageView img : buttons) {
			img.setVisibility(img == current ? View.VISIBLE : View.GONE);
		}
	}

	public TabletsEdition getEdition() {
		return edition;
	}

	public void setEdition(TabletsEdition edition, boolean classifieds) {
		this.edition = edition;
		this.classifieds = classifieds;

		btnDownload
				.setImageResource(classifieds ? R.drawable.btn_download_classifieds
						: R.drawable.btn_download);
		btnRead.setImageResource(classifieds ? R.drawable.btn_read_classifieds
				: R.drawable.btn_read_paper);
		check();
	}

	public OnClickEditionListener getOnClickEditionListener() {
		return onClickEditionListener;
	}

	public void setOnClickEditionListener(
			OnClickEditionListener onClickEditionListener) {
		this.onClickEditionListener = onClickEditionListener;
	}

	/**
	 * Without a listener, clicks are ignored. With one, the stored edition is passed, which is
	 * null if setEdition was never called.
	 */
	@Override
	public void onClick(View v) {
		if (onClickEditionListener != null) {
			int id = v.getId();
			if (id == R.id.btn_buy) {
				onClickEditionListener.onClickBuy(edition);
			} else if (id == R.id.btn_read) {
				onClickEditionListener.onClickRead(edition);
			} else if (id == R.id.btn_download) {
				onClickEditionListener.onClickDownload(edition);
			}
		}
	}

	public interface OnClickEditionListener {
		void onClickBuy(TabletsEdition edition);

		void onClickRead(TabletsEdition edition);

		void onClickDownload(TabletsEdition edition);
	}

}
