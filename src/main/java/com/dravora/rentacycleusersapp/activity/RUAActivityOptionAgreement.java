/*
 * Shows an agreement page in a WebView and lets the user confirm it only after ticking a check
 * box. A confirmed visit ends with RESULT_OK, which the insurance and raincoat screens read as the
 * agreement having been accepted. During instant ordering the shared title area switches to the
 * ride logo, background and caption.
 */
package com.dravora.rentacycleusersapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravora.rentacycleusersapp.R;
import com.dravora.rentacycleusersapp.activity.frame.RUABaseActivity;
import com.dravora.rentacycleusersapp.common.RUAConst;
import com.dravora.rentacycleusersapp.common.RUAUtils;

public class RUAActivityOptionAgreement extends RUABaseActivity {
	
	private ImageView titleImage;
	private ImageView titleBackground;
	private TextView titleUnderText;
	private Button nextButton;
	private WebView webView;
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView(R.layout.rua_activity_option_agreement,"",true,false,false,true);
		
		/*************** show common title area ****************/
		titleImage = (ImageView) findViewById(R.id.option_agreement_title_logo);
		titleBackground = (ImageView) findViewById(R.id.option_agreement_background);
		titleUnderText = (TextView) findViewById(R.id.option_agreement_under_text);
		
		// The logo is looked up by a drawable name held in a string resource, so the image can
		// differ per language without a code change.
		if (getAppData().getRuaProcess()==RUAConst.RUA_PROCESS.INSTANT_ORDER){
			int resID = getResources().getIdentifier(getString(R.string.string_multi_lang_resource_file_name1), "drawable", getPackageName());
			titleImage.setImageResource(resID);
			titleBackground.setImageDrawable(getResources().getDrawable(R.drawable.rua_ride_bg02));
			titleUnderText.setText(getString(R.string.string_activity_common_message2));
		}
		/*************** show common title area ****************/
		
		nextButton = (Button) findViewById(R.id.option_agreement_confirm);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//Check if the CheckBox is selected
				CheckBox cb = (CheckBox) findViewById(R.id.rua_option_agreement_checkBox);
				// Without the tick the screen stays open and only a dialog is shown. Leaving by
				// Back sets no result, so the caller gets RESULT_CANCELED and does not record the
				// agreement as read.
				if(cb.isChecked()){
					Intent intent = new Intent();
					setResult(Activity.RESULT_OK,intent);
					finish();
				}else{
					RUAUtils.dispDialog(RUAActivityOptionAgreement.this,
							null,
							getString(R.string.str_error_agreement),
							false,
							getString(R.string.str_common_close),null,null,null);
				}
			}
		});
		
		// --- webview
		webView = (WebView) findViewById(R.id.rua_option_agreement_webview);
		// A plain WebViewClient keeps links opened inside this WebView instead of handing them to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		// The app's language code is passed as a query parameter, so the page matches the UI
		// language.
		webView.loadUrl("https://agreement.example/rule/?langId=" + RUAUtils.getLanguageCode());
	}

}
