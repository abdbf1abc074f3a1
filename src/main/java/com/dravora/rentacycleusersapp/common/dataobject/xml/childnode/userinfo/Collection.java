/*
 * Maps one collection tag to a collection number, a date string, and a latitude and longitude,
 * each read from an optional child tag.
 */
package com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.userinfo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="collection", strict = false)
public class Collection {

	@Element(required = false)
	private String collectNo;
	/**
	 * The date is kept as raw text, and nothing here parses or checks it.
	 */
	@Element(required = false)
	private String collectDate;
	/**
	 * Missing coordinate tags leave 0.0.
	 */
	@Element(required = false)
	private double collectLatitude;
	@Element(required = false)
	private double collectLongitude;
	
	public String getCollectNo() {
		return collectNo;
	}
	public void setCollectNo(String collectNo) {
		this.collectNo = collectNo;
	}
	public String getCollectDate() {
		return collectDate;
	}
	public void setCollectDate(String collectDate) {
		this.collectDate = collectDate;
	}
	public double getCollectLatitude() {
		return collectLatitude;
	}
	public void setCollectLatitude(double collectLatitude) {
		this.collectLatitude = collectLatitude;
	}
	public double getCollectLongitude() {
		return collectLongitude;
	}
	public void setCollectLongitude(double collectLongitude) {
		this.collectLongitude = collectLongitude;
	}
}
