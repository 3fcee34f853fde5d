/*
 * Lists the pages of a zipped edition as thumbnail rows with page numbers, reading each thumbnail
 * out of one shared ZipFile on a background task. Rows are recycled through a ViewHolder kept in
 * the row's tag, which also holds the row's current load task so a rebind can cancel it. The
 * selected position is only stored and returned for callers.
 */
package com.quamevan.base.journal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.base.journal.R;
import com.quamevan.base.journal.model.TabletsPage;
import com.quamevan.base.journal.tasks.LoadImageFromZipFile;

import java.util.ArrayList;
import java.util.zip.ZipFile;

public class InternalPaperAdapter extends BaseAdapter {

	private ArrayList<TabletsPage> pages;
	private LayoutInflater inflater;
	/**
	 * Shared by every load task, so it must stay open for as long as the list can bind rows.
	 */
	private ZipFile file;
	private int selectedPosition;
	
	public InternalPaperAdapter(Context context,ArrayList<TabletsPage> pages, ZipFile file) {
		this.pages = pages;
		this.file = file;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public TabletsPage getItem(int position) {
		return pages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the page itself.
		return position;
	}

	@Override
	public View getView(int location, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		
		if(convertView == null){
			// On first use a row is inflated and its holder built once; later binds reuse both
			// through the tag.
			convertView = inflater.inflate(R.layout.item_paper_internal,null);
			
			holder = new ViewHolder();
			holder.image = (ImageView)convertView.findViewById(R.id.img_thumb_impressa);
			holder.text  = (TextView) convertView.findViewById(R.id.txt_thumb_impressa);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.page = pages.get(location);
		holder.text.setText(holder.page.getNumber());
		
		// Each bind needs its own task, since an AsyncTask executes only once. A recycled row's
		// earlier task is cancelled, so only the last bound page's image reaches the ImageView.
		if(holder.task != null){
			holder.task.cancel(false);
		}
		LoadImageFromZipFile task = new LoadImageFromZipFile();
		holder.task = task;
		task.setImageView(holder.image);
		task.setFile(file);
		
		// The page's thumb value is the task's input, and the task reads it from the zip set just
		// above.
		task.execute(holder.page.getThumb());
		
		return convertView;
	}
	
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}
	
	/**
	 * Per-row state; task is the row's latest load and is replaced on each bind.
	 */
	static class ViewHolder{
		TabletsPage page;
		ImageView image;
		TextView text;
		LoadImageFromZipFile task;
	}

}
