/*
 * Holds a parsed reservation-proof response with a status code, an attestation result, an order
 * number and a task number. strict = false ignores unknown elements, and each listed element is
 * optional.
 */
package com.dravora.rentacycleusersapp.common.dataobject.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * NOTE：予約証明データオブジェクト
 */
@Root(strict = false)
public class Order {
	
	@Element(required = false)
	private int responseStatus; // レスポンスコード
	
	/**
	 * Stays 0 when the element is missing, so a 0 here can mean either a sent 0 or no element at
	 * all.
	 */
	@Element(required = false)
	private int attestationResult; // 検証結果

	/**
	 * Both number fields are kept as strings and stay null when their elements are absent.
	 */
	@Element(required = false)
	private String orderNo;
	
	@Element(required = false)
	private String taskNo;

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

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getTaskNo() {
		return taskNo;
	}

	public void setTaskNo(String taskNo) {
		this.taskNo = taskNo;
	}
}
