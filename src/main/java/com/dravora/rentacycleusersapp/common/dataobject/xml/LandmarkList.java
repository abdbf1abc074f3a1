/*
 * Holds a parsed landmark response with a status code and a list of landmark entries; unknown
 * elements are ignored, and a missing status leaves 0.
 */
package com.dravora.rentacycleusersapp.common.dataobject.xml;

import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.landmarklist.LandmarkNum;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * NOTE：ランドマーク情報データオブジェクト
 */
@Root(strict = false)
public class LandmarkList {
	
	@Element(required = false)
	private int responseStatus;
	
	/**
	 * Items are read from LandmarkNum elements inside a landmarkNums wrapper; if the wrapper is
	 * missing, the list stays null rather than becoming empty.
	 */
	@ElementList(entry = "LandmarkNum", name = "landmarkNums", required = false)
	private List<LandmarkNum> landmarkNums;

	public int getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(int responseStatus) {
		this.responseStatus = responseStatus;
	}

	public List<LandmarkNum> getLandmarkNums() {
		return landmarkNums;
	}

	public void setLandmarkNums(List<LandmarkNum> landmarkNums) {
		this.landmarkNums = landmarkNums;
	}
}
