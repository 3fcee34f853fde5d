/*
 * Lists zipped edition pages as thumbnails, highlighting the selected row, and decodes each
 * thumbnail itself from the ZipFile at a bounded size. Decoded bitmaps are cached by the page's
 * thumb value in soft references. getView shows a cached bitmap when its reference still holds
 * one. Otherwise it starts an ExtractBitmapTask, whose result fills the cache and, if the row
 * still shows the same page, the row's image.
 */
package com.quamevan.base.journal.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevan.base.journal.R;
import com.quamevan.base.journal.model.TabletsPage;
import com.quamevan.common.utils.UnityConverter;
import com.quamevan.common.utils.ZipUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipFile;

public class PaperThumbAdapter extends BaseAdapter {

	/**
	 * Keyed by thumb value; the collector may clear a soft reference under memory pressure, after
	 * which getView drops the entry and decodes again.
	 */
	private HashMap<String, SoftReference<Bitmap>> bitmaps;
	private ArrayList<TabletsPage> pages;
	private LayoutInflater inflater;
	private int selectedPosition;
	private ZipFile file;
	
	public PaperThumbAdapter(Context context,ArrayList<TabletsPage> pages, ZipFile file) {
		
		this.bitmaps = new HashMap<String, SoftReference<Bitmap>>();
		inflater = LayoutInflater.from(context);
		this.pages = pages;
		this.file = file;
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
		return position;
	}

	@Override
	public View getView(int location, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		
		if(convertView == null){
			
			convertView = inflater.inflate(R.layout.item_paper_internal,null);
			
			holder = new ViewHolder();
			holder.image = (ImageView)convertView.findViewById(R.id.img_thumb_impressa);
			holder.text  = (TextView) convertView.findViewById(R.id.txt_thumb_impressa);
			holder.task = new ExtractBitmapTask();
			holder.container = (LinearLayout)convertView.findViewById(R.id.container_thumb_impressa);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.page = pages.get(location);
		holder.text.setText(holder.page.getNumber());
		
		
		
		// Every bind sets the background either way, because a recycled row may still carry the
		// highlight from its previous position.
		if(selectedPosition == location){
			holder.container.setBackgroundResource(R.drawable.bg_paper_item_on);
		}else{
			holder.container.setBackgroundResource(android.R.color.transparent);
		}

		SoftReference<Bitmap> ref = bitmaps.get(holder.page.getThumb());

		// On a cache hit no task starts, but one started for this row's previous page may still
		// finish; its page check in onPostExecute keeps it from overwriting this image.
		if(ref != null){
			if(ref.get() != null){
				holder.image.setImageBitmap(ref.get());
			}else{
				// The bitmap was collected, so the stale entry is removed before reloading.
				bitmaps.remove(holder.page.getThumb());
				// an AsyncTask can run only once, so a recycled holder needs a fresh one
				holder.task = new ExtractBitmapTask();
				holder.task.execute(holder);
			}
		}else{
			// On a miss the image view is not cleared, so a recycled row shows its previous
			// thumbnail until this task finishes.
			holder.task = new ExtractBitmapTask();
			holder.task.execute(holder);
		}
			
		return convertView;
	}
	
	
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}
	
	private class ExtractBitmapTask extends AsyncTask<PaperThumbAdapter.ViewHolder, Integer, Bitmap>{

		private ViewHolder holder;
		private TabletsPage page;
		
		@Override
		protected Bitmap doInBackground(ViewHolder... params) {
			// Kept so onPostExecute, on the UI thread, knows which row to fill. The page is kept
			// too, since a recycled row's holder moves on to another page.
			holder = params[0];
			page = holder.page;
			
			// Runs off the UI thread against the adapter's single ZipFile, which every task
			// shares.
			return ZipUtils.getImage(file, page.getThumb(), UnityConverter.toRoundDp(100), UnityConverter.toRoundDp(80));
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result is not cached, so the next bind tries again and the row keeps whatever
			// image it had. A row now showing another page keeps that page's image.
			if(result != null){
				bitmaps.put(page.getThumb(), new SoftReference<Bitmap>(result));
				// A reference comparison works because holder.page and page both come from the
				// same pages list.
				if(holder.page == page){
					holder.image.setImageBitmap(result);
				}
			}
			super.onPostExecute(result);
		}
		
	}

	/**
	 * container is the layout that carries the selection background.
	 */
	private static class ViewHolder{
		TabletsPage page;
		ImageView image;
		TextView text;
		LinearLayout container;
		ExtractBitmapTask task;
	}
}
