/*
 * Maps one marker tag to a station record: its identifiers, address, coordinates, business hours,
 * flag and type codes, a note for each placement kind, and a bicycle count, all read from optional
 * child tags. Two extra fields, the available count and a selectable flag, carry no annotation, so
 * Simple XML neither reads nor writes them. They start at 0 and false and hold only what code sets
 * after parsing.
 */
package com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.demandinfo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict = false lets a marker tag carry children this class does not model without breaking the
 * read.
 */
@Root(name = "marker", strict = false)
public class Marker {
	
	/**
	 * The number is kept as a String, so leading zeros or letters are preserved; a missing tag
	 * leaves it null.
	 */
	@Element(required = false)
	private String 	stationNo;			// 中継所番号(ID)
	@Element(required = false)
	private String	stationName;		// 中継所名
	@Element(required = false)
	private String 	stationAddress;		// 中継所住所
	/**
	 * Missing coordinate tags leave 0.0 rather than null, so the value alone can't show that they
	 * were absent.
	 */
	@Element(required = false)
	private double	stationLatitude;	// 中継所緯度
	@Element(required = false)
	private double 	stationLongitude;	// 中継所経度
	@Element(required = false)
	private String	businessHours;		// 営業時間
	/**
	 * The flag and type fields are plain ints, so a missing tag reads as 0, the same as an
	 * explicit 0 in the XML.
	 */
	@Element(required = false)
	private int 	landmarkFlag;		// ランドマークフラグ
	@Element(required = false)
	private int 	parkingFlag;		// 駐輪場フラグ
	@Element(required = false)
	private int 	parkingType;		// 駐輪場設置場所区分
	@Element(required = false)
	private String	detail;				// 設置場所詳細　中継所
	@Element(required = false)
	private String	landmarkNote;		// 設置場所詳細　ランドマーク
	@Element(required = false)
	private String	parkingNote;		// 設置場所詳細　駐輪場
	@Element(required = false)
	private int	 	cycleNum;			// 自転車保有台数
	/**
	 * This is also 0 when absent, so a marker with no deleteFlag tag looks the same as one sent
	 * with 0.
	 */
	@Element(required = false)
	private int 	deleteFlag;			// 中継所削除フラグ
	
	/**
	 * The field starts at 0, which is also Java's default. It has no annotation, so parsing never
	 * fills it and it changes only through setAvailableNumber.
	 */
	private int availableNumber = 0;	// 借りられる自転車数
	private boolean selectable;			// 選択可能かどうかを判断

	// Getter and Setter
	public String getStationNo() {
		return stationNo;
	}
	public void setStationNo(String stationNo) {
		this.stationNo = stationNo;
	}
	public String getStationName() {
		return stationName;
	}
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
	public String getStationAddress() {
		return stationAddress;
	}
	public void setStationAddress(String stationAddress) {
		this.stationAddress = stationAddress;
	}
	public double getStationLatitude() {
		return stationLatitude;
	}
	public void setStationLatitude(double stationLatitude) {
		this.stationLatitude = stationLatitude;
	}
	public double getStationLongitude() {
		return stationLongitude;
	}
	public void setStationLongitude(double stationLongitude) {
		this.stationLongitude = stationLongitude;
	}
	public String getBusinessHours() {
		return businessHours;
	}
	public void setBusinessHours(String businessHours) {
		this.businessHours = businessHours;
	}
	public int getLandmarkFlag() {
		return landmarkFlag;
	}
	public void setLandmarkFlag(int landmarkFlag) {
		this.landmarkFlag = landmarkFlag;
	}
	public int getParkingFlag() {
		return parkingFlag;
	}
	public void setParkingFlag(int parkingFlag) {
		this.parkingFlag = parkingFlag;
	}
	public int getParkingType() {
		return parkingType;
	}
	public void setParkingType(int parkingType) {
		this.parkingType = parkingType;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getLandmarkNote() {
		return landmarkNote;
	}
	public void setLandmarkNote(String landmarkNote) {
		this.landmarkNote = landmarkNote;
	}
	public String getParkingNote() {
		return parkingNote;
	}
	public void setParkingNote(String parkingNote) {
		this.parkingNote = parkingNote;
	}
	public int getCycleNum() {
		return cycleNum;
	}
	public void setCycleNum(int cycleNum) {
		this.cycleNum = cycleNum;
	}
	public int getDeleteFlag() {
		return deleteFlag;
	}
	public void setDeleteFlag(int deleteFlag) {
		this.deleteFlag = deleteFlag;
	}
	public int getAvailableNumber() {
		return availableNumber;
	}
	/**
	 * There is no range check, so a negative count is stored as given.
	 */
	public void setAvailableNumber(int availableNumber) {
		this.availableNumber = availableNumber;
	}
	public boolean isSelectable() {
		return selectable;
	}
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}
	
}
