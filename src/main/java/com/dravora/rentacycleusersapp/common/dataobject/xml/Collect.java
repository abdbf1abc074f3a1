/*
 * Holds a parsed collection-proof response with a status code, an attestation result, a collect
 * number and a task number. strict = false lets unknown elements through, and each listed element
 * is optional.
 */
package com.dravora.rentacycleusersapp.common.dataobject.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * NOTE：回収証明データオブジェクト
 */
@Root(strict = false)
public class Collect {
	
	@Element(required = false)
	private int responseStatus; // レスポンスコード
	
	/**
	 * Stays 0 when the element is missing, which callers cannot tell apart from a 0 sent in the
	 * response.
	 */
	@Element(required = false)
	private int attestationResult; // 検証結果
	
	/**
	 * Both number fields are kept as strings and stay null when their elements are absent.
	 */
	@Element(required = false)
	private String collectNo;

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

	public String getCollectNo() {
		return collectNo;
	}

	public void setCollectNo(String collectNo) {
		this.collectNo = collectNo;
	}

	public String getTaskNo() {
		return taskNo;
	}

	public void setTaskNo(String taskNo) {
		this.taskNo = taskNo;
	}
}
