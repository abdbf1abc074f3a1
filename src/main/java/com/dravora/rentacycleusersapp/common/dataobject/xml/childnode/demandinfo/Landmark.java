/*
 * Maps one landmark tag to its number, name, address and coordinates, each read from a child tag
 * named after its field.
 */
package com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.demandinfo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Unknown child tags are ignored, and because every field is optional even a bare landmark tag
 * still yields an object.
 */
@Root(name="landmark", strict = false)
public class Landmark {

	@Element(required = false)
	private String landmarkNo;
	@Element(required = false)
	private String landmarkName;
	@Element(required = false)
	private String landmarkAddress;
	/**
	 * Absent coordinates stay 0.0, which is itself a valid position, so a 0.0/0.0 pair may mean
	 * the tags were missing.
	 */
	@Element(required = false)
	private double landmarkLatitude;
	@Element(required = false)
	private double landmarkLongitude;
	public String getLandmarkNo() {
		return landmarkNo;
	}
	public void setLandmarkNo(String landmarkNo) {
		this.landmarkNo = landmarkNo;
	}
	public String getLandmarkName() {
		return landmarkName;
	}
	public void setLandmarkName(String landmarkName) {
		this.landmarkName = landmarkName;
	}
	public String getLandmarkAddress() {
		return landmarkAddress;
	}
	public void setLandmarkAddress(String landmarkAddress) {
		this.landmarkAddress = landmarkAddress;
	}
	public double getLandmarkLatitude() {
		return landmarkLatitude;
	}
	public void setLandmarkLatitude(double landmarkLatitude) {
		this.landmarkLatitude = landmarkLatitude;
	}
	public double getLandmarkLongitude() {
		return landmarkLongitude;
	}
	public void setLandmarkLongitude(double landmarkLongitude) {
		this.landmarkLongitude = landmarkLongitude;
	}
	
}
