package com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.demandinfo;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * One service area polygon. The corners come from the XML as "lat,lng" text and are turned into
 * latLngs by app code after parsing.
 */
@Root(name = "serviceArea", strict = false)
public class ServiceArea {
	
	/**
	 * Each entry is one corner, for example "35.0,135.7". Null when the wrapper is missing.
	 */
	@ElementList(entry = "point", name = "points", required = false)
	private List<String> points;
	
	/**
	 * This has no annotation, so Simple neither fills it from XML nor writes it out. It stays null
	 * until app code sets it.
	 */
	private List<LatLng> latLngs;
	
	public List<String> getPoints() {
		return points;
	}
	public void setPoints(List<String> points) {
		this.points = points;
	}
	public List<LatLng> getLatLngs() {
		return latLngs;
	}
	public void setLatLngs(List<LatLng> latLngs) {
		this.latLngs = latLngs;
	}
}
