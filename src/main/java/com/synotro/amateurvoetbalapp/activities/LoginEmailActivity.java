/*
 * Lets a user sign in with an existing e-mail address, or create an account from an e-mail address
 * and an optional nickname, using the session token stored in shared preferences. attemptLogin
 * checks the form and then calls either signInUser or registerUser. Both send the User built by
 * getUserFromForm. A 403 reply sends the request through refreshSession, and through
 * registerDevice when the server no longer knows the session. Either path then repeats the same
 * action with the new session held in mSession. One lazily created progress dialog covers the
 * requests; error replies and onStop hide it.
 */
package com.synotro.amateurvoetbalapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.Device;
import com.synotro.amateurvoetbalapp.api.model.Session;
import com.synotro.amateurvoetbalapp.api.model.Team;
import com.synotro.amateurvoetbalapp.api.model.User;
import com.synotro.amateurvoetbalapp.net.dao.AppUserDAO;
import com.synotro.amateurvoetbalapp.net.dao.DeviceDAO;
import com.synotro.amateurvoetbalapp.net.dao.SessionDAO;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;
import com.synotro.amateurvoetbalapp.utils.ui.ActionbarConfig;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Screen where the user signs in with an existing e-mail address or registers a new one; both
 * paths end by opening TeamSetupActivity and finishing with RESULT_CANCELED.
 */
public class LoginEmailActivity extends Activity {
	private SharedPreferences mSettings;
	private EditText mNickNameView;
	private View mLoginFormView;
	private View mProgressView;
	private AutoCompleteTextView mEmailView;
	/**
	 * Its token goes into every User sent to the server. refreshSession and registerDevice replace
	 * it in memory when they obtain a new session.
	 */
	private Session mSession;
	/**
	 * Created on first use by showProgress and reused for every later request on this screen.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_email_acitivty);

		mEmailView = (AutoCompleteTextView) findViewById(R.id.email);
		mNickNameView = (EditText) findViewById(R.id.nickname);
		
		// The button with id email_sign_in_button starts a registration (login is false). The
		// button set up below signs in.
		Button registerButton = (Button) findViewById(R.id.email_sign_in_button);
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {				
				attemptLogin(false);				
			}
		});
		
		final Button signInButton = (Button) findViewById(R.id.activity_login_email_button_sign_in);
		signInButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				attemptLogin(true);				
			}
		});

		mLoginFormView = findViewById(R.id.login_form);
		mProgressView = findViewById(R.id.login_progress);
		
		// Same preferences file that MainActivity reads; it holds the session, user, club settings
		// and device keys.
		mSettings = getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Activity.MODE_PRIVATE);
		String sessionJSONString = mSettings.getString("com.synotro.amateurvoetbalapp.session", "");
		// Gson returns null for an empty string, so mSession stays null when no session has been
		// stored.
		mSession = new Gson().fromJson(sessionJSONString, Session.class);
		
		try {
			// With no stored club settings, the empty string makes JSONObject throw a
			// JSONException, caught below. The action bar and buttons then keep their default
			// look.
			JSONObject clubSettingsJSONObject = new JSONObject(mSettings.getString("com.synotro.amateurvoetballapp.club.settings", ""));
			ClubSettings clubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
			
			// Actionbar en knoppen krijgen de kleuren van de club.
			ActionbarConfig.AvaActionBar(this,
					clubSettings.getPrimaryAppColor(),
					clubSettings.getSecondaryAppColor(),
					"Sign in", true);
			// The two buttons use the club colours in opposite roles: register gets the primary
			// background with secondary text, and sign-in gets the reverse.
			registerButton.setBackgroundColor(Color.parseColor(clubSettings.getPrimaryAppColor()));
			registerButton.setTextColor(Color.parseColor(clubSettings.getSecondaryAppColor()));
			
			signInButton.setBackgroundColor(Color.parseColor(clubSettings.getSecondaryAppColor()));
			signInButton.setTextColor(Color.parseColor(clubSettings.getPrimaryAppColor()));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks up the account by the form's e-mail address under the public API key. On 200 it saves
	 * the user and moves on to team setup. On 403 it refreshes the session and comes back here. On
	 * 404 it reports that the address is unknown.
	 */
	private void signInUser() {
		showProgress(true, getString(R.string.global_login_title));
		AppUserDAO appUserDAO = new AppUserDAO(this);
		appUserDAO.getAppUserByEmailAddress(getString(R.string.public_api_key), getUserFromForm(), new ResponseHandler<User>() {
			@Override
			public void responseReceived(User item, int code) {
				super.responseReceived(item, code);
				switch (code) {
				case HttpURLConnection.HTTP_OK:
					// The saved user JSON is what MainActivity later checks before it allows the
					// team overview.
					mSettings.edit().putString("com.synotro.amateurvoetbalapp.user", new Gson().toJson(item, User.class)).commit();					
					Intent intent = new Intent(LoginEmailActivity.this, TeamSetupActivity.class);
					startActivityForResult(intent, 0);
					// Sets RESULT_CANCELED and finishes right after opening team setup, so this
					// screen is not left in the back stack.
					setResult(RESULT_CANCELED);
					finish();
					break;
				case HttpURLConnection.HTTP_FORBIDDEN:
					// The session token was refused; refreshSession(false) gets a new one and then
					// calls signInUser again.
					refreshSession(false);					
					break;
				case HttpURLConnection.HTTP_NOT_FOUND:
					showProgress(false,null);
					showDialog(getString(R.string.activity_loginemail_dialog_incorect_combo_text));				
					break;
				}				
			}			
		});
	}
	
