/*
 * Maps one reserve tag to a reservation number, status, date, count and place code. A separate
 * place name field is not mapped to XML; it starts null and holds only what code sets with
 * setReservePlaceName.
 */
package com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.userinfo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict = false lets the reserve tag hold extra children without failing the read.
 */
@Root(name="reserve", strict = false)
public class ReserveUI {

	@Element(required = false)
	private String reserveNo;
	@Element(required = false)
	private int reserveStatus;
	@Element(required = false)
	private String reserveDate;
	@Element(required = false)
	private int reserveNum;
	/**
	 * reservePlace holds the place value from the XML as text, while reservePlaceName below it is
	 * never filled by parsing.
	 */
	@Element(required = false)
	private String reservePlace;
	private String reservePlaceName;
	
	public String getReserveNo() {
		return reserveNo;
	}
	public void setReserveNo(String reserveNo) {
		this.reserveNo = reserveNo;
	}
	public int getReserveStatus() {
		return reserveStatus;
	}
	public void setReserveStatus(int reserveStatus) {
		this.reserveStatus = reserveStatus;
	}
	public String getReserveDate() {
		return reserveDate;
	}
	public void setReserveDate(String reserveDate) {
		this.reserveDate = reserveDate;
	}
	public int getReserveNum() {
		return reserveNum;
	}
	public void setReserveNum(int reserveNum) {
		this.reserveNum = reserveNum;
	}
	public String getReservePlace() {
		return reservePlace;
	}
	public void setReservePlace(String reservePlace) {
		this.reservePlace = reservePlace;
	}
	public String getReservePlaceName() {
		return reservePlaceName;
	}
	public void setReservePlaceName(String reservePlaceName) {
		this.reservePlaceName = reservePlaceName;
	}
	
}
