/*
 * Stand-in for the Facebook Android SDK (login and Graph requests). It is a sign-in service that
 * is not rebuilt here, so this project carries its own plain version with only the members the
 * app calls. Nobody is signed in unless a run has set a signed-in profile with
 * LoginManager.setSignedInProfile.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A request for the signed-in user's own profile ("me"), answered from the fields held by the
 * access token.
 */
public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	/** The "fields" parameter (names separated by commas) limits the answer to those fields. */
	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/** Answers later on the main thread, as the real request does once the network replies. */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (accessToken == null) {
					callback.onCompleted(null, new GraphResponse(new FacebookException("not signed in")));
					return;
				}
				JSONObject answer = select(accessToken.getProfile(), parameters.getString("fields"));
				callback.onCompleted(answer, new GraphResponse(null));
			}
		});
	}

	/** The profile's fields named in fields (all of them when fields is null). */
	private static JSONObject select(JSONObject profile, String fields) {
		JSONObject answer = new JSONObject();
		try {
			if (fields == null) {
				for (Iterator<String> keys = profile.keys(); keys.hasNext(); ) {
					String key = keys.next();
					answer.put(key, profile.get(key));
				}
			} else {
				for (String field : fields.split(",")) {
					String key = field.trim();
					if (profile.has(key)) answer.put(key, profile.get(key));
				}
			}
		} catch (JSONException e) {
			throw new FacebookException(e.getMessage());
		}
		return answer;
	}
}
