/*
 * Lets the user pick how many raincoats to add, from 0 to 4, capped by the "maxNumber" extra, and
 * returns the count to the caller. The radio group listener keeps selectedIndex in step with the
 * checked button. On confirm, a count of 0 returns at once. A non-zero count first needs the
 * raincoat agreement, tracked by a flag in the shared user operation info. The agreement screen's
 * RESULT_OK sets that flag and finishes through returnPrevious, so the chosen count reaches the
 * caller by either route.
 */
package com.dravora.rentacycleusersapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dravora.rentacycleusersapp.R;
import com.dravora.rentacycleusersapp.activity.frame.RUABaseActivity;
import com.dravora.rentacycleusersapp.common.RUAConst;

public class RUAActivityOptionRaincoat extends RUABaseActivity {
	
	private ImageView titleImage;
	private ImageView titleBackground;
	private TextView titleUnderText;
	
	final int REQUEST_AGREEMENT=9801;
	
	private RadioGroup segmentedControl;
	/**
	 * Number of raincoats chosen, 0 to 4. It stays 0 while no radio button has been checked.
	 */
	private int selectedIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView(R.layout.rua_activity_option_raincoat,"",true,false,false,true);
		
		/*************** show common title area ****************/
		titleImage = (ImageView) findViewById(R.id.option_raincoat_title_logo);
		titleBackground = (ImageView) findViewById(R.id.option_raincoat_background);
		titleUnderText = (TextView) findViewById(R.id.option_raincoat_under_text);
		segmentedControl = (RadioGroup) findViewById(R.id.option_raincoat_rbtn_group1);
		// The listener is registered before the stored count is pre-checked below, so that
		// programmatic check also fires it and seeds selectedIndex. Registering it after the
		// switch would leave selectedIndex at 0 even though a button shows as checked.
		segmentedControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(RadioGroup group, int checkedId) {
 
		        // Maps each button id to its count. An id not listed leaves selectedIndex
		        // unchanged.
		        switch(checkedId){
		            case R.id.option_raincoat_rbtn_group1_0:
		            	selectedIndex = 0;
		                break; 
		            case R.id.option_raincoat_rbtn_group1_1:
		            	selectedIndex = 1;
		                break;
		            case R.id.option_raincoat_rbtn_group1_2:
		            	selectedIndex = 2;
		                break;
		            case R.id.option_raincoat_rbtn_group1_3:
		            	selectedIndex = 3;
		                break;
		            case R.id.option_raincoat_rbtn_group1_4:
		            	selectedIndex = 4;
		                break;
		        }
		    }
		});
		
		
		if (getAppData().getRuaProcess()==RUAConst.RUA_PROCESS.INSTANT_ORDER){
			int resID = getResources().getIdentifier(getString(R.string.string_multi_lang_resource_file_name1), "drawable", getPackageName());
			titleImage.setImageResource(resID);
			titleBackground.setImageDrawable(getResources().getDrawable(R.drawable.rua_ride_bg02));
			titleUnderText.setText(getString(R.string.string_activity_common_message2));
		}
		/*************** show common title area ****************/
		
		//現在の状態を取得する
		Bundle extras = getIntent().getExtras();
		// Both extras fall back when absent: up to 4 selectable, none selected.
		int maxNumber = extras.getInt("maxNumber",4); 
		int selectedNumber = extras.getInt("selectedNumber",0); 
		
		// A value of 0, or any value outside 1..4, checks no button here, so selectedIndex stays 0
		// until the user picks one.
		switch (selectedNumber){
		case 1:
			((RadioButton)findViewById(R.id.option_raincoat_rbtn_group1_1)).setChecked(true);
			break;
		case 2:
			((RadioButton)findViewById(R.id.option_raincoat_rbtn_group1_2)).setChecked(true);
			break;
		case 3:
			((RadioButton)findViewById(R.id.option_raincoat_rbtn_group1_3)).setChecked(true);
			break;
		case 4:
			((RadioButton)findViewById(R.id.option_raincoat_rbtn_group1_4)).setChecked(true);
			break;
		}
		
		//レインコートもmaxNumberまで選択可能とする
		((RadioButton)findViewById(R.id.option_raincoat_rbtn_group1_2)).setEnabled(true);
		((RadioButton)findViewById(R.id.option_raincoat_rbtn_group1_3)).setEnabled(true);
		((RadioButton)findViewById(R.id.option_raincoat_rbtn_group1_4)).setEnabled(true);
		
		// Buttons above maxNumber are disabled after all of them were re-enabled. For example,
		// maxNumber 2 disables buttons 3 and 4 and leaves 0 to 2 usable. Buttons 0 and 1 are not
		// touched here.
		if (maxNumber<4){
			((RadioButton)findViewById(R.id.option_raincoat_rbtn_group1_4)).setEnabled(false);
		}
		if (maxNumber<3){
			((RadioButton)findViewById(R.id.option_raincoat_rbtn_group1_3)).setEnabled(false);
		}
		if (maxNumber<2){
			((RadioButton)findViewById(R.id.option_raincoat_rbtn_group1_2)).setEnabled(false);
		}
		
		Button buttonConfirm = (Button) findViewById(R.id.option_raincoat_confirm);
		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// rain覚回書の確認チェックにて、
				
				if (selectedIndex!=0){
		    		//加入された場合
		    		if (getAppData().getUserOperationInfo().isReadAgreementRaincoat()){
		    			//手続き済なら、すぐ戻る

		    			returnPrevious();
		    		}else{
		    			//加入したので、必要に応じて、手続きさせる
		    			Intent intent = new Intent(RUAActivityOptionRaincoat.this,RUAActivityOptionAgreement.class);
		    			// The count is returned later from onActivityResult, once the agreement is
		    			// confirmed.
		    			startActivityForResult(intent,REQUEST_AGREEMENT);
		    		}
				}else{
					// Zero raincoats skips the agreement entirely and returns resultNo 0 with an
					// empty name, still as RESULT_OK.
					Intent intent = new Intent();
			 		Bundle item = new Bundle();
			 		item.putInt("resultNo", 0); //forなどの0,1,2等記号でセットしてもよいかも
			 		item.putString("resultName", ""); //value 
			 		intent.putExtras(item); 

	     			
					setResult(Activity.RESULT_OK,intent);
					finish();					
				}
	     		
			}
		});
		
	}

	// --- agreement取得
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		// A cancelled agreement keeps this screen open with the current selection and the flag
		// unset.
		if ((requestCode == REQUEST_AGREEMENT) && (resultCode==Activity.RESULT_OK)){
    		//agreeへ戻る場合、
    		
    		//read済status
    		getAppData().getUserOperationInfo().setReadAgreementRaincoat(true);
    		returnPrevious();
    	}
	}
	
	/**
	 * resultName joins two label strings around the count. For example, with selectedIndex 3 it is
	 * the option_9 text, then "3 ", then the option_10 text.
	 */
	private void returnPrevious(){
		Intent intent = new Intent();
 		Bundle item = new Bundle();
 		item.putInt("resultNo", selectedIndex); //forなどの0,1,2等記号でセットしてもよいかも
 		item.putString("resultName", 
 				getString(R.string.string_common_option_9) + Integer.toString(selectedIndex) + " " + getString(R.string.string_common_option_10)); //value 
 		intent.putExtras(item); 

 		setResult(Activity.RESULT_OK,intent);
 		finish();		
	}

}
