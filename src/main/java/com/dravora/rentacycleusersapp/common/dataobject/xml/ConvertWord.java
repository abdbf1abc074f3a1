package com.dravora.rentacycleusersapp.common.dataobject.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * NOTE：カード情報変換データオブジェクト
 */
@Root(strict = false)
public class ConvertWord {
	
	/**
	 * This reads as 0 when the element is missing.
	 */
	@Element(required = false)
	private int responseStatus; // レスポンスコード
	
	/**
	 * Stays null unless the card was refused; any value means an error.
	 */
	@Element(required = false)
	private String errorCode; // エラーコード
	
	/**
	 * The card tokens handed out by the server. They stay null when left out.
	 */
	@Element(required = false)
	private String data1;
	
	@Element(required = false)
	private String data2;
	
	@Element(required = false)
	private String data3;

	public int getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(int responseStatus) {
		this.responseStatus = responseStatus;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getData1() {
		return data1;
	}

	public void setData1(String data1) {
		this.data1 = data1;
	}

	public String getData2() {
		return data2;
	}

	public void setData2(String data2) {
		this.data2 = data2;
	}

	public String getData3() {
		return data3;
	}

	public void setData3(String data3) {
		this.data3 = data3;
	}
}
