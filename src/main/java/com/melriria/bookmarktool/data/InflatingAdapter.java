/*
 * Splits BaseAdapter's getView into making a row and binding data to it, and holds the activity's
 * LayoutInflater for subclasses. Subclasses still supply getCount, getItem and getItemId.
 */
package com.melriria.bookmarktool.data;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter whose rows are made by createView when the list offers none to reuse, and then filled by
 * bindView with the row's item.
 */
public abstract class InflatingAdapter extends BaseAdapter {
	private final LayoutInflater inflater;

	public InflatingAdapter(Activity activity) {
		inflater = activity.getLayoutInflater();
	}

	public abstract View createView(LayoutInflater inflater, int i, ViewGroup parent);

	public abstract void bindView(Object o, int i, View view);

	@Override
	public View getView(int i, View view, ViewGroup parent) {
		// A recycled row skips createView, so bindView must reset everything the previous item set
		// on it.
		if (view == null) {
			view = createView(inflater, i, parent);
		}
		bindView(getItem(i), i, view);
		return view;
	}
}
