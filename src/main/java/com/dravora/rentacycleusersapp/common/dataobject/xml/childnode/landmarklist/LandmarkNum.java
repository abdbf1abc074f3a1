package com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.landmarklist;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Read as an entry of LandmarkList's landmarkNums, whose entry name "LandmarkNum" gives the tag.
 */
@Root(strict = false)
public class LandmarkNum {
	
	@Element(required = false)
	private String landmarkNo;
	@Element(required = false)
	private int availableNum;
	
	public String getLandmarkNo() {
		return landmarkNo;
	}
	public void setLandmarkNo(String landmarkNo) {
		this.landmarkNo = landmarkNo;
	}
	public int getAvailableNum() {
		return availableNum;
	}
	public void setAvailableNum(int availableNum) {
		this.availableNum = availableNum;
	}
	

}
