package com.dravora.rentacycleusersapp.common.dataobject.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * NOTE：スタッフ位置情報データオブジェクト
 */
@Root(strict = false)
public class StaffLocation {
	
	/**
	 * Missing int and double elements read as 0, so a missing position is 0,0.
	 */
	@Element(required = false)
	private int responseStatus; // レスポンスコード
	
	/**
	 * 0 when a position was returned.
	 */
	@Element(required = false)
	private int result; // 取得結果
	
	@Element(required = false)
	private double latitude; // 緯度
	
	@Element(required = false)
	private double longitude; // 経度

	public int getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(int responseStatus) {
		this.responseStatus = responseStatus;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
