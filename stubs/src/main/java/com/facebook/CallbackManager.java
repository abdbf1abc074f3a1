/*
 * Stand-in for the Facebook Android SDK (login and Graph requests). It is a sign-in service that
 * is not rebuilt here, so this project carries its own plain version with only the members the
 * app calls. Nobody is signed in unless a run has set a signed-in profile with
 * LoginManager.setSignedInProfile.
 */
package com.facebook;

import android.content.Intent;

/**
 * Passes activity results on to the sign-in. The stand-in's sign-in ends without another screen
 * (see LoginManager), so no result is ever waiting here.
 */
public interface CallbackManager {
	/** Returns true when the result belonged to a sign-in; here always false. */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
