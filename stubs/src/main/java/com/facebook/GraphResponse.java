/*
 * Stand-in for the Facebook Android SDK (login and Graph requests). It is a sign-in service that
 * is not rebuilt here, so this project carries its own plain version with only the members the
 * app calls. Nobody is signed in unless a run has set a signed-in profile with
 * LoginManager.setSignedInProfile.
 */
package com.facebook;

/**
 * The answer to a GraphRequest: its error, if any (the object asked for goes to the callback).
 */
public class GraphResponse {
	private final FacebookException error;

	GraphResponse(FacebookException error) {
		this.error = error;
	}

	/** Null when the request succeeded. */
	public FacebookException getError() {
		return error;
	}
}
