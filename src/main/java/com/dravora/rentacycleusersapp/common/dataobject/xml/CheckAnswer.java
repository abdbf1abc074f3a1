/*
 * Holds a parsed check response with a status code, a result code and an arrival time. Every
 * element is optional and unknown ones are ignored, so missing values appear as 0 for the ints and
 * null for arriveTime; a result of 0 may therefore mean the element was absent.
 */
package com.dravora.rentacycleusersapp.common.dataobject.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * NOTE：確認結果データオブジェクト
 */
@Root(strict = false)
public class CheckAnswer {
	
	@Element(required = false)
	private int responseStatus;
	
	@Element(required = false)
	private int result;
	
	@Element(required = false)
	private String arriveTime;

	public int getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(int responseStatus) {
		this.responseStatus = responseStatus;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getArriveTime() {
		return arriveTime;
	}

	public void setArriveTime(String arriveTime) {
		this.arriveTime = arriveTime;
	}
}
