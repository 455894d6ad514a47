/*
 * Pairs each label in a string array with the icon at the same index in a Drawable array, and
 * shows both in a row_stat_list row. The two views are cached in a ViewHolder so recycled rows are
 * only rebound.
 */
package com.synotro.amateurvoetbalapp.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synotro.amateurvoetbalapp.R;

public class StatListAdapter extends ArrayAdapter<String> {

	private String[] mItems;
	private Drawable[] mIcons;
	private Context mContext;

	private LayoutInflater mLayoutInflater;
	private ViewHolder mHolder;

	static class ViewHolder {

		TextView text;
		ImageView icon;

	}

	/**
	 * icons must be at least as long as objects; otherwise getView throws
	 * ArrayIndexOutOfBoundsException for positions past the end of icons.
	 */
	public StatListAdapter(Context context, String[] objects, Drawable[] icons) {
		super(context, 0, objects);
		mItems = objects;
		mIcons = icons;
		mContext = context;

		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int pPosition, View pConvertView, ViewGroup parent) {

		// We only inflate the view if it is null; if it's already been inflated
		// we can reuse and reset it
		if (pConvertView == null) {

			mHolder = new ViewHolder();

			pConvertView = mLayoutInflater.inflate(R.layout.row_stat_list,
					parent, false);

			mHolder.text = (TextView) pConvertView
					.findViewById(R.id.row_stat_list_text);
			mHolder.icon = (ImageView) pConvertView
					.findViewById(R.id.row_stat_list_icon);

			pConvertView.setTag(mHolder); // set the current holder so it could
											// be reused
		} else {
			mHolder = (ViewHolder) pConvertView.getTag();
		}

		mHolder.text.setText(mItems[pPosition]);
		mHolder.icon.setImageDrawable(mIcons[pPosition]);
		// The label is stored under the R.string.args key, so the row's string can be read back
		// from the view without using the holder tag.
		pConvertView.setTag(R.string.args, mItems[pPosition]);

		return pConvertView;
	}

}
