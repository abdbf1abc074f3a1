/*
 * Lets the user pick a date from a month grid and returns it as an activity result. The month
 * field is the shared cursor: the previous and next buttons shift it by one month, and
 * refreshCalendar rebuilds the adapter's days and title. A tapped day is accepted according to
 * whichever date source the operation info holds, then packed into a result bundle before the
 * activity finishes.
 */
package com.dravora.rentacycleusersapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.dravora.rentacycleusersapp.R;
import com.dravora.rentacycleusersapp.activity.frame.RUABaseActivity;
import com.dravora.rentacycleusersapp.common.CalendarAdapter;
import com.dravora.rentacycleusersapp.common.RUAUtils;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.reservenum.ReserveRN;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class RUAActivityCalendar extends RUABaseActivity{
	
	/**
	 * Displayed month, changed in place by setNextMonth and setPreviousMonth; it starts at the
	 * current date.
	 */
	public GregorianCalendar month;
	public CalendarAdapter adapter;
	
//------------------------------------------------------------------------------------------------------------
//	イベントメソッド
//------------------------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initContentView(R.layout.rua_activity_calendar, "", true, false, false, true);
		
		month = (GregorianCalendar) GregorianCalendar.getInstance();
		adapter = new CalendarAdapter(this, month, getAppData());
		
		
		TextView title  = (TextView) findViewById(R.id.title);
		title.setText(DateFormat.format(getString(R.string.string_calendar_title), month));

		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(adapter);

		Button previous = (Button) findViewById(R.id.previous);
		
		// ボタンのクリックイベント
		previous.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setPreviousMonth();
				refreshCalendar();
			}
		});
		
		Button next = (Button) findViewById(R.id.next);
		
		// ボタンのクリックイベント
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setNextMonth();
				refreshCalendar();
			}
		});
		
		// カレンダーの日付クリックイベント
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Grid positions index the adapter's static dayString list, whose entries are
				// compared below as yyyy-MM-dd strings.
				String selectedGridDate = CalendarAdapter.dayString.get(position);
				boolean isSelectable = false;
				// Selectability comes only from the first non-empty source: reservable dates with
				// availability, else a plain list of allowed dates, else any day on or after the
				// calendar start date.
				if(getAppData().getUserOperationInfo().getReserveRNsTemp() != null &&
						getAppData().getUserOperationInfo().getReserveRNsTemp().size() > 0){
					for(ReserveRN e:getAppData().getUserOperationInfo().getReserveRNsTemp()){
						if(selectedGridDate.equals(e.getDate())){
							if(e.getAvailableNum() > 0){
								isSelectable = true;
							}
						}
					}
				}else if(getAppData().getUserOperationInfo().getReserveSNsTemp() != null &&
						getAppData().getUserOperationInfo().getReserveSNsTemp().size() > 0){
					for(String e:getAppData().getUserOperationInfo().getReserveSNsTemp()){
						if(e.equals(selectedGridDate)){
							isSelectable = true;
						}
					}
				}else{
					// If either string fails to parse, the exception is swallowed and the day
					// stays unselectable.
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Date tempDay = sdf.parse(selectedGridDate);
						Date originDay = sdf.parse(getAppData().getUserOperationInfo().getCalendarStartDate());
						if(originDay.before(tempDay) || originDay.compareTo(tempDay) == 0){
							isSelectable = true;
						}
					} catch (ParseException e) {
						// noop
					}
				}
				
				if(isSelectable){
					
					// The third dash-separated field is the day of month with leading zeros
					// removed, so "05" becomes "5" before parsing.
					String gridvalueString = selectedGridDate.split("-")[2].replaceFirst("^0*", "");// 日付を取得
					int gridvalue = Integer.parseInt(gridvalueString);
					// 先月の日付をタップした場合
					if ((gridvalue > 10) && (position < 8)) {
						// A day above 10 in the first row is taken as a previous-month day, and a
						// day below 7 past position 28 as a next-month day; the cursor moves
						// before the result is built.
						setPreviousMonth();
						refreshCalendar();
					} else if ((gridvalue < 7) && (position > 28)) {
						// 翌月の日付をタップした場合
						setNextMonth();
						refreshCalendar();
					}
					Intent data = new Intent();
					Bundle bundle = new Bundle();
					// resultNo drops the dashes to give yyyyMMdd, while resultName is the same
					// date reformatted as yyyy/MM/dd for display.
					bundle.putString("resultNo", selectedGridDate.replace("-", ""));
					bundle.putString("resultName", RUAUtils.getDateForm(selectedGridDate, "yyyy-MM-dd", "yyyy/MM/dd"));
					// resultMaxbikeNum is added only when the reservable-date list exists and
					// contains the chosen date; otherwise the bundle lacks that key.
					if (getAppData().getUserOperationInfo().getReserveRNsTemp() != null) {
						for (ReserveRN e : getAppData().getUserOperationInfo()
								.getReserveRNsTemp()) {
							if (e.getDate().equals(selectedGridDate)) {
								bundle.putInt("resultMaxbikeNum",
										e.getAvailableNum());
							}
						}
					}
					data.putExtras(bundle);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
	}
	
	/**
	 * 月を1つずらすための関数
	 */
	protected void setNextMonth() {
		// After the last month, roll over to the first month of the next year, on day 1.
		// Otherwise, go to day 1 of the next month.
		if (month.get(GregorianCalendar.MONTH) == month
				.getActualMaximum(GregorianCalendar.MONTH)) {
			month.set((month.get(GregorianCalendar.YEAR) + 1),
					month.getActualMinimum(GregorianCalendar.MONTH), 1);
		} else {
			// Day 1 is set in both branches so that a cursor on, say, the 31st does not spill past
			// a shorter target month under lenient field handling.
			month.set(month.get(GregorianCalendar.YEAR),
					month.get(GregorianCalendar.MONTH) + 1, 1);
		}
	}
	
	/**
	 * 月を1つ前にずらすための関数
	 */
	protected void setPreviousMonth() {
		if (month.get(GregorianCalendar.MONTH) == month
				.getActualMinimum(GregorianCalendar.MONTH)) {
			month.set((month.get(GregorianCalendar.YEAR) - 1),
					month.getActualMaximum(GregorianCalendar.MONTH), 1);
		} else {
			month.set(month.get(GregorianCalendar.YEAR),
					month.get(GregorianCalendar.MONTH) - 1, 1);
		}
	}
	
	/**
	 * カレンダーの表示を更新する。
	 */
	public void refreshCalendar() {
		TextView title = (TextView) findViewById(R.id.title);

		// Days are recomputed before notifyDataSetChanged so the grid redraws from the new month's
		// list.
		adapter.refreshDays();
		adapter.notifyDataSetChanged();
		title.setText(DateFormat.format(getString(R.string.string_calendar_title), month));
	}

}
