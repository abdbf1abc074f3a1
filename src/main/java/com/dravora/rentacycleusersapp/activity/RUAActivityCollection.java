/*
 * Shows the return parking spot and the current rental number, and moves on to the return
 * confirmation once the number field is non-empty. The spot details come from the marker whose
 * station number matches the first selected location id. Only markers with parking flag 1 and
 * parking type 2 are considered.
 */
package com.dravora.rentacycleusersapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravora.rentacycleusersapp.R;
import com.dravora.rentacycleusersapp.activity.frame.RUABaseActivity;
import com.dravora.rentacycleusersapp.common.RUAUtils;
import com.dravora.rentacycleusersapp.common.SwipeView;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.demandinfo.Marker;

/**
 * 返却画面
 */
public class RUAActivityCollection extends RUABaseActivity {

	private EditText 
		collectNo;
	private Button
		confirmBtn;
	private SwipeView swipeView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initContentView(R.layout.rua_activity_collection,"",true,true,false,true);

		collectNo = (EditText)findViewById(R.id.collection_no);
		confirmBtn = (Button)findViewById(R.id.collection_confirm);
		
		// Every matching marker overwrites the five text views, so if several match, the last one
		// in the list is shown.
		for(Marker e: getAppData().getMarkers()){
			if(e.getParkingFlag()==1 && e.getParkingType()==2)
				if(getAppData().getUserOperationInfo().getLocationId()[0].equals(e.getStationNo())){
					((TextView)findViewById(R.id.collection_parking_name)).setText(e.getStationName());
					((TextView)findViewById(R.id.collection_parking_timezone)).setText(e.getBusinessHours());
					((TextView)findViewById(R.id.collection_parking_address)).setText(e.getStationAddress());
					((TextView)findViewById(R.id.collection_parking_detail)).setText(e.getDetail());
					((TextView)findViewById(R.id.collection_parking_note)).setText(e.getParkingNote());
			}
		}
		
		// 予約番号の取得
		collectNo.setText(getAppData().getCurrentRentalNo());
		
		// The field is prefilled from app data, and the intent below carries no extras, so the
		// confirmation screen reads the rental number from app data rather than from this field.
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			

		@Override
		public void onClick(View v) {
				if(collectNo.getText().length()>0){
					Intent intent= new Intent(RUAActivityCollection.this,
								RUAActivityCollectionConfirm.class);
					startActivity(intent);
				}else{
					// With an empty field the user gets a close-only dialog and stays on this
					// screen.
					RUAUtils.dispDialog(RUAActivityCollection.this,
			                null,
			                getString(R.string.str_error_input_rentalnumber),
			                false,
			                getString(R.string.str_common_close),
			                null, 
			                null, 
			                null);
				}
		}
	});

		// スワイプビュー
		swipeView = (SwipeView)findViewById(R.id.swipeView);
		// The left and right image views serve as the swipe view's page indicators.
		swipeView.setSwipeViewIndicator(
				(ImageView)findViewById(R.id.swipeViewIndicatorLeft),
				(ImageView)findViewById(R.id.swipeViewIndicatorRight));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
