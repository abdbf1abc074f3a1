/*
 * Base screen for the app's activities: onCreate caches the application object, and subclasses
 * then call initContentView to load their layout and wire a shared headline bar holding a logo or
 * title, a left button and a right button. By default the left button finishes the screen and the
 * right button opens the user settings screen; subclasses can override buttonActionLeft and
 * buttonActionRight. The left-button flag set during setup is also read by dispatchKeyEvent, so a
 * screen shown without a back button swallows the hardware back key.
 */
package com.dravora.rentacycleusersapp.activity.frame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.dravora.rentacycleusersapp.R;
import com.dravora.rentacycleusersapp.activity.RUAActivityUserSetting;
import com.dravora.rentacycleusersapp.common.RUAApplicationData;

public class RUABaseActivity extends Activity {

	private RUAApplicationData appData;

	private ViewGroup headline;
	private ImageView headlineLogo;
	private TextView headlineTitle;
	private Button leftButton;
	private ImageButton rightButton;
	/**
	 * Read by dispatchKeyEvent; true from onCreate until initContentView sets it from its leftbtn
	 * argument.
	 */
	private boolean isLeftButtonEnabled;
	private boolean isRightButtonEnabled;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.appData = (RUAApplicationData)getApplication();
		this.isLeftButtonEnabled = true;
		this.isRightButtonEnabled = false;
	}

	/**
	 * 画面共通部品の設定
	 * @param layoutResId レイアウト名
	 * @param titleText テキスト
	 * @param leftbtn 戻るボタンを表示
	 * @param rightbtn 設定ボタンを表示
	 * @param logo_display ロゴまたはタイトルを表示（true:ロゴ/false:タイトルが文字列で出力）
	 * @param isFontColorWhite 白文字の場合true
	 */
	public void initContentView(int layoutResId, String titleText, boolean leftbtn, boolean rightbtn, boolean logo_display, boolean isFontColorWhite) {
		// The layout must be set before the lookups below, and it must contain both headline
		// button ids, since their listeners are attached with no null check.
		setContentView(layoutResId);
		headline = (ViewGroup) this.findViewById(R.id.headline);
		headlineLogo = (ImageView) this.findViewById(R.id.headline_logo);
		headlineTitle = (TextView) this.findViewById(R.id.headline_title);
		leftButton = (Button) this.findViewById(R.id.headline_backbutton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                buttonActionLeft();
            }
        });
        rightButton = (ImageButton) this.findViewById(R.id.headline_menubutton);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                buttonActionRight();
            }
        });

		// These run before the logo branch, so that branch can still override the left button's
		// visibility.
		setLeftButtonEnable(leftbtn);
		setRightButtonEnable(rightbtn);

		// With the logo shown, the left button is hidden with GONE even when leftbtn was true, yet
		// isLeftButtonEnabled keeps the leftbtn value, so the back key still follows that
		// argument.
		if(logo_display){
			headlineLogo.setEnabled(false);
			headlineLogo.setVisibility(View.VISIBLE);
			leftButton.setEnabled(false);
			leftButton.setVisibility(View.GONE);
			headlineLogo.setScaleType(ScaleType.FIT_START);
			headlineTitle.setEnabled(false);
			headlineTitle.setVisibility(View.INVISIBLE);
		}else{
			headlineLogo.setEnabled(false);
			headlineLogo.setVisibility(View.INVISIBLE);
			// A null or empty title leaves the title view's visibility as the layout declared it.
			if(titleText != null && titleText.length() > 0){
				headlineTitle.setText(titleText);
				headlineTitle.setVisibility(View.VISIBLE);
			}
		}
		// Only switches to the white variants; with false the layout's own arrow, text colour and
		// menu image stay.
		if (isFontColorWhite) {
			Drawable drawableLeft = getResources().getDrawable(R.drawable.rua_common_icon_arrow_white_left);
			leftButton.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
			leftButton.setTextColor(Color.WHITE);
			rightButton.setImageResource(R.drawable.rua_common_btn_menu_white);
		}
	}

	public void setBackground(int resid){
		findViewById(resid);
	}

    protected void buttonActionLeft(){
		finish();
	}

    protected void buttonActionRight(){
        startActivity(new Intent(this, RUAActivityUserSetting.class));
    }

	/**
	 * INVISIBLE rather than GONE keeps the button's space in the layout.
	 */
	private void setLeftButtonEnable(boolean enabled){
		this.isLeftButtonEnabled = enabled;
		if (this.isLeftButtonEnabled) {
			leftButton.setEnabled(true);
			leftButton.setVisibility(View.VISIBLE);
		} else {
			leftButton.setEnabled(false);
			leftButton.setVisibility(View.INVISIBLE);
		}
	}
	private void setRightButtonEnable(boolean enabled){
		this.isRightButtonEnabled = enabled;
		if (this.isRightButtonEnabled) {
			rightButton.setEnabled(true);
			rightButton.setVisibility(View.VISIBLE);
		} else {
			rightButton.setEnabled(false);
			rightButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * ハードウェアキーのアクション処理
	 * 戻るキーの移譲禁止場合の制限を付加
	 */
	public boolean dispatchKeyEvent(KeyEvent key){
		// Only the back key's down event is checked; while the left button is disabled, returning
		// true consumes it so the default back handling never sees it, while the up event still
		// passes through.
		if( key.getAction() == KeyEvent.ACTION_DOWN
				&& key.getKeyCode() == KeyEvent.KEYCODE_BACK ){
			if(!isLeftButtonEnabled){
				return true;
			}
		}
	    return super.dispatchKeyEvent(key);
	}

	public RUAApplicationData getAppData() {
        return appData;
    }

    public void setAppData(RUAApplicationData appData) {
        this.appData = appData;
    }

	public ImageButton getRightButton() {
		return rightButton;
	}

	public void setRightButton(ImageButton rightButton) {
		this.rightButton = rightButton;
	}
}
