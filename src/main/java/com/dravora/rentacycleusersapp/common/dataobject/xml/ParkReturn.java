package com.dravora.rentacycleusersapp.common.dataobject.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * NOTE：パーキング返却データオブジェクト
 */
@Root(strict = false)
public class ParkReturn {
	
	/**
	 * Both codes read as 0 when missing, so a 0 cannot be told apart from a missing element.
	 */
	@Element(required = false)
	private int responseStatus; // レスポンスコード
	
	@Element(required = false)
	private int attestationResult; // 検証結果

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
}
