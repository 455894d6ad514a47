/*
 * Binds twitter4j Status items to list rows that show a formatted date, the author's name and
 * handle, the tweet text and the author's profile image. getView inflates a row only when no
 * recycled row is given, and caches its four views in a ViewHolder stored in the default tag. It
 * then fills every view from the Status at that position and stores the Status itself under a
 * keyed tag.
 */
package com.synotro.amateurvoetbalapp.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.synotro.amateurvoetbalapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import twitter4j.Status;

/**
 * Shows Twitter entries in a list view
 * 
 */
public class TwitterListAdapter extends ArrayAdapter<Status>{

	
	private Context mContext;
	private List<Status> mItems;
	private LayoutInflater mInflater;
	private ViewHolder mHolder;
	
	public TwitterListAdapter(Context context, List<Status> items) {
		super(context, 0,items);
		
		mItems = items;
		mContext = context;
		
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		
		if(row == null) {
			mHolder = new ViewHolder();
			row = mInflater.inflate(R.layout.row_twitter, parent, false);
			mHolder.date        = (TextView)row.findViewById(R.id.row_twitter_textview_date);
			mHolder.message     = (TextView)row.findViewById(R.id.row_twitter_textview_content);
			mHolder.userName    = (TextView)row.findViewById(R.id.row_twitter_textview_username);
			mHolder.userImage   = (ImageView)row.findViewById(R.id.row_twitter_imageview_user);
			row.setTag(mHolder);
		} else {
			mHolder = (ViewHolder)row.getTag();
		}
		Status item = mItems.get(position);

		// The creation Date is printed with toString and parsed back with this English-locale
		// pattern, then reformatted as day, full month name, year and 24-hour time. If parsing
		// fails, the stack trace is printed and the date view is not updated.
		String twitterDateFormat = "EEE MMM dd HH:mm:ss zzzz yyyy";
		SimpleDateFormat formatter = new SimpleDateFormat(twitterDateFormat, Locale.ENGLISH);
		try
		{
			Date date = formatter.parse(item.getCreatedAt().toString());
			mHolder.date.setText(DateFormat.format("dd MMMM yyyy HH:mm", date));
		} 
		catch (ParseException e) 	{ e.printStackTrace();}
			
		// Shows the name followed by the handle, e.g. "Club News (@clubnews)".
		mHolder.userName.setText(item.getUser().getName()+" (@"+item.getUser().getScreenName()+")");
		mHolder.message.setText(item.getText());
		
		// Loads the image found at the profile image URL into the row's image view.
		UrlImageViewHelper.setUrlDrawable(mHolder.userImage, item.getUser().getProfileImageURL());
		
		//set status to the tag
		row.setTag(R.string.args,item);
		
		return row;
	}
	
	static class ViewHolder {
		TextView date,userName,message;
		ImageView userImage;
	}
	
}
