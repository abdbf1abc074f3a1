/*
 * Shows the return-day notes in a swipeable panel, with a confirm button that opens the map
 * screen.
 */
package com.dravora.rentacycleusersapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dravora.rentacycleusersapp.R;
import com.dravora.rentacycleusersapp.activity.frame.RUABaseActivity;
import com.dravora.rentacycleusersapp.common.SwipeView;

/**
 * 返却当日注意画面
 */
public class RUAActivityCollectionAttention extends RUABaseActivity {

	private Button
		confirmBtn;
	private SwipeView swipeView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initContentView(R.layout.rua_activity_collection_attention,"",true,true,false,true);
		
		confirmBtn = (Button)findViewById(R.id.collect_attention_confirm);
		
		confirmBtn.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
					// No extras are passed, so the map screen starts with only the shared app
					// data.
					Intent intent= new Intent(RUAActivityCollectionAttention.this, RUAActivityGoogleMap.class);
					startActivity(intent);
			}
		});
		
		// スワイプビュー
		swipeView = (SwipeView)findViewById(R.id.swipeView);
		// Same indicator wiring as the other return screens: two image views mark the left and
		// right swipe edges.
		swipeView.setSwipeViewIndicator(
				(ImageView)findViewById(R.id.swipeViewIndicatorLeft),
				(ImageView)findViewById(R.id.swipeViewIndicatorRight));
	}
}
