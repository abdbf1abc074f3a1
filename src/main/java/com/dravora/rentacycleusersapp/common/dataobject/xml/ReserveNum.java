/*
 * Holds a parsed reservation-number response with a status code and a list of entries; unknown
 * elements are ignored and both members are optional.
 */
package com.dravora.rentacycleusersapp.common.dataobject.xml;

import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.reservenum.ReserveRN;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * NOTE：予約番号一覧データオブジェクト
 */
@Root(strict = false)
public class ReserveNum {
	
	@Element(required = false)
	private int responseStatus; // レスポンスコード
	
	/**
	 * Items are read from ReserveRN elements inside a reserves wrapper; if the wrapper is missing,
	 * the list stays null.
	 */
	@ElementList(entry = "ReserveRN", name = "reserves", required = false)
	private List<ReserveRN> reserves; // 予約番号一覧内部クラス

	public int getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(int responseStatus) {
		this.responseStatus = responseStatus;
	}

	public List<ReserveRN> getReserves() {
		return reserves;
	}

	public void setReserves(List<ReserveRN> reserves) {
		this.reserves = reserves;
	}
}
