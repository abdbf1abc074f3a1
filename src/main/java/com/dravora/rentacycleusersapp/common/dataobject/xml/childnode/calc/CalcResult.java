/*
 * Holds a calculation reply read by Simple XML. It carries an int result code, a settlement
 * string, int payment, rental and freeTime amounts, and an optional list of Option entries, and
 * each field has a plain getter and setter.
 */
package com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.calc;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * With strict set to false, child tags that match no field are skipped instead of failing the
 * read.
 */
@Root(name = "calcResult",strict = false)
public class CalcResult {
	
	/**
	 * Any int field left out of the XML stays 0, so a missing value can't be told apart from an
	 * explicit zero.
	 */
	@Element(required = false)
	private int result;
	@Element(required = false)
	private String settlement;
	@Element(required = false)
	private int payment;
	@Element(required = false)
	private int rental;
	/**
	 * Items are read from Option tags inside an options wrapper tag; if the wrapper is absent the
	 * list stays null, so check it before iterating.
	 */
	@ElementList(entry = "Option", required = false)
	private List<Option> options;
	@Element(required = false)
	private int freeTime;
	
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public String getSettlement() {
		return settlement;
	}
	public void setSettlement(String settlement) {
		this.settlement = settlement;
	}
	public int getPayment() {
		return payment;
	}
	public void setPayment(int payment) {
		this.payment = payment;
	}
	public int getRental() {
		return rental;
	}
	public void setRental(int rental) {
		this.rental = rental;
	}
	public List<Option> getOptions() {
		return options;
	}
	public void setOptions(List<Option> options) {
		this.options = options;
	}
	public int getFreeTime() {
		return freeTime;
	}
	public void setFreeTime(int freeTime) {
		this.freeTime = freeTime;
	}
}
