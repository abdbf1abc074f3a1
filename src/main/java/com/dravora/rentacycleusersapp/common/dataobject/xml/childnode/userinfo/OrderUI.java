package com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.userinfo;

import org.simpleframework.xml.Root;

/**
 * An entry of UserInfo's "orders" list. The app reads none of its fields, so strict = false skips
 * every child element.
 */
@Root(name="order", strict = false)
public class OrderUI {

	public OrderUI(){

	}
}
