package com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.calc;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One priced option of a CalcResult. id is "Insurance" or "Raincoat"; a missing price reads as 0.
 */
@Root(name = "option", strict = false)
public class Option {
	
	@Element(required = false)
	private String id;
	@Element(required = false)
	private int price;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
}
