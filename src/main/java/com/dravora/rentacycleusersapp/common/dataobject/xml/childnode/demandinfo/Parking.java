/*
 * Maps one parking tag to a parking place's number, name, address, coordinates, and opening and
 * closing times, each read from an optional child tag named after the field.
 */
package com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.demandinfo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Extra child tags are skipped because strict is false.
 */
@Root(name="parking", strict = false)
public class Parking {

	@Element(required = false)
	private String parkNo;
	@Element(required = false)
	private String parkName;
	@Element(required = false)
	private String parkAddress;
	/**
	 * A missing latitude or longitude tag leaves 0.0, not null.
	 */
	@Element(required = false)
	private double parkLatitude;
	@Element(required = false)
	private double parkLongitude;
	/**
	 * Open and close times are kept as raw strings with no parsing or format check, so any text in
	 * the tag is accepted and a missing tag leaves null.
	 */
	@Element(required = false)
	private String parkOpen;
	@Element(required = false)
	private String parkClose;
	public String getParkNo() {
		return parkNo;
	}
	public void setParkNo(String parkNo) {
		this.parkNo = parkNo;
	}
	public String getParkName() {
		return parkName;
	}
	public void setParkName(String parkName) {
		this.parkName = parkName;
	}
	public String getParkAddress() {
		return parkAddress;
	}
	public void setParkAddress(String parkAddress) {
		this.parkAddress = parkAddress;
	}
	public double getParkLatitude() {
		return parkLatitude;
	}
	public void setParkLatitude(double parkLatitude) {
		this.parkLatitude = parkLatitude;
	}
	public double getParkLongitude() {
		return parkLongitude;
	}
	public void setParkLongitude(double parkLongitude) {
		this.parkLongitude = parkLongitude;
	}
	public String getParkOpen() {
		return parkOpen;
	}
	public void setParkOpen(String parkOpen) {
		this.parkOpen = parkOpen;
	}
	public String getParkClose() {
		return parkClose;
	}
	public void setParkClose(String parkClose) {
		this.parkClose = parkClose;
	}
}
