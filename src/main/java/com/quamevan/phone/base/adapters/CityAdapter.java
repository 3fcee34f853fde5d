/*
 * Lists entries of a string-array resource written as "name|id", returning the text before the
 * first "|" as the item and the number after it as the id.
 */
package com.quamevan.phone.base.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

public class CityAdapter extends ArrayAdapter<String> {

	private String[] items;

	public CityAdapter(Context context, int resource, int arrayResource) {
		super(context, resource);
		items = getContext().getResources().getStringArray(arrayResource);
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public String getItem(int position) {
		String value = items[position];
		return value.substring(0, value.indexOf("|"));
	}

	@Override
	public long getItemId(int position) {
		String value = items[position];
		String val = value.substring(value.indexOf("|") + 1);
		// Text after the first "|" that does not parse as a long, such as in "a|x", gives id 0.
		Long retorno = 0l;
		try {
			retorno = Long.parseLong(val);
		} catch (Exception e) {
			// invalid id falls back to 0
		}
		return retorno;
	}

}
