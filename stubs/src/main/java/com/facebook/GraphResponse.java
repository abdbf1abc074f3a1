/*
 * Stand-in for the Facebook Android SDK (login and Graph requests). It is a sign-in service that
 * is not rebuilt here, so this project carries its own plain version with only the members the
 * app calls. Nobody is signed in unless a run has set a signed-in profile with
 * LoginManager.setSignedInProfile.
 */
package com.facebook;

import org.json.JSONObject;

/**
 * The answer to a GraphRequest: the object asked for, or an error.
 */
public class GraphResponse {
	private final JSONObject jsonObject;
	private final FacebookException error;

	GraphResponse(JSONObject jsonObject, FacebookException error) {
		this.jsonObject = jsonObject;
		this.error = error;
	}

	public JSONObject getJSONObject() {
		return jsonObject;
	}

	/** Null when the request succeeded. */
	public FacebookException getError() {
		return error;
	}
}
