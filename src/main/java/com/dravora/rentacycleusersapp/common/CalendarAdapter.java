package com.dravora.rentacycleusersapp.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravora.rentacycleusersapp.common.dataobject.local.RUAUserOperationInfo;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.reservenum.ReserveRN;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * NOTE：カレンダーの月表示アダプター
 * One cell per day, in whole weeks from Sunday to Saturday: the shown month with the last days of
 * the previous month before it and the first days of the next month after it. Days that the
 * calendar screen accepts on a tap are marked.
 */
public class CalendarAdapter extends BaseAdapter {

	/**
	 * "yyyy-MM-dd" of each grid cell, by position. The calendar screen reads it in its click
	 * handler.
	 */
	public static List<String> dayString = new ArrayList<String>();

	private Context context;
	/**
	 * The calendar screen's own month object; it moves the month and then calls refreshDays().
	 */
	private GregorianCalendar month;
	private RUAApplicationData appData;
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	public CalendarAdapter(Context context, GregorianCalendar month, RUAApplicationData appData) {
		this.context = context;
		this.month = month;
		this.appData = appData;
		refreshDays();
	}

	/**
	 * 表示月の日付一覧を作り直す
	 */
	public void refreshDays() {
		dayString.clear();

		GregorianCalendar day = new GregorianCalendar(month.get(GregorianCalendar.YEAR),
				month.get(GregorianCalendar.MONTH), 1);
		// 前月の日付（週の頭の日曜日まで戻る）
		day.add(GregorianCalendar.DAY_OF_MONTH,
				-(day.get(GregorianCalendar.DAY_OF_WEEK) - GregorianCalendar.SUNDAY));

		GregorianCalendar last = new GregorianCalendar(month.get(GregorianCalendar.YEAR),
				month.get(GregorianCalendar.MONTH), 1);
		last.set(GregorianCalendar.DAY_OF_MONTH, last.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
		// 翌月の日付（週の終わりの土曜日まで進む）
		last.add(GregorianCalendar.DAY_OF_MONTH,
				GregorianCalendar.SATURDAY - last.get(GregorianCalendar.DAY_OF_WEEK));

		while (!day.after(last)) {
			dayString.add(df.format(day.getTime()));
			day.add(GregorianCalendar.DAY_OF_MONTH, 1);
		}
	}

	@Override
	public int getCount() {
		return dayString.size();
	}

	@Override
	public Object getItem(int position) {
		return dayString.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView dayView;
		if (convertView instanceof TextView) {
			dayView = (TextView) convertView;
		} else {
			dayView = new TextView(context);
			dayView.setGravity(Gravity.CENTER);
			int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
			dayView.setPadding(0, padding, 0, padding);
		}

		String date = dayString.get(position);
		// 日付の日の部分だけを表示（"05" -> "5"）
		dayView.setText(Integer.toString(Integer.parseInt(date.split("-")[2])));

		if (isSelectable(date)) {
			dayView.setTextColor(Color.BLACK);
			dayView.setTypeface(null, Typeface.BOLD);
			dayView.setBackgroundColor(Color.parseColor("#A5D6A7"));
		} else {
			dayView.setTextColor(Color.GRAY);
			dayView.setTypeface(null, Typeface.NORMAL);
			dayView.setBackgroundColor(Color.TRANSPARENT);
		}
		return dayView;
	}

	/**
	 * The same rules as the calendar screen's click handler: with availability data, a date with
	 * bikes free; else with schedule data, a listed date; else any date from the calendar start
	 * date on.
	 */
	private boolean isSelectable(String date) {
		RUAUserOperationInfo info = appData.getUserOperationInfo();
		if (info.getReserveRNsTemp() != null && info.getReserveRNsTemp().size() > 0) {
			for (ReserveRN e : info.getReserveRNsTemp()) {
				if (date.equals(e.getDate()) && e.getAvailableNum() > 0) {
					return true;
				}
			}
			return false;
		} else if (info.getReserveSNsTemp() != null && info.getReserveSNsTemp().size() > 0) {
			return info.getReserveSNsTemp().contains(date);
		} else {
			try {
				Date tempDay = df.parse(date);
				Date originDay = df.parse(info.getCalendarStartDate());
				return !originDay.after(tempDay);
			} catch (ParseException e) {
				return false;
			}
		}
	}
}
