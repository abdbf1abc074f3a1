/*
 * Shows details of the station chosen as the current location, in a swipeable panel with no
 * actions. The station is found among markers with parking flag 1 and parking type 1, which
 * differs from the type 2 used by the return parking screens. The match is made on the first
 * location name only.
 */
package com.dravora.rentacycleusersapp.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravora.rentacycleusersapp.R;
import com.dravora.rentacycleusersapp.activity.frame.RUABaseActivity;
import com.dravora.rentacycleusersapp.common.SwipeView;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.demandinfo.Marker;

/**
 *  返却駐輪場情報画面
 */
public class RUAActivityCollectionStation extends RUABaseActivity {

	private SwipeView swipeView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initContentView(R.layout.rua_activity_collection_station,"",true,true,false,true);
		
		// Matching is by name alone, so if several markers share a name, the last one fills the
		// five text views.
		for(Marker e: getAppData().getMarkers()){
			if(e.getParkingFlag()==1 && e.getParkingType()==1)
				if(getAppData().getUserOperationInfo().getLocationName()[0].equals(e.getStationName())){
					((TextView)findViewById(R.id.collection_station_name)).setText(e.getStationName());
					((TextView)findViewById(R.id.collection_station_timezone)).setText(e.getBusinessHours());
					((TextView)findViewById(R.id.collection_station_address)).setText(e.getStationAddress());
					((TextView)findViewById(R.id.collection_station_detail)).setText(e.getDetail());
					((TextView)findViewById(R.id.collection_station_note)).setText(e.getParkingNote());
			}
		}
		
		// スワイプビュー
		swipeView = (SwipeView)findViewById(R.id.swipeView);
		// The indicator images mark the swipe edges.
		swipeView.setSwipeViewIndicator(
				(ImageView)findViewById(R.id.swipeViewIndicatorLeft),
				(ImageView)findViewById(R.id.swipeViewIndicatorRight));
	}
	
}
