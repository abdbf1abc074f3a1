/*
 * Holds a reservation reply read by Simple XML: an optional reservation number string and an
 * optional int result code.
 */
package com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.reserve;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ReserveR {
	
	@Element(required = false)
	private String reserveNo;
	/**
	 * A missing result tag leaves 0, which can't be told apart from a 0 that was sent.
	 */
	@Element(required = false)
	private int result;
	
	public String getReserveNo() {
		return reserveNo;
	}
	public void setReserveNo(String reserveNo) {
		this.reserveNo = reserveNo;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
}
