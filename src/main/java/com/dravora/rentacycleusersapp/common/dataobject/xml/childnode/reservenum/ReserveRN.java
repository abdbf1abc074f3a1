package com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.reservenum;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Bikes still free at the landmark on one date. date is "yyyy-MM-dd" text, the same form as the
 * calendar's cells; a missing availableNum reads as 0.
 */
@Root(strict = false)
public class ReserveRN {
	
	@Element(required = false)
	private String date;
	@Element(required = false)
	private int availableNum;
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getAvailableNum() {
		return availableNum;
	}
	public void setAvailableNum(int availableNum) {
		this.availableNum = availableNum;
	}
}
