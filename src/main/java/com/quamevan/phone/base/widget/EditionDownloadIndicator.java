/*
 * Shows download progress as a percentage, a downloaded size and a total size, with a cancel
 * button that asks for confirmation. Callers push state through setPercentage, setCurrentBytes and
 * setTotalBytes; each stores its value and updates only its own view, and the percentage is never
 * derived from the byte counts. Confirming cancel forwards the alert dialog to the caller's
 * OnCancelListener and does nothing if none is set. Sizes are printed with one decimal digit and a
 * comma separator.
 */
package com.quamevan.phone.base.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevan.common.interfaces.DownloadIndicator;
import com.quamevan.phone.base.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class EditionDownloadIndicator extends FrameLayout implements DownloadIndicator {

	/**
	 * Used twice in setCurrentBytes: bytes to KB, then KB to MB.
	 */
	private static final int BYTE_SIZE = 1024;
	private static final int MB_SIZE = 1024 * 1024;

	private int percentage;
	private int totalBytes;
	private int currentBytes;

	private TextView percent;
	private TextView total;
	private TextView bytes;
	private ProgressBar progress;
	private ImageView btnCancel;

	/**
	 * One fractional digit; with the comma set in init, 1.5 prints as "1,5".
	 */
	private DecimalFormat formatter = new DecimalFormat("0.0");
	private DecimalFormatSymbols symbols = new DecimalFormatSymbols();

	private DialogInterface.OnCancelListener onCancelListener;

	public EditionDownloadIndicator(Context context) {
		super(context);
		init();
	}

	public EditionDownloadIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Only the percentage is zeroed; the byte texts keep their last values until the setters are
	 * called again.
	 */
	public void reset() {
		setPercentage(0);
	}

	private OnClickListener onClickCancel = new OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle("Cancelar download");
			builder.setMessage(getResources().getString(R.string.impressa_dialogo_cancelar));
			builder.setPositiveButton("Sim", onClickCancelDialog);
			builder.setNegativeButton("Não", onClickCancelDialog);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	};
	/**
	 * Both alert buttons land here, but only the positive one triggers the cancel callback.
	 */
	private DialogInterface.OnClickListener onClickCancelDialog = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				if (onCancelListener != null) {
					onCancelListener.onCancel(dialog);
				}
			}
		}
	};

	private void init() {
		// The comma must be installed before any size is formatted.
		symbols.setDecimalSeparator(",".charAt(0));
		formatter.setDecimalFormatSymbols(symbols);

		// Inflation must precede the findViewById calls below, which would otherwise return null.
		LayoutInflater.from(getContext()).inflate(R.layout.download_view, this);

		percent = (TextView) findViewById(R.id.txt_porcentagem_download);
		total = (TextView) findViewById(R.id.txt_total_download);
		bytes = (TextView) findViewById(R.id.txt_bytes_download);

		progress = (ProgressBar) findViewById(R.id.info_download);

		btnCancel = (ImageView) findViewById(R.id.btn_cancelar_download);
		btnCancel.setOnClickListener(onClickCancel);
	}

	private void refresh() {
		// For 42 this shows "42%" and sets the bar to 42; the bar's maximum comes from the layout,
		// not from here.
		percent.setText(percentage + "%");
		progress.setProgress(percentage);
	}

	public int getPercentage() {
		return percentage;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
		refresh();
	}

	public DialogInterface.OnCancelListener getOnCancelListener() {
		return onCancelListener;
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		this.onCancelListener = onCancelListener;
	}

	public int getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(int totalBytes) {
		this.totalBytes = totalBytes;
		// Example: 3,145,728 bytes / 1,048,576 = 3.0, shown as "de 3,0MB".
		float size = totalBytes / (float) MB_SIZE;
		total.setText("de " + formatter.format(size) + "MB");
	}

	public int getCurrentBytes() {
		return currentBytes;
	}

	public void setCurrentBytes(int currentBytes) {
		this.currentBytes = currentBytes;
		// Integer division drops partial KB, so 1,500 bytes gives 1. Example: 524,288 bytes is 512
		// KB, or 0.5 MB, which is under 1, so "512KB" is shown; 1,572,864 bytes is 1,536 KB, or
		// 1.5 MB, shown as "1,5MB".
		int kb = currentBytes / BYTE_SIZE;
		float mb = kb / (float) BYTE_SIZE;
		bytes.setText(mb < 1 ? kb + "KB" : formatter.format(mb) + "MB");
	}
}
