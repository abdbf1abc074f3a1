/*
 * Maps the demandInfo response XML through Simple annotations: a status code, the lists of relay
 * points and service areas, and the start and end of the on-demand hours. strict = false skips any
 * element not declared here. Every element is optional, so absent numbers read as 0 and absent
 * objects stay null.
 */
package com.dravora.rentacycleusersapp.common.dataobject.xml;

import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.demandinfo.Marker;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.demandinfo.ServiceArea;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * NOTE：需要情報データオブジェクト
 */
@Root(strict = false)
public class DemandInfo {
	
	/**
	 * This reads as 0 when the element is missing.
	 */
	@Element(required = false)
	private int responseStatus; // レスポンスコード
	
	/**
	 * Both lists stay null, not empty, when their wrapper is missing.
	 */
	@ElementList(entry = "Marker", name = "markers", required = false)
	private List<Marker> markers; // 中継所一覧
	
	@ElementList(entry = "ServiceArea", name = "serviceAreas", required = false)
	private List<ServiceArea> serviceAreas; // サービスエリア一覧
	
	/**
	 * On-demand hours as "HH:mm" text.
	 */
	@Element(required = false)
	private String demandHoursSt; // 即時注文受付開始時刻
	
	@Element(required = false)
	private String demandHoursEd; // 即時注文受付終了時刻

	public int getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(int responseStatus) {
		this.responseStatus = responseStatus;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	/**
	 * Keeps the caller's list object itself; no copy is made.
	 */
	public void setMarkers(List<Marker> markers) {
		this.markers = markers;
	}

	public List<ServiceArea> getServiceAreas() {
		return serviceAreas;
	}

	public void setServiceAreas(List<ServiceArea> serviceAreas) {
		this.serviceAreas = serviceAreas;
	}

	public String getDemandHoursSt() {
		return demandHoursSt;
	}

	public void setDemandHoursSt(String demandHoursSt) {
		this.demandHoursSt = demandHoursSt;
	}

	public String getDemandHoursEd() {
		return demandHoursEd;
	}

	public void setDemandHoursEd(String demandHoursEd) {
		this.demandHoursEd = demandHoursEd;
	}
}
