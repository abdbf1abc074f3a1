/*
 * Shows the usage rules page in a web view and lets the user continue only once a consent checkbox
 * is ticked. Tapping next with the box ticked records first-launch completion in the user data
 * store and opens the main menu. Otherwise a close-only error dialog appears and the screen stays.
 * The rules page is requested with the current language code appended as a query parameter.
 */
package com.dravora.rentacycleusersapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;

import com.dravora.rentacycleusersapp.R;
import com.dravora.rentacycleusersapp.activity.frame.RUABaseActivity;
import com.dravora.rentacycleusersapp.common.RUAUtils;

/**
 * 利用規則画面クラス
 */
public class RUAActivityAgreement extends RUABaseActivity {

	/** WebView */
	private WebView webView;
	/** 次へボタン */
	private Button nextButton;
	
//------------------------------------------------------------------------------------------------------------
//	イベントメソッド
//------------------------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.rua_activity_agreement);
		
		// 「次へ」ボタンのイベント設定
		nextButton = (Button)findViewById(R.id.rua_agreement_next_button);
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			// ------------------------------------------
			// クリック イベント
			// ------------------------------------------
			@Override
			public void onClick(View v) {
				// The checkbox is looked up at click time, so its state is read when next is
				// pressed rather than cached from creation.
				CheckBox checkBox = (CheckBox)findViewById(R.id.rua_agreement_checkBox);
				
				// 「同意する」の場合のみMainMenuへ
				if(checkBox.isChecked()){
					// アプリ初回起動を保存
					getAppData().getUserDataStore().setInitialized();
					
					// 画面遷移
					Intent intent = new Intent(RUAActivityAgreement.this, RUAActivityMainMenu.class);
					startActivity(intent);
					
				}else{
					// ダイアログ表示
					RUAUtils.dispDialog(
							RUAActivityAgreement.this,
							null,
							getString(R.string.str_error_agreement),
							false,
							getString(R.string.str_common_close),
							null, 
							null,
							null);
				}
			}
		});
		
		// WebViewの設定
		webView = (WebView)findViewById(R.id.rua_agreement_webview);
		// A plain WebViewClient keeps link navigation inside this web view instead of handing URLs
		// to an external browser.
		webView.setWebViewClient(new WebViewClient());
		//　サーバー側のファイルを表示する
		webView.loadUrl("https://bikeshare.example/rentacycle/rule/?langId=" + RUAUtils.getLanguageCode());
	}
}
