/*
 * Applies app colours and titles to an Activity's platform ActionBar. Two setup methods colour the
 * bar background from a colour string, then restyle the framework's own title TextView, found
 * through its system resource id, with a text colour and a bold face. A third method only replaces
 * the title text. Colour strings go through Color.parseColor, which throws
 * IllegalArgumentException on a value it cannot parse.
 */
package com.synotro.amateurvoetbalapp.utils.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.widget.TextView;

public class ActionbarConfig {

	public static void AvaActionBar(Activity context, String bgColor, String textColor, String title, boolean showBackButton) {
		ActionBar actionBar = context.getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(showBackButton);
		// The title is parsed as HTML, so inline markup such as <b> is rendered rather than shown
		// as literal text.
		actionBar.setTitle(Html.fromHtml(title));
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(bgColor)));

		// Style the platform's own action bar title view
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		// getIdentifier returns 0 when the system has no such id, and then the text restyling is
		// skipped.
		if (titleId > 0) {
			TextView textView = (TextView) context.findViewById(titleId);
			if (textView != null) {
				textView.setTextColor(Color.parseColor(textColor));
				textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			}
		}
	}

	public static void navDrawerActionBar(Activity context, String title, String bgColor, String textColor) {
		ActionBar actionBar = context.getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(bgColor)));

		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		if(titleId > 0) {
			TextView textView = (TextView) context.findViewById(titleId);
			if(textView != null) {
				textView.setTextColor(Color.parseColor(textColor));
				textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			}
		}
	}

	public static void navDrawerBarSetTitle(Activity context, String title) {
		ActionBar actionBar = context.getActionBar();
		 // Sets the text exactly as given, without the HTML parsing that AvaActionBar applies.
		 actionBar.setTitle(title);
	}
}
