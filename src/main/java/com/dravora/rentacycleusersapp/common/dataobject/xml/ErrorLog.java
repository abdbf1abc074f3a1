/*
 * Holds the server's reply to an error log upload; only the status code is read, and strict =
 * false skips any other elements.
 */
package com.dravora.rentacycleusersapp.common.dataobject.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * NOTE：エラーログ送信データオブジェクト
 */
@Root(strict = false)
public class ErrorLog {
	
	/**
	 * When the element is missing the field stays 0, so 0 also means no status was sent.
	 */
	@Element(required = false)
	private int responseStatus; // レスポンスコード

	public int getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(int responseStatus) {
		this.responseStatus = responseStatus;
	}
}
