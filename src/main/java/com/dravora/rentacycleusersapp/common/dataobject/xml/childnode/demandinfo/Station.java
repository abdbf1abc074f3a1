/*
 * Maps one station tag to its name, address, port count, rental and return time windows kept as
 * strings, and its coordinates. Every field is optional and takes its XML tag name from the field
 * name exactly as spelled.
 */
package com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.demandinfo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="station", strict = false)
public class Station {

	@Element(required = false)
	private String stName;
	@Element(required = false)
	private String stAddress;
	/**
	 * portNum reads as 0 when its tag is missing.
	 */
	@Element(required = false)
	private int portNum;
	/**
	 * All four time fields are stored as text with no parsing, so their format is whatever the
	 * sender used.
	 */
	@Element(required = false)
	private String stRentalOpenTime;
	@Element(required = false)
	private String stRentalCloseTime;
	@Element(required = false)
	private String stReturnOpentime;
	/**
	 * Tag names follow field names, so this field is read from a tag spelled StReturnCloseTime
	 * with a capital S, and the field before it is read from stReturnOpentime with a lower-case t.
	 */
	@Element(required = false)
	private String StReturnCloseTime;
	@Element(required = false)
	private double stLatitude;
	/**
	 * The value is read from a tag named stLongtude, matching the field's spelling.
	 */
	@Element(required = false)
	private double stLongtude;
	
	public String getStName() {
		return stName;
	}
	public void setStName(String stName) {
		this.stName = stName;
	}
	public String getStAddress() {
		return stAddress;
	}
	public void setStAddress(String stAddress) {
		this.stAddress = stAddress;
	}
	public int getPortNum() {
		return portNum;
	}
	public void setPortNum(int portNum) {
		this.portNum = portNum;
	}
	public String getStRentalOpenTime() {
		return stRentalOpenTime;
	}
	public void setStRentalOpenTime(String stRentalOpenTime) {
		this.stRentalOpenTime = stRentalOpenTime;
	}
	public String getStRentalCloseTime() {
		return stRentalCloseTime;
	}
	public void setStRentalCloseTime(String stRentalCloseTime) {
		this.stRentalCloseTime = stRentalCloseTime;
	}
	public String getStReturnOpentime() {
		return stReturnOpentime;
	}
	public void setStReturnOpentime(String stReturnOpentime) {
		this.stReturnOpentime = stReturnOpentime;
	}
	public String getStReturnCloseTime() {
		return StReturnCloseTime;
	}
	public void setStReturnCloseTime(String stReturnCloseTime) {
		// The field is assigned by its bare name; no this. is needed because the parameter differs
		// in its first letter.
		StReturnCloseTime = stReturnCloseTime;
	}
	public double getStLatitude() {
		return stLatitude;
	}
	public void setStLatitude(double stLatitude) {
		this.stLatitude = stLatitude;
	}
	public double getStLongtude() {
		return stLongtude;
	}
	public void setStLongtude(double stLongtude) {
		this.stLongtude = stLongtude;
	}
}
