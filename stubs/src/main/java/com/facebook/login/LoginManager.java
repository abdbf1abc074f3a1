/*
 * Stand-in for the Facebook Android SDK (login and Graph requests). It is a sign-in service that
 * is not rebuilt here, so this project carries its own plain version with only the members the
 * app calls. Nobody is signed in unless a run has set a signed-in profile with
 * LoginManager.setSignedInProfile.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.util.Collection;

/**
 * Signs the user in and out. No sign-in screen is shown: a sign-in ends at once, in onSuccess
 * when a run has set a signed-in profile, otherwise in onCancel (as when the user backs out).
 */
public class LoginManager {
	private static LoginManager instance;
	private static JSONObject signedInProfile;

	private FacebookCallback<LoginResult> callback;

	private LoginManager() {
	}

	public static synchronized LoginManager getInstance() {
		if (instance == null) instance = new LoginManager();
		return instance;
	}

	/**
	 * The user's part: the account that a sign-in attempt signs in to, as a JSON object of its
	 * profile fields (for example name and email), which the me request then answers with. Null
	 * (the default) means the user does not sign in; it also ends the present sign-in.
	 */
	public static void setSignedInProfile(JSONObject profile) {
		signedInProfile = profile;
		if (profile == null) AccessToken.setCurrentAccessToken(null);
	}

	/** The sign-in's outcome goes to callback; the stand-in needs no activity results. */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		if (signedInProfile == null) {
			if (callback != null) callback.onCancel();
			return;
		}
		AccessToken accessToken = new AccessToken(signedInProfile);
		AccessToken.setCurrentAccessToken(accessToken);
		if (callback != null) callback.onSuccess(new LoginResult(accessToken));
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
