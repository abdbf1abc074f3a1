/*
 * Holds a parsed schedule response with a status code and a list of date strings; unknown elements
 * are ignored.
 */
package com.dravora.rentacycleusersapp.common.dataobject.xml;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * NOTE：スケジュール一覧データオブジェクト
 */
@Root(strict = false)
public class ScheduleNum {
	
	@Element(required = false)
	private int responseStatus; // レスポンスコード
	
	/**
	 * Each date is the text of a String element inside the scheduleDate wrapper; if the wrapper is
	 * missing, the list stays null.
	 */
	@ElementList(entry = "String", name = "scheduleDate", required = false)
	private List<String> scheduleDate; // 日付一覧

	public int getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(int responseStatus) {
		this.responseStatus = responseStatus;
	}

	public List<String> getScheduleDate() {
		return scheduleDate;
	}

	public void setScheduleDate(List<String> scheduleDate) {
		this.scheduleDate = scheduleDate;
	}
}
