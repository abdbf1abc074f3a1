/*
 * Holds a parsed reservation response with a status code, an attestation result and a list of
 * reservation entries. Unknown elements are ignored, and every member is optional, so missing ints
 * read as 0.
 */
package com.dravora.rentacycleusersapp.common.dataobject.xml;

import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.reserve.ReserveR;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * NOTE：予約情報データオブジェクト
 */
@Root(strict = false)
public class Reserve {
	
	@Element(required = false)
	private int responseStatus; // レスポンス情報
	
	@Element(required = false)
	private int attestationResult; // 検証結果
	
	/**
	 * Items are read from ReserveR elements inside a wrapper named reserves; if the wrapper is
	 * missing, the list stays null, so callers must check for null before iterating.
	 */
	@ElementList(entry = "ReserveR", name = "reserves", required = false)
	private List<ReserveR> reserves; // 予約情報内部クラス

	public int getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(int responseStatus) {
		this.responseStatus = responseStatus;
	}

	public int getAttestationResult() {
		return attestationResult;
	}

	public void setAttestationResult(int attestationResult) {
		this.attestationResult = attestationResult;
	}

	public List<ReserveR> getReserves() {
		return reserves;
	}

	public void setReserves(List<ReserveR> reserves) {
		this.reserves = reserves;
	}
}
