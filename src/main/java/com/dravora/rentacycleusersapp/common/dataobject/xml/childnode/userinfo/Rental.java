/*
 * Maps one rental tag to a rental number, start and end dates as text, a count, a payment amount,
 * a status code, a bicycle number and a key, each read from an optional child tag.
 */
package com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.userinfo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="rental", strict = false)
public class Rental {

	/**
	 * Simple XML uses this no-argument constructor to create the object before it fills the fields
	 * by reflection, so it must stay even if other constructors are added.
	 */
	public Rental(){

	}

	@Element(required = false)
	private String rentalNo;
	@Element(required = false)
	private String rentalStartDate;
	@Element(required = false)
	private String rentalEndDate;
	@Element(required = false)
	private int rentalNum;
	/**
	 * This is a long, so payment values beyond the int range still parse here.
	 */
	@Element(required = false)
	private long rentalPayment;
	/**
	 * The status is a bare int code, and 0 is also what a missing tag yields.
	 */
	@Element(required = false)
	private int rentalStatus;
	/**
	 * The bicycle number is a String, so leading zeros or letters survive parsing.
	 */
	@Element(required = false)
	private String rentalBicycleNum;
	/**
	 * The key is returned as stored, and a missing tag leaves null.
	 */
	@Element(required = false)
	private String rentalKey;
	
	public String getRentalNo() {
		return rentalNo;
	}
	public void setRentalNo(String rentalNo) {
		this.rentalNo = rentalNo;
	}
	public String getRentalStartDate() {
		return rentalStartDate;
	}
	public void setRentalStartDate(String rentalStartDate) {
		this.rentalStartDate = rentalStartDate;
	}
	public String getRentalEndDate() {
		return rentalEndDate;
	}
	public void setRentalEndDate(String rentalEndDate) {
		this.rentalEndDate = rentalEndDate;
	}
	public int getRentalNum() {
		return rentalNum;
	}
	public void setRentalNum(int rentalNum) {
		this.rentalNum = rentalNum;
	}
	public long getRentalPayment() {
		return rentalPayment;
	}
	public void setRentalPayment(long rentalPayment) {
		this.rentalPayment = rentalPayment;
	}
	public int getRentalStatus() {
		return rentalStatus;
	}
	public void setRentalStatus(int rentalStatus) {
		this.rentalStatus = rentalStatus;
	}
	public String getRentalBicycleNum() {
		return rentalBicycleNum;
	}
	public void setRentalBicycleNum(String rentalBicycleNum) {
		this.rentalBicycleNum = rentalBicycleNum;
	}
	public String getRentalKey() {
		return rentalKey;
	}
	public void setRentalKey(String rentalKey) {
		this.rentalKey = rentalKey;
	}
}
