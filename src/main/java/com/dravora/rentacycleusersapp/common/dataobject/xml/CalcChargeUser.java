/*
 * Target for Simple XML deserialization of a charge-estimate response, holding a status code and a
 * list of results. strict = false skips unknown elements, and an absent element leaves
 * responseStatus at 0.
 */
package com.dravora.rentacycleusersapp.common.dataobject.xml;

import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.calc.CalcResult;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * NOTE：料金試算データオブジェクト
 */
@Root(strict = false)
public class CalcChargeUser {
	
	@Element(required = false)
	private int responseStatus;

	/**
	 * With no name given, the wrapping element takes the field name calcResults, and each item is
	 * read from a CalcResult element; if the wrapper is missing, the list stays null.
	 */
	@ElementList(entry = "CalcResult", required = false)
	private List<CalcResult> calcResults;

	public int getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(int responseStatus) {
		this.responseStatus = responseStatus;
	}

	public List<CalcResult> getCalcResults() {
		return calcResults;
	}

	public void setCalcResults(List<CalcResult> calcResults) {
		this.calcResults = calcResults;
	}
}
