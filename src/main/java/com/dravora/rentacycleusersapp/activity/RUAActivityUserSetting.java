/*
 * Runs the user settings screen. One row opens user info entry, two rows load the help and rules
 * pages into an embedded WebView, and the screen shows the app version. While visible, the WebView
 * overlays the settings, and the left header action hides it before it will close the screen.
 */
package com.dravora.rentacycleusersapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dravora.rentacycleusersapp.R;
import com.dravora.rentacycleusersapp.activity.frame.RUABaseActivity;
import com.dravora.rentacycleusersapp.common.RUAConst;
import com.dravora.rentacycleusersapp.common.RUAUtils;

public class RUAActivityUserSetting extends RUABaseActivity {

	private WebView webView;
	private View layoutButton1;
	private View layoutButton2;
	private View layoutButton3;

	private TextView localVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initContentView(R.layout.rua_activity_usersetting, "", true, false, false, true);

		webView = (WebView) findViewById(R.id.usersetting_webview);

		// Taps do nothing when the rental status is other than NONE and the stored user data is
		// valid; in every other case the entry screen opens.
		layoutButton1 = findViewById(R.id.usersetting_container1);
		layoutButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 決済未、もしくは正しい個人情報が登録されていないときのみ
				if (getAppData().getCurrentRentalStatus() == RUAConst.RUA_USER_STATUS.NONE || !getAppData().getUserDataStore().hasValidData()) {
					startActivity(new Intent(RUAActivityUserSetting.this, RUAActivityUserinfoEntry.class));
				}
			}
		});

		layoutButton2 = findViewById(R.id.usersetting_container2);
		layoutButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.setVisibility(View.VISIBLE);
				// A plain WebViewClient keeps link navigation inside this WebView, and the page
				// language follows the app's language code passed in the query.
				webView.setWebViewClient(new WebViewClient());
				webView.loadUrl("https://bike-rental.example/help/?langId=" + RUAUtils.getLanguageCode());
			}
		});
		
		layoutButton3 = findViewById(R.id.usersetting_container3);
		layoutButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same steps as the help row, but the rules page is loaded into the same WebView.
				webView.setVisibility(View.VISIBLE);
				webView.setWebViewClient(new WebViewClient());
				webView.loadUrl("https://bike-rental.example/rule/?langId=" + RUAUtils.getLanguageCode());
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The version text is set again on each resume rather than once at creation.
		localVersion = (TextView) findViewById(R.id.rua_user_setting_version_text);
		localVersion.setText(RUAUtils.getVersionName(this));
	}

	@Override
	protected void buttonActionLeft() {
		// The left action closes an open web page first; only a second press, with the WebView
		// hidden, finishes the screen.
		if (webView.getVisibility() == View.VISIBLE) {
			webView.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

}
