/*
 * Lets the user add or decline the insurance option and hands the choice back to the caller as
 * "resultNo" and "resultName" extras. Adding insurance requires the agreement screen to have been
 * confirmed. The flag for that is kept in the shared user operation info, so while it is set,
 * later confirms return at once. Adding and declining both finish with RESULT_OK, so the caller
 * tells them apart by "resultNo" (1 added, 0 declined), not by the result code.
 */
package com.dravora.rentacycleusersapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravora.rentacycleusersapp.R;
import com.dravora.rentacycleusersapp.activity.frame.RUABaseActivity;
import com.dravora.rentacycleusersapp.common.RUAConst;

public class RUAActivityOptionInsurance extends RUABaseActivity {
	
	private ImageView titleImage;
	private ImageView titleBackground;
	private TextView titleUnderText;
	
	/**
	 * Request code matched in onActivityResult to pick out the agreement screen's result.
	 */
	final int REQUEST_AGREEMENT=9801;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView(R.layout.rua_activity_option_insurance,"",true,false,false,true);
		
		/*************** show common title area ****************/
		titleImage = (ImageView) findViewById(R.id.option_insurance_title_logo);
		titleBackground = (ImageView) findViewById(R.id.option_insurance_background);
		titleUnderText = (TextView) findViewById(R.id.option_insurance_under_text);
		
		if (getAppData().getRuaProcess()==RUAConst.RUA_PROCESS.INSTANT_ORDER){
			int resID = getResources().getIdentifier(getString(R.string.string_multi_lang_resource_file_name1), "drawable", getPackageName());
			titleImage.setImageResource(resID);
			titleBackground.setImageDrawable(getResources().getDrawable(R.drawable.rua_ride_bg02));
			titleUnderText.setText(getString(R.string.string_activity_common_message2));
		}
		/*************** show common title area ****************/
		
		Button buttonConfirm = (Button) findViewById(R.id.option_insurance_confirm);
		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The read flag is checked first, so the agreement is shown only until it has been
				// confirmed once.
				if (getAppData().getUserOperationInfo().isReadAgreementInsurance()) {
					returnPrevious();
				} else {
					// The answer arrives in onActivityResult, which sets the read flag and then
					// returns through returnPrevious.
					startActivityForResult(new Intent(RUAActivityOptionInsurance.this, RUAActivityOptionAgreement.class), REQUEST_AGREEMENT);
				}
			}
		});

		Button buttonCancel = (Button) findViewById(R.id.option_insurance_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
	     		Bundle item = new Bundle();
	     		item.putInt("resultNo", 0); //forなどの0,1,2等記号でセットしてもよいかも
	     		item.putString("resultName", ""); //value 
	     		intent.putExtras(item); 
				
				//--- cancelの場合もsetResultする
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
		});
		
    	// --- add line (paintFlags)
    	TextView txtview = (TextView) this.findViewById(R.id.textView1);
    	// OR-ing in the underline flag keeps any paint flags the view already had.
    	txtview.setPaintFlags(txtview.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    	txtview.setText(getString(R.string.string_insurance_text1));
    	
    	txtview = (TextView) this.findViewById(R.id.textView4);
    	txtview.setPaintFlags(txtview.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    	txtview.setText(getString(R.string.string_insurance_text4));
		
	}

	// --- agreement取得
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		// A cancelled agreement leaves this screen open and the flag unset, so the next confirm
		// tap shows the agreement again.
		if ((requestCode == REQUEST_AGREEMENT) && (resultCode==Activity.RESULT_OK)){
    		//agreeへ戻る場合、
    		
    		//read済status
    		getAppData().getUserOperationInfo().setReadAgreementInsurance(true);
    		returnPrevious();
    	}
	}
	
	/**
	 * Builds the "added" result, with resultNo 1 and the option label string as resultName, and
	 * then closes the screen.
	 */
	private void returnPrevious(){
		Intent intent = new Intent();
 		Bundle item = new Bundle();
 		item.putInt("resultNo", 1); //forなどの0,1,2等記号でセットしてもよいかも
 		item.putString("resultName", getString(R.string.string_common_option_8)); //value 
 		intent.putExtras(item); 

 		setResult(Activity.RESULT_OK,intent);
 		finish();		
	}

}
