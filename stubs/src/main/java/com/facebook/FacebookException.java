/*
 * Stand-in for the Facebook Android SDK (login and Graph requests). It is a sign-in service that
 * is not rebuilt here, so this project carries its own plain version with only the members the
 * app calls. Nobody is signed in unless a run has set a signed-in profile with
 * LoginManager.setSignedInProfile.
 */
package com.facebook;

/**
 * A failure of a sign-in or a Graph request.
 */
public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
