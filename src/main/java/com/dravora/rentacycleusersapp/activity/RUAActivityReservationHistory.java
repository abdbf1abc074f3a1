/*
 * Shows the user's stored reservations as a list, with each row naming the reservation's station.
 * On creation it matches the app data's temporary reservations to the markers by station number,
 * writes the matching station name into each reservation, and collects the results in dataList.
 * The inner adapter then reads dataList by position and fills four text lines per row. dataList is
 * filled once in onCreate and not changed afterwards.
 */
package com.dravora.rentacycleusersapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravora.rentacycleusersapp.R;
import com.dravora.rentacycleusersapp.activity.frame.RUABaseActivity;
import com.dravora.rentacycleusersapp.common.RUAUtils;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.demandinfo.Marker;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.userinfo.ReserveUI;

import java.util.ArrayList;

public class RUAActivityReservationHistory extends RUABaseActivity {

	/**
	 * Rows backing the adapter. A reservation is added once for each landmark marker whose station
	 * number equals its reserve place, so one with no such marker is not shown.
	 */
	private ArrayList<ReserveUI> dataList = new ArrayList<ReserveUI>();
	private ListViewAdapter listViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView(R.layout.rua_activity_reservation_history, "", true, true, false, true);

		// A null or empty list skips the matching and leaves the list empty, since getCount then
		// returns 0.
		if(getAppData().getReservesTemp() != null && getAppData().getReservesTemp().size() > 0) {
			for(ReserveUI reserveUI : getAppData().getReservesTemp()) {
				for(Marker marker : getAppData().getMarkers()) {
					// Only markers with landmark flag 1 count. equals is called on the
					// reservation's place, so that value must be non-null.
					if(marker.getLandmarkFlag() == 1 && reserveUI.getReservePlace().equals(marker.getStationNo())) {
						reserveUI.setReservePlaceName(marker.getStationName());
						dataList.add(reserveUI);
					}
				}
			}
		}

		final ListView listview = (ListView) findViewById(R.id.reservation_history_listview);
		listViewAdapter = new ListViewAdapter();
		listview.setAdapter(listViewAdapter);
	}

	public class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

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
			final View v;
			// A recycled row view is reused as is; only when none is given is a new one inflated,
			// with no parent, from the cell layout.
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = layoutInflater.inflate(R.layout.listview_cell_reservation_history, null);
			} else {
				v = convertView;
			}
			
			ReserveUI listItem = (ReserveUI) getItem(position);
			if(listItem != null) {
				TextView textLine1 = (TextView) v.findViewById(R.id.listview_cell_reservation_history_line1);
				TextView textLine2 = (TextView) v.findViewById(R.id.listview_cell_reservation_history_line2);
				TextView textLine3 = (TextView) v.findViewById(R.id.listview_cell_reservation_history_line3);
				TextView textLine4 = (TextView) v.findViewById(R.id.listview_cell_reservation_history_line4);
				textLine1.setText(getString(R.string.string_listview_cell_rentalno) + "： " + listItem.getReserveNo());
				// The stored date is read as yyyy-MM-dd and rewritten with the date pattern from
				// the string resources.
				textLine2.setText(getString(R.string.string_listview_cell_bookdate) + "： " + RUAUtils.getDateForm(listItem.getReserveDate(), "yyyy-MM-dd", getString(R.string.string_common_date_format)));
				textLine3.setText(getString(R.string.string_listview_cell_bikenum) + "： " + listItem.getReserveNum() + getString(R.string.string_calendar_bike_left_count));
				textLine4.setText(getString(R.string.string_listview_cell_dest) + "： " + listItem.getReservePlaceName());
			}
			return v;
		}

	}
}
