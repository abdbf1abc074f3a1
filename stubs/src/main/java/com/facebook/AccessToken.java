/*
 * Stand-in for the Facebook Android SDK (login and Graph requests). It is a sign-in service that
 * is not rebuilt here, so this project carries its own plain version with only the members the
 * app calls. Nobody is signed in unless a run has set a signed-in profile with
 * LoginManager.setSignedInProfile.
 */
package com.facebook;

import org.json.JSONObject;

/**
 * The proof of a sign-in. It carries the signed-in profile's fields, which GraphRequest's me
 * request answers with.
 */
public final class AccessToken {
	private static AccessToken currentAccessToken;

	private final JSONObject profile;

	public AccessToken(JSONObject profile) {
		this.profile = profile;
	}

	/** The token of the present sign-in, or null when signed out. */
	public static AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		currentAccessToken = accessToken;
	}

	JSONObject getProfile() {
		return profile;
	}
}
