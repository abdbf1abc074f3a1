/*
 * Lists the user's past rentals page by page, loading each page with the user-info request in
 * rental-history mode. The first page is requested in onCreate. Later pages are requested when a
 * fling comes to rest with the last loaded row visible and the server's total exceeds what is
 * loaded. Each reply's rows are appended to dataList, which backs the list adapter, and
 * pageCounter holds the page last asked for. If no rows were ever loaded, or the network fails, a
 * dialog is shown whose close button finishes the screen.
 */
package com.dravora.rentacycleusersapp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravora.rentacycleusersapp.R;
import com.dravora.rentacycleusersapp.activity.frame.RUABaseActivity;
import com.dravora.rentacycleusersapp.common.RUAConst;
import com.dravora.rentacycleusersapp.common.RUAUtils;
import com.dravora.rentacycleusersapp.common.dataobject.xml.UserInfo;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.userinfo.HistoryUI;
import com.dravora.rentacycleusersapp.common.task.RUAProcessTask;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class RUAActivityRentalHistory extends RUABaseActivity {
	
	/**
	 * Rows from every page loaded so far, in arrival order. The adapter reads this list directly.
	 */
	private ArrayList<HistoryUI> dataList = new ArrayList<HistoryUI>();
	/**
	 * Total rows reported by the server. It is updated only from replies that carry rows, so it
	 * stays 0 until one does.
	 */
	private int totalHistoryCount = 0;
	/**
	 * Page number last sent to the server. It starts at 1 for the request made in onCreate.
	 */
	private int pageCounter = 1;
	
	/**
	 * Set when a fling starts and cleared only when a next-page load is issued, so an idle that
	 * triggers no load leaves it set for the next idle.
	 */
	private boolean isBounding = false;
	/**
	 * True while the last loaded row is on screen, as worked out in onScroll.
	 */
	private boolean needtoLoad = false;

	private ListViewAdapter listViewAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initContentView(R.layout.rua_activity_rental_history,"",true,true,false,true);
		
		ListView listview = (ListView) findViewById(R.id.rental_history_listview);
	
		listViewAdapter = new ListViewAdapter();
		listview.setAdapter(listViewAdapter);

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {

		        switch (scrollState) {
		            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:{
		                Log.d( "DEBUG", "IDLE" );
		                // Only an idle that follows a fling can trigger a load; a slow drag to the
		                // end does not.
		                if( isBounding ) {
		                	//to see if there are additional data records to fetch
		                	//条  件：totalHistoryCountがdataListのsize（本体表示数）より大きい場合
		                    if( (needtoLoad) && (totalHistoryCount > dataList.size())){
		                    	// Both flags are cleared before the request, so further idle
		                    	// events cannot ask for another page until the user flings to the
		                    	// end again.
		                    	isBounding = false;
		                    	needtoLoad = false;
		                    	//次ページを要求する
		                    	pageCounter++;
		                    	
		                    	ArrayList<NameValuePair> info_request_postParams = 
		        						RUAUtils.createUserInfoParams(getAppData().getUserDataStore(),RUAConst.GET_USER_INFO_MODE.ALL_RENTAL_HISTORY, pageCounter);
		                        new getCurrentUserInfo().execute(info_request_postParams);        	
		                    }
		                }
		            }
		            break;
		            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
		                Log.d("DEBUG","BOUND!");
		                isBounding = true;
		        }
		    }
		 
		    @Override
		    public void onScroll(AbsListView view, int firstVisibleItem,  int visibleItemCount, int totalItemCount) {
	            Log.d("DEBUG","FIRST:"+firstVisibleItem + "VISIBLE:" + visibleItemCount +"TOTAL:" +totalItemCount);
		        // Marks the bottom as reached when the visible window ends at the last row. For
		        // example, with 10 rows loaded, first visible 6 and 4 visible gives 10.
		        if (firstVisibleItem+visibleItemCount==totalItemCount){
		        	needtoLoad=true;
		        }else{
		        	needtoLoad=false;
		        }
		    }
		});
		
		ArrayList<NameValuePair> info_request_postParams = 
				RUAUtils.createUserInfoParams(getAppData().getUserDataStore(),RUAConst.GET_USER_INFO_MODE.ALL_RENTAL_HISTORY, pageCounter);
        new getCurrentUserInfo().execute(info_request_postParams);        	
        
	}
	
	
	/**
	 * Sends the request with a progress message. A parsed reply appends its history rows; a
	 * failure steps pageCounter back.
	 */
	protected class getCurrentUserInfo extends RUAProcessTask<UserInfo>{
	    protected getCurrentUserInfo() {
	        super(RUAActivityRentalHistory.this,UserInfo.class,R.string.str_inprogress,R.string.str_pleasewait, RUAConst.RUA_SERVER_REQUEST.USER_INFO);
	    }
	    
	    @Override
	    protected void onSuccess(UserInfo element){
	        // The numeric response status is used as an index into the status enum's values, so
	        // the server's codes must follow that enum's order.
	        if(RUAUtils.checkResponseStatus(getContext(),RUAConst.RUA_SERVER_RESPONSE_STATUS.values()[element.getResponseStatus()],null)){
	        	
	        	// A reply without rows changes neither the list nor the total.
	        	if (element.getHistorys()!=null && element.getHistorys().size()>0 ){
	        		dataList.addAll(element.getHistorys());
	        		totalHistoryCount = element.getTotalHistoryCount();
	        	}
	        	
	        	//--- display dialog only nothing ... 1st page
	        	if (dataList.size()>0){
	        		listViewAdapter.notifyDataSetChanged();
	        	}else{
		        	// This branch runs only when nothing has been loaded at all. An empty later
		        	// page leaves the existing list as it is.
		        	RUAUtils.dispDialog(RUAActivityRentalHistory.this,
		        				null,
		        				getString(R.string.str_error_no_history),
		        				false,
		        				getString(R.string.str_common_close),
		        				new DialogInterface.OnClickListener() {
							         	@Override
							         	public void onClick(DialogInterface dialog, int which) {
	    									// --- 戻ります^^
								        	finish();
		        				        }
		        				},null,null);
	        	}
	        }
	    }

	    @Override
	    protected void onFailure() {
	        // On network failure the user can open Wi-Fi settings, which keeps this screen, or
	        // close, which finishes it. The failed page is asked again by the next load.
	        pageCounter--;
	        RUAUtils.dispDialog(RUAActivityRentalHistory.this,
	        				null,
	        				getString(R.string.str_error_network),
	        				false,
	        				getString(R.string.str_common_open_settings),
	        				new DialogInterface.OnClickListener() {
						         	@Override
						         	public void onClick(DialogInterface dialog, int which) {
						         		startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	        				        }
	        				},
	        				getString(R.string.str_common_close),
	        				new DialogInterface.OnClickListener() {
						         	@Override
						         	public void onClick(DialogInterface dialogInterface, int i) {
	    									// --- 戻ります^^
								        	finish();
							     }
	        				});
	    }
	}


	/**
	 * Adapter over dataList. The position doubles as the item id.
	 */
	public class ListViewAdapter extends BaseAdapter{

		@Override
		public int getCount() { return dataList.size(); }
		 
		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parents) {
			View v = convertView;
			
			// Inflates a row only when no recycled view is offered. Recycled rows have every text
			// field overwritten below.
			if(v==null){
				LayoutInflater inflater = (LayoutInflater)RUAActivityRentalHistory.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.listview_cell_rental_history, null);
			}
			
			HistoryUI listItem = (HistoryUI) this.getItem(position);
			 
			if(listItem != null){
				 
				TextView text_line1 = (TextView)v.findViewById(R.id.listview_cell_rental_history_line1);
				TextView text_line2 = (TextView)v.findViewById(R.id.listview_cell_rental_history_line2);
				TextView text_line3 = (TextView)v.findViewById(R.id.listview_cell_rental_history_line3);
				TextView text_line4 = (TextView)v.findViewById(R.id.listview_cell_rental_history_line4);
				TextView text_line5 = (TextView)v.findViewById(R.id.listview_cell_rental_history_line5);

				
				text_line1.setText(getString(R.string.string_listview_cell_usedate) + "： " + listItem.getDate());
				text_line2.setText(getString(R.string.string_listview_cell_cardcompany) + "： " + listItem.getCardCompany());
				text_line3.setText(getString(R.string.string_listview_cell_marchant) + "： " + listItem.getMemberStore());
				text_line4.setText(getString(R.string.string_listview_cell_receiptno) + "： " + listItem.getRentalNo());
				// The amount is formatted by RUAUtils.cNumber and prefixed with the yen sign.
				text_line5.setText(getString(R.string.string_listview_cell_amount) + "： ￥" + RUAUtils.cNumber(listItem.getTotalAmount()));
				 
			}
			
			return v;
		}
		
	}

}
