package com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.userinfo;

import org.simpleframework.xml.Root;

/**
 * An entry of UserInfo's "returns" list. The app reads none of its fields, so strict = false
 * skips every child element.
 */
@Root(name="return", strict = false)
public class ReturnUI {

	public ReturnUI(){

	}
}