	/**
	 * The nickname may be empty; the token always comes from the current mSession, so it changes
	 * after a refresh.
	 */
	private User getUserFromForm() {
		User user = new User();
		user.setEmailAddress(mEmailView.getText().toString());
		user.setNickName(mNickNameView.getText().toString());
		user.setToken(mSession.getToken());
		return user;
	}

	/**
	 * Creates the account from the form. 200 saves the returned user and opens team setup like
	 * sign-in does. 403 refreshes the session and retries registration. 409 tells the user the
	 * address is already taken.
	 */
	private void registerUser() {	
		showProgress(true, getString(R.string.global_login_title));
		User user = getUserFromForm();
		AppUserDAO appUserDAO = new AppUserDAO(this);
		appUserDAO.createAppUser(getString(R.string.public_api_key), user, new ResponseHandler<User>() {
			@Override
			public void responseReceived(User item, int code) {
				super.responseReceived(item, code);
				Log.d(getClass().getName(), "received code:"+code);
				switch (code) {
				case HttpURLConnection.HTTP_OK:				
					mSettings.edit().putString("com.synotro.amateurvoetbalapp.user", new Gson().toJson(item, User.class)).commit();					
					Intent intent = new Intent(LoginEmailActivity.this, TeamSetupActivity.class);
					startActivity(intent);
					Log.d("", "User stored.");
					setResult(RESULT_CANCELED);
					finish();
					break;
				case HttpURLConnection.HTTP_FORBIDDEN:					
					refreshSession(true);
					break;
				case HttpURLConnection.HTTP_CONFLICT:
					showProgress(false,null);
					showDialog(getString(R.string.activity_loginemail_dialog_already_in_user));				
					break;
				}				
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Hides any progress dialog when the screen stops; showProgress creates an unshown dialog
		// first if none exists yet.
		showProgress(false, null);
	}
	
	/**
	 * The register flag records which action to repeat. 200 stores the new session and retries.
	 * 404 registers the device again, passing the flag on. Any other code is only logged.
	 */
	private void refreshSession(final boolean register) {
		SessionDAO sessionDAO = new SessionDAO(this);
		sessionDAO.refreshSession(mSession, new ResponseHandler<Session>() {
			@Override
			public void responseReceived(Session item, int code) {
				super.responseReceived(item, code);
				if (code == HttpURLConnection.HTTP_OK) {
					Log.d(getClass().getName(),"Session refreshed.");
					mSession = item;
					if (register) {
						registerUser();
					} else {
						signInUser();
					}
				} else if (code == HttpURLConnection.HTTP_NOT_FOUND) {
					Log.d(getClass().getName(),"Session not found. Re-registering device.");					
					registerDevice(register);
				} else {
					Log.d(getClass().getName(),"Session refresh failed.");
				}
			}
		});
	}

	/**
	 * Registers the device again to get a fresh session. The Device carries the stored push token,
	 * the stored unique identifier and, if a team was chosen, that team's uid, with push turned
	 * on.
	 */
	private void registerDevice(final boolean register) {
		Device device = new Device();
		// token voor het versturen van push-berichten
		device.setToken(mSettings.getString("com.synotro.amateurvoetbalapp.push_token", ""));
		device.setUniqueIdentifier(mSettings.getString("com.synotro.amateurvoetbalapp.unique_identifier", ""));
		
		String myTeamJSONString = mSettings.getString("com.synotro.amateurvoetballapp.my.team", "");
		// mogelijk heeft de gebruiker een team gekozen, mogelijk ook nog niet. 
		if (!StringUtils.isEmpty(myTeamJSONString)) {
			Team myTeam = new Gson().fromJson(myTeamJSONString, Team.class);
			if (myTeam != null) {
				device.setTeamUid(myTeam.getUid());	
			}
		}
		device.setPushEnabled(true);
		
		DeviceDAO deviceDAO = new DeviceDAO(this);
		deviceDAO.createDevice(device, new ResponseHandler<Session>() {
			@Override
			public void responseReceived(Session item, int code) {
				super.responseReceived(item, code);
				// The action is retried only when the reply is 200 and carries a session;
				// otherwise the failure is only logged.
				if (item != null && code == HttpURLConnection.HTTP_OK) {					
					mSession = item;
					if (register) {
						registerUser();
					} else {
						signInUser();
					}
				}
				else {
					Log.d(getClass().getName(),"Device registration failed.");
				}
			}
		});	
	}
	
	/**
	 * Error dialog whose single Ok button only closes it.
	 */
	private void showDialog(String message) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);		
		dialogBuilder.setNegativeButton("Ok", null);
		dialogBuilder.setTitle("Oeps...");
		dialogBuilder.setMessage(message);
		Dialog dialog = dialogBuilder.create();
		dialog.show();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up arrow closes this screen without setting a result.
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Attempts to sign in or register the account specified by the login form.
	 * If there are form errors (invalid email, missing fields, etc.), the
	 * errors are presented and no actual login attempt is made.
	 */
	public void attemptLogin(boolean login) {

		mEmailView.setError(null);
		mNickNameView.setError(null);

		// Store values at the time of the login attempt.
		String email = mEmailView.getText().toString();
		String nickname = mNickNameView.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// The nickname is optional. Empty input passes, and any non-empty value must pass
		// isNickNameValid.
		if (!TextUtils.isEmpty(nickname) && !isNickNameValid(nickname)) {
			mNickNameView.setError(getString(R.string.error_invalid_nickname));
			focusView = mNickNameView;
			cancel = true;
		}

		// Check for a valid email address.
		if (TextUtils.isEmpty(email)) {
			mEmailView.setError(getString(R.string.error_field_required));
			focusView = mEmailView;
			cancel = true;
		} else if (!isEmailValid(email)) {
			mEmailView.setError(getString(R.string.error_invalid_email));
			focusView = mEmailView;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			
			if (login) {
				signInUser();
			}
			else {
				registerUser();
			}
			
		}
	}

	private boolean isEmailValid(String email) {
		String pattern = "[A-Z0-9a-z._%+-]+@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,4}";
		return email.matches(pattern);
	}

	private boolean isNickNameValid(String nickname) {
		// Longer than three characters: "abc" is rejected and "abcd" is accepted.
		return nickname.length() > 3;
	}

	/**
	 * Shows or hides the progress dialog with the given message.
	 */
	public void showProgress(boolean show, String message) {
		
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}		
		
		if (show) {			
			// The message is set before show so the dialog opens with the current text; the same
			// dialog is reused with new text on each request.
			mProgressDialog.setMessage(message);	
			mProgressDialog.show();
		} else {
			mProgressDialog.dismiss();
		}
		
	}
}
