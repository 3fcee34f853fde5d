/*
 * Supplies one EditionPDFView per TabletsEdition, creating the view in code instead of inflating a
 * layout and handing it the edition to display; ids are positions.
 */
package com.quamevan.phone.base.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quamevan.base.journal.model.TabletsEdition;
import com.quamevan.phone.base.widget.EditionPDFView;

import java.util.ArrayList;

public class PaperTabletsAdapter extends BaseAdapter {

	public static final String TAG = "PaperTabletsAdapter";

	private ArrayList<TabletsEdition> editions;
	private Context context;

	public PaperTabletsAdapter(Context context, ArrayList<TabletsEdition> editions) {
		this.editions = editions;
		this.context = context;
	}

	@Override
	public int getCount() {
		return editions.size();
	}

	@Override
	public TabletsEdition getItem(int position) {
		return editions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled view is one this adapter created, so it is cast back and rebound with the new
		// edition instead of being recreated.
		if (view == null) {
			view = new EditionPDFView(context);
		}

		((EditionPDFView) view).setEdition(getItem(position));

		return view;
	}

	public ArrayList<TabletsEdition> getEditions() {
		return editions;
	}

	/**
	 * This replaces the editions list. It does not notify the list view.
	 */
	public void setEditions(ArrayList<TabletsEdition> editions) {
		this.editions = editions;
	}

}
