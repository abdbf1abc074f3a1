/*
 * Holds a parsed user-information response: scalar status, point, amount, count, flag and number
 * fields, plus six lists covering reservations, orders, rentals, collections, returns and history.
 * Simple XML fills the fields by element name, and strict = false skips any element not declared
 * here. Every member is optional, so an absent scalar keeps its Java default (0 for numbers, null
 * for taskNo) and an absent list stays null. A numeric element whose text does not parse as its
 * field's type makes deserialization of the whole response fail.
 */
package com.dravora.rentacycleusersapp.common.dataobject.xml;

import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.userinfo.Collection;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.userinfo.HistoryUI;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.userinfo.OrderUI;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.userinfo.Rental;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.userinfo.ReserveUI;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.userinfo.ReturnUI;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * NOTE：ユーザー情報取得データオブジェクト
 */
@Root(strict = false)
public class UserInfo {
	
	/**
	 * A value of 0 can mean either a sent 0 or a missing element; nothing in this class separates
	 * the two cases.
	 */
	@Element(required = false)
	private int responseStatus; // レスポンス情報
	
	@Element(required = false)
	private int status; // ステータス
	
	/**
	 * Read as a long, so values beyond the int range still parse here.
	 */
	@Element(required = false)
	private long payment; // ポイント
	
	@Element(required = false)
	private String taskNo; // タスク番号
	
	/**
	 * Also a long, while totalHistoryCount, rentalNo and extraAmount below are ints; text outside
	 * the int range in those elements makes parsing fail.
	 */
	@Element(required = false)
	private long totalAmount; // 立替支払総額
	
	@Element(required = false)
	private int totalHistoryCount; // 取引件数
	
	@Element(required = false)
	private int demandFlag; // 請求発生フラグ
	
	@Element(required = false)
	private int rentalNo; // レンタサイクルNo
	
	@Element(required = false)
	private int extraAmount; // 差額
	
	/**
	 * Each list has its own wrapper name and entry name, and both must match the XML exactly for
	 * items to be read.
	 */
	@ElementList(entry = "ReserveUI", name = "reserves", required = false)
	private List<ReserveUI> reserves;
	
	@ElementList(entry = "OrderUI", name = "orders", required = false)
	private List<OrderUI> orders;
	
	@ElementList(entry = "Rental", name = "rentals", required = false)
	private List<Rental> rentals;
	
	@ElementList(entry = "Collection", name = "collections", required = false)
	private List<Collection> collections;
	
	@ElementList(entry = "ReturnUI", name = "returns", required = false)
	private List<ReturnUI> returns;
	
	/**
	 * The wrapper is named historys, and that exact spelling is matched against the XML.
	 */
	@ElementList(entry = "HistoryUI", name = "historys", required = false)
	private List<HistoryUI> historys;

	public int getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(int responseStatus) {
		this.responseStatus = responseStatus;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getPayment() {
		return payment;
	}

	public void setPayment(long payment) {
		this.payment = payment;
	}

	public List<ReserveUI> getReserves() {
		return reserves;
	}

	public void setReserves(List<ReserveUI> reserves) {
		this.reserves = reserves;
	}

	public List<OrderUI> getOrders() {
		return orders;
	}

	public void setOrders(List<OrderUI> orders) {
		this.orders = orders;
	}

	public List<Rental> getRentals() {
		return rentals;
	}

	public void setRentals(List<Rental> rentals) {
		this.rentals = rentals;
	}

	public List<Collection> getCollections() {
		return collections;
	}

	public void setCollections(List<Collection> collections) {
		this.collections = collections;
	}

	public List<ReturnUI> getReturns() {
		return returns;
	}

	public void setReturns(List<ReturnUI> returns) {
		this.returns = returns;
	}

	public List<HistoryUI> getHistorys() {
		return historys;
	}

	public void setHistorys(List<HistoryUI> historys) {
		this.historys = historys;
	}

	public String getTaskNo() {
		return taskNo;
	}

	public void setTaskNo(String taskNo) {
		this.taskNo = taskNo;
	}

	public long getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(long totalAmount) {
		this.totalAmount = totalAmount;
	}

	public int getTotalHistoryCount() {
		return totalHistoryCount;
	}

	public void setTotalHistoryCount(int totalHistoryCount) {
		this.totalHistoryCount = totalHistoryCount;
	}

	public int getDemandFlag() {
		return demandFlag;
	}

	public void setDemandFlag(int demandFlag) {
		this.demandFlag = demandFlag;
	}

	public int getRentalNo() {
		return rentalNo;
	}

	public void setRentalNo(int rentalNo) {
		this.rentalNo = rentalNo;
	}

	public int getExtraAmount() {
		return extraAmount;
	}

	public void setExtraAmount(int extraAmount) {
		this.extraAmount = extraAmount;
	}
}
