/*
 * Main screen after login. It hosts a navigation drawer and swaps a fragment into R.id.container
 * for the class tag the drawer reports. Club settings loaded from preferences at start colour the
 * action bar and feed the club information page. If a user is stored, the device is linked to that
 * user on the server. On each resume, a pending push message saved in preferences is shown.
 * Logging out wipes the preferences except device, session and club keys, and returns to
 * LoginActivity.
 */
package com.synotro.amateurvoetbalapp.activities;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;

import com.google.gson.Gson;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.Device;
import com.synotro.amateurvoetbalapp.api.model.Team;
import com.synotro.amateurvoetbalapp.api.model.User;
import com.synotro.amateurvoetbalapp.api.net.ApiDevice;
import com.synotro.amateurvoetbalapp.fragments.CancelledMatchesListFragment;
import com.synotro.amateurvoetbalapp.fragments.ChatLiveListFragment;
import com.synotro.amateurvoetbalapp.fragments.ClubInformationFragment;
import com.synotro.amateurvoetbalapp.fragments.FacebookListFragment;
import com.synotro.amateurvoetbalapp.fragments.LatestLiveChatReportsFragment;
import com.synotro.amateurvoetbalapp.fragments.NavigationDrawerFragment;
import com.synotro.amateurvoetbalapp.fragments.NewsListFragment;
import com.synotro.amateurvoetbalapp.fragments.ProgramAndResultsFragment;
import com.synotro.amateurvoetbalapp.fragments.StartFragment;
import com.synotro.amateurvoetbalapp.fragments.TeamOverViewFragment;
import com.synotro.amateurvoetbalapp.fragments.TwitterListFragment;
import com.synotro.amateurvoetbalapp.fragments.WebFragment;
import com.synotro.amateurvoetbalapp.utils.ui.ActionbarConfig;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * Shared with the login screens. bindResources loads it, and ownDevice, onResume, the drawer
	 * handler and the push dialog read it.
	 */
	private SharedPreferences mSettings;
	private static final String NEWS_ID = "newsId";
	private NavigationDrawerFragment mNavigationDrawerFragment;
	/**
	 * Null when the stored club settings are missing or cannot be parsed. restoreActionBar checks
	 * for null, but the club information item passes the value on as it is.
	 */
	private ClubSettings mClubSettings;
	/**
	 * Kept so logout can build the intent for LoginActivity.
	 */
	private Context mContext;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_main);

		// As the drawer's callbacks listener, this activity receives selections through the two
		// onNavigationDrawerItemSelected methods.
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);

		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));

		bindResources();
		restoreActionBar();

		// bindResources must run before restoreActionBar, because it loads mSettings and
		// mClubSettings. If the club settings fail to parse, mClubSettings stays null and
		// restoreActionBar leaves the action bar in its default colours.
		ownDevice();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}

	/**
	 * Reads the stored device and user JSON. Only when a user is stored does it set the user uid
	 * on the device and send it to ApiDevice.ownership at the base URL. Without a stored user, no
	 * request is made.
	 */
	private void ownDevice() {
		Device device = new Gson().fromJson(mSettings.getString(
				"com.synotro.amateurvoetbalapp.device", ""), Device.class);

		User user = new Gson().fromJson(mSettings.getString(
				"com.synotro.amateurvoetbalapp.user", ""), User.class);
		if (user != null) {
			device.setUserUid(user.getUid());
			ApiDevice apiDevice = new ApiDevice(getString(R.string.base_url));
			apiDevice.ownership(device);
		}
	}

	private void bindResources() {
		// Loads mSettings, which onResume and the drawer handler read, so it has to run in
		// onCreate.
		mSettings = getSharedPreferences(
				"com.synotro.amateurvoetbalapp.constants",
				MODE_PRIVATE);

		try {

			// An empty stored string makes JSONObject throw; the exception is printed and
			// mClubSettings stays null.
			JSONObject clubSettingsJSONObject = new JSONObject(
					mSettings
							.getString(
									"com.synotro.amateurvoetballapp.club.settings",
									""));
			mClubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty string counts as no message. clearPendingNotification sets it back to empty, so
		// the dialog is not shown again after a button press.
		if (!StringUtils.isEmpty(mSettings.getString(
				"com.synotro.amateurvoetbalapp.push.message", ""))) {
			showPushMessageDialog();
		}
	}

	private void showPushMessageDialog() {

		// FLAG_UPDATE_CURRENT gets or creates a broadcast PendingIntent for an intent aimed at
		// this activity, and cancel() then cancels it at once.
		PendingIntent.getBroadcast(this, 0, new Intent(this, MainActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT).cancel();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(mSettings
				.getString("com.synotro.amateurvoetbalapp.push.message", ""));

		builder.setNegativeButton("Sluiten",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						clearPendingNotification();
					}
				});

		// The Open button is added only when a URL is stored. It opens the URL with ACTION_VIEW,
		// then clears both keys.
		if (!StringUtils
				.isEmpty(mSettings.getString(
						"com.synotro.amateurvoetbalapp.push.message.url",
						""))) {
			builder.setPositiveButton("Openen",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse(mSettings
											.getString(
													"com.synotro.amateurvoetbalapp.push.message.url",
													""))));
							clearPendingNotification();
						}
					});
		}

		AlertDialog dialog = builder.create();

		// Touching outside does not close it. The back key can still cancel it without clearing
		// the keys, and then the message shows again on the next onResume.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	/**
	 * Clears the stored URL and the stored message with two separate commits.
	 */
	private void clearPendingNotification() {
		mSettings.edit()
				.putString("com.synotro.amateurvoetbalapp.push.message.url",
						"").commit();
		mSettings.edit().putString("com.synotro.amateurvoetbalapp.push.message", "")
				.commit();
	}

	@Override
	public void onNavigationDrawerItemSelected(int position, Class tag,
			String param) {
		FragmentManager fragmentManager = getSupportFragmentManager();

		// Position 0 always opens the start fragment, whatever the tag says.
		if (position == 0) {
			Fragment startFragment = StartFragment.newInstance();
			fragmentManager.beginTransaction()
					.replace(R.id.container, startFragment).commit();
		} else if (tag == ClubInformationFragment.class) {
			Fragment clubInformationFragment = ClubInformationFragment
					.newInstance(mClubSettings);
			fragmentManager.beginTransaction()
					.replace(R.id.container, clubInformationFragment).commit();
		} else if (tag == ProgramAndResultsFragment.class) {
			fragmentManager.beginTransaction()
					.replace(R.id.container, new ProgramAndResultsFragment())
					.commit();
		} else if (tag == NewsListFragment.class) {
			Fragment newsFragment = NewsListFragment.newInstance(param);
			fragmentManager.beginTransaction()
					.replace(R.id.container, newsFragment).commit();
		} else if (tag == TeamOverViewFragment.class) {

			User user = new Gson().fromJson(
					mSettings.getString(
							"com.synotro.amateurvoetbalapp.user", ""),
					User.class);
			Team team = new Gson().fromJson(
					mSettings.getString(
							"com.synotro.amateurvoetballapp.my.team", ""),
					Team.class);

			// Example: with a user stored but no team and a null param, the first test fails and
			// the next one shows the choose-team dialog. With no user and a null param, the
			// continue-without-login dialog appears. Any non-null param opens the overview
			// whatever is stored.
			if ((user != null && team != null) || param != null) {
				Fragment teamOverViewFragment = TeamOverViewFragment
						.newInstance(param);
				fragmentManager.beginTransaction()
						.replace(R.id.container, teamOverViewFragment).commit();
			} else if (user != null && team == null) {
				showChooseTeamLoginAlertDialog();
			} else {
				showContinuedWithoutLoginAlertDialog();
			}

		} else if (tag == FacebookListFragment.class) {
			Fragment facebookListFragment = new FacebookListFragment();
			fragmentManager.beginTransaction()
					.replace(R.id.container, facebookListFragment).commit();
		} else if (tag == TwitterListFragment.class) {
			Fragment twitterListFragment = new TwitterListFragment();
			fragmentManager.beginTransaction()
					.replace(R.id.container, twitterListFragment).commit();
		} else if (tag == CancelledMatchesListFragment.class) {
			Fragment cancelledMatchesListFragment = new CancelledMatchesListFragment();
			fragmentManager
					.beginTransaction()
					.replace(R.id.container, cancelledMatchesListFragment)
					.commit();
		} else if (tag == ChatLiveListFragment.class) {
			Fragment chatLiveListFragment = new ChatLiveListFragment();
			fragmentManager
					.beginTransaction()
					.replace(R.id.container, chatLiveListFragment)
					.commit();
		} else if (tag == LatestLiveChatReportsFragment.class) {
			Fragment latestLiveChatReportsFragment = new LatestLiveChatReportsFragment();
			fragmentManager
					.beginTransaction()
					.replace(R.id.container, latestLiveChatReportsFragment)
					.commit();
		} else if (tag == SettingsActivity.class) {
			// Opened for a result. onActivityResult then finishes this activity if Settings
			// returns RESULT_CANCELED.
			Intent settingsIntent = new Intent(MainActivity.this,
					SettingsActivity.class);
			startActivityForResult(settingsIntent, 0);
		}

	}

	@Override
	public void onNavigationDrawerItemSelected(int position, Class tag,
			Bundle bundle) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// This overload handles only WebFragment and passes the drawer's bundle through; every
		// other tag is ignored.
		if (tag == WebFragment.class) {
			fragmentManager
					.beginTransaction()
					.replace(R.id.container, WebFragment.newInstance(bundle))
					.commit();
		}

	}

	public void restoreActionBar() {
		// Without club settings the action bar is left in its default state.
		if (mClubSettings != null)
			ActionbarConfig.navDrawerActionBar(this,
				mClubSettings.getName(), mClubSettings.getPrimaryAppColor(),
				mClubSettings.getSecondaryAppColor());
	}

	@Override
	public void onBackPressed() {
		// Sets RESULT_CANCELED before the default back handling finishes this activity, so
		// whatever started it receives that result.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	/**
	 * Shown when no user is stored. Yes logs out, which leads to LoginActivity; No only closes the
	 * dialog.
	 */
	private void showContinuedWithoutLoginAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);

		builder.setPositiveButton(getString(R.string.global_yes_title),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						logout();
					}
				})

		.setNegativeButton(getString(R.string.global_no_title),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				})

		.setMessage(
				getString(R.string.continued_without_login_error_message))
				.setTitle(
						getString(R.string.continued_without_login_error_title))
				.show();
	}

	/**
	 * Shown when a user is stored but no team has been chosen. The buttons act as in the dialog
	 * above, with Yes logging out.
	 */
	private void showChooseTeamLoginAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);

		builder.setPositiveButton(getString(R.string.global_yes_title),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						logout();
					}
				})

		.setNegativeButton(getString(R.string.global_no_title),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				})

		.setMessage(getString(R.string.navigation_no_team_alert_message))
				.setTitle(getString(R.string.navigation_no_team_alert_title))
				.show();
	}
	
	/**
	 * Wipes the session state of the signed-in user. It keeps what identifies the device and the
	 * club, and then hands over to LoginActivity.
	 */
	private void logout() {
		
		SharedPreferences sharedPreferences = getSharedPreferences(
				"com.synotro.amateurvoetbalapp.constants", MODE_PRIVATE);
		
		// kept aside until the clearing of sharedpreferences below 
		String device = sharedPreferences.getString("com.synotro.amateurvoetbalapp.device", "");
		String googleRegId = sharedPreferences.getString("com.synotro.amateurvoetbalapp.device.regid", "");
		String session = sharedPreferences.getString("com.synotro.amateurvoetbalapp.session", "");
		boolean deviceRegisteredOnServer = sharedPreferences.getBoolean("com.synotro.amateurvoetbalapp.device.registered", false);
		String clubSettings = sharedPreferences.getString("com.synotro.amateurvoetballapp.club.settings", "");
		
		String unique_identifier = sharedPreferences.getString("com.synotro.amateurvoetbalapp.unique_identifier", "");
		String push_token = sharedPreferences.getString("com.synotro.amateurvoetbalapp.push_token", "");
		
		// Keys outside the kept list are lost, including the stored user, the chosen team and any
		// pending push message. A key that was absent before is written back as "" or false.
		sharedPreferences.edit().clear().commit();
		// restore the values that survive a logout
		sharedPreferences.edit().putString("com.synotro.amateurvoetballapp.club.settings", clubSettings).commit();
		sharedPreferences.edit().putString("com.synotro.amateurvoetbalapp.device", device).commit();
		sharedPreferences.edit().putString("com.synotro.amateurvoetbalapp.device.regid", googleRegId).commit();
		sharedPreferences.edit().putString("com.synotro.amateurvoetbalapp.session", session).commit();
		sharedPreferences.edit().putBoolean("com.synotro.amateurvoetbalapp.device.registered", deviceRegisteredOnServer).commit();
		sharedPreferences.edit().putString("com.synotro.amateurvoetbalapp.unique_identifier", unique_identifier).commit();
		sharedPreferences.edit().putString("com.synotro.amateurvoetbalapp.push_token", push_token).commit();

		Intent loginActivityIntent = new Intent(mContext, LoginActivity.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, if LoginActivity is already in the task, the activities
		// above it are removed.
		loginActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(loginActivityIntent);
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// RESULT_CANCELED is also what a child returns when it sets no result, so such a return
		// closes this activity too.
		if (resultCode == RESULT_CANCELED) {
			finish();
		}
	}

}
