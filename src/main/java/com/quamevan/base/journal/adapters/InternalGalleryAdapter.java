package com.quamevan.base.journal.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quamevan.base.journal.R;
import com.quamevan.base.journal.model.Photo;
import com.quamevan.common.tasks.LoadImageFromUrl;

import java.util.ArrayList;

/**
 * Thumbnail strip of a photo gallery, used by both HorizontalScroller and android.widget.Gallery.
 * Thumbs are downloaded from their URLs.
 */
public class InternalGalleryAdapter extends BaseAdapter {

	private ArrayList<Photo> photos;
	private LayoutInflater inflater;
	private Resources resources;
	/**
	 * -1 until set, so no row is highlighted by position. HorizontalScroller never sets it and
	 * relies on the selected state alone.
	 */
	private int selectedPosition = -1;
	
	public InternalGalleryAdapter(Context context, ArrayList<Photo> photos) {
		this.photos = photos;
		this.resources = context.getResources();
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Photo getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int location, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_gallery_internal,null);
			
			holder = new ViewHolder();
			holder.image = (ImageView)convertView.findViewById(R.id.img_gallery_thumb_interna);
			holder.container = (LinearLayout)convertView.findViewById(R.id.container_thumb_galeria_interna);
			
			// The holder rides on the row's tag so recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both widgets mark their current child with setSelected, which the state list shows
		// without a rebind. The position highlight covers rows rebound after setSelectedPosition
		// and notifyDataSetChanged.
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_selected },
				resources.getDrawable(R.drawable.bg_gallery_item_active));
		background.addState(StateSet.WILD_CARD, resources.getDrawable(selectedPosition == location
				? R.drawable.bg_gallery_item_active : R.drawable.bg_gallery_item_inactive));
		holder.container.setBackgroundDrawable(background);
		
		// The Gallery rebinds every visible row on each notifyDataSetChanged, so a row that already
		// holds this thumb keeps it instead of downloading it again. A recycled row cancels the
		// load of its previous thumb, so that late result cannot replace the new one, and a photo
		// without a thumb ("") leaves the row empty.
		String thumb = photos.get(location).getThumb();
		if(!thumb.equals(holder.thumb)){
			if(holder.task != null){
				holder.task.cancel(true);
				holder.task = null;
			}
			holder.image.setImageDrawable(null);
			holder.thumb = thumb;
			
			if(thumb.length() > 0){
				// Each load needs its own task, since an AsyncTask executes only once.
				holder.task = new LoadImageFromUrl();
				holder.task.setImageView(holder.image);
				holder.task.execute(thumb);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Rows pick up the new highlight only when they are rebound.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
	
	static class ViewHolder{
		String thumb;
		ImageView image;
		LinearLayout container;
		LoadImageFromUrl task;
	}

}
