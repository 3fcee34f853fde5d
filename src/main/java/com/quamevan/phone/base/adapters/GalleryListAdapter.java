package com.quamevan.phone.base.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevan.base.journal.model.PhotoGallery;
import com.quamevan.base.journal.widget.WebImageView;
import com.quamevan.phone.base.R;

import java.util.ArrayList;

/**
 * Lists photo galleries, with a thumbnail, title and publication date for each row. The row id is
 * the gallery id, which the gallery screens hand to the viewer as "galleryId".
 */
public class GalleryListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<PhotoGallery> galleries;
	/**
	 * R.string.galeria_publicacao, read once. Its first %s is the date and its second the photo
	 * credit, which a gallery does not have.
	 */
	private String publishedFormat;

	public GalleryListAdapter(Context context, ArrayList<PhotoGallery> galleries) {
		this.inflater = LayoutInflater.from(context);
		this.galleries = galleries;
		this.publishedFormat = context.getString(R.string.galeria_publicacao);
	}

	@Override
	public int getCount() {
		return galleries.size();
	}

	@Override
	public PhotoGallery getItem(int position) {
		return galleries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return galleries.get(position).getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row carries the holder that the inflate branch stored in its tag.
		if (view != null) {
			holder = (ViewHolder) view.getTag();
		} else {
			view = inflater.inflate(R.layout.item_gallery_list, null);
			holder = new ViewHolder();
			holder.thumb = (WebImageView) view.findViewById(R.id.img_thumb);
			holder.title = (TextView) view.findViewById(R.id.txt_title);
			holder.published = (TextView) view.findViewById(R.id.txt_published);
			view.setTag(holder);
		}

		PhotoGallery gallery = galleries.get(position);
		holder.title.setText(gallery.getTitle());
		// A missing or empty date is shown as " - ", as in the gallery viewers.
		String date = gallery.getDate();
		holder.published.setText(String.format(publishedFormat,
				(date != null && date.length() > 0) ? date : " - ", ""));
		// load ignores a null URL and would leave a recycled row with the previous gallery's
		// thumb, so a gallery without one hides the view. A row hidden that way, or by a failed
		// load, is shown again for a thumb.
		if (gallery.getThumb() == null || gallery.getThumb().length() == 0) {
			holder.thumb.setVisibility(View.GONE);
		} else {
			holder.thumb.setVisibility(View.VISIBLE);
			holder.thumb.load(gallery.getThumb());
		}
		return view;
	}

	private static class ViewHolder {
		WebImageView thumb;
		TextView title;
		TextView published;
	}

}
