/*
 * Maps one payment history record to a card company, member store, date, member number and rental
 * number as strings, plus a total amount as an int, all read from optional child tags.
 */
package com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.userinfo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The root name reserve is shared with ReserveUI. It names the tag only when this object is the
 * document root; inside another object, the field or list entry name decides the tag.
 */
@Root(name="reserve", strict = false)
public class HistoryUI {

	@Element(required = false)
	private String cardCompany;
	@Element(required = false)
	private String memberStore;
	@Element(required = false)
	private String date;
	@Element(required = false)
	private String memberNo;
	@Element(required = false)
	private String rentalNo;
	/**
	 * The total stays 0 when its tag is absent.
	 */
	@Element(required = false)
	private int totalAmount ;
	public String getCardCompany() {
		return cardCompany;
	}
	public void setCardCompany(String cardCompany) {
		this.cardCompany = cardCompany;
	}
	public String getMemberStore() {
		return memberStore;
	}
	public void setMemberStore(String memberStore) {
		this.memberStore = memberStore;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getMemberNo() {
		return memberNo;
	}
	public void setMemberNo(String memberNo) {
		this.memberNo = memberNo;
	}
	public String getRentalNo() {
		return rentalNo;
	}
	public void setRentalNo(String rentalNo) {
		this.rentalNo = rentalNo;
	}
	public int getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(int totalAmount) {
		this.totalAmount = totalAmount;
	}
	
}
