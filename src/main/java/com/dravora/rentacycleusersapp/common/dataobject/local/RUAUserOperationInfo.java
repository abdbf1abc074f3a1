/*
 * Holds in memory the state of a user's reservation steps: per-slot choices in parallel arrays,
 * plus single values such as position, order and task numbers, calendar range and temporary lists.
 * The constructor sizes every per-slot array to the same maxCount, so index i in reserveDate,
 * locationId, locationName, bikeNumber, couponNumber, payment, applyInsurance, raincoatNumber and
 * calcResultOptions describes the same slot. reserveCount records how many slots are in use and
 * starts at 1, but nothing here ties it to maxCount or to the array lengths. Getters return the
 * arrays and lists themselves rather than copies, so writes through a returned array change this
 * object.
 */
package com.dravora.rentacycleusersapp.common.dataobject.local;

import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.calc.Option;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.landmarklist.LandmarkNum;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.reservenum.ReserveRN;

import java.util.List;

public class RUAUserOperationInfo {

    // 予約情報格納パラメータ
    private int reserveCount = 1;
    /**
     * Valid indexes for the per-slot arrays run from 0 to maxCount - 1; an index at or past the
     * length throws ArrayIndexOutOfBoundsException.
     */
    private String reserveDate[]; // 予約日付
    private String locationId[]; // 予約ランドマークID
    private String locationName[]; // 予約ランドマーク
    /**
     * The int arrays start zero-filled, so an unset slot reads as 0, and a stored 0 cannot be told
     * apart from a slot that was never set.
     */
    private int bikeNumber[]; // 借りるレンタサイクル番号
    /**
     * Unlike the fields around it, this is a single value rather than a per-slot array.
     */
    private String rentalNumber; // 借りたレンタサイクル番号
    private String couponNumber[]; // 割引クーポン[]
    private int payment[]; // 予約時に選択したお支払い方法
    private int applyInsurance[]; // 利用の有無フラグ[]
    private int raincoatNumber[]; // 雨専レインコート利用枚数[]
    private boolean readAgreementInsurance; // 保険約款既読フラグ
    private boolean readAgreementRaincoat; // 雨専レインコート利用同意既読フラグ
    private double latitude; // 緯度
    private double longitude; // 経度
    private String detail; // 申請詳細
    private String orderNo; // 予約番号
    private String collectNo; // 受付番号
    private String taskNo; // タスク番号
    private String arriveTime; // 到着時刻
    private String calendarStartDate; // カレンダービューの最初の日付
    private String calendarEndDate; // カレンダービューの最後の日付
    /**
     * The three temp lists start null and change only through their setters, so any reader must
     * allow for null until a setter has run.
     */
    private List<LandmarkNum> reserveLNsTemp; // イベントリスナー用の一時変数
    private List<ReserveRN> reserveRNsTemp; // イベントリスナー用の一時変数
    private List<String> reserveSNsTemp; // イベントリスナー用の一時変数
    /**
     * One list per slot; each element is null until a list is assigned to that slot.
     */
    private List<Option> calcResultOptions[]; // オプション詳細ダイアログに渡す情報

    /**
     * maxCount sets the length of every per-slot array: 0 gives empty arrays and a negative value
     * throws NegativeArraySizeException. Example: with maxCount 3, reserveDate starts as {null,
     * null, null} and payment as {0, 0, 0}.
     */
    public RUAUserOperationInfo(int maxCount) {
        reserveDate = new String[maxCount]; // 予約日付
        locationId = new String[maxCount]; // 予約ランドマークID
        locationName = new String[maxCount]; // 予約ランドマーク
        bikeNumber = new int[maxCount]; // 借りるレンタサイクル番号
        rentalNumber = null; // 借りたレンタサイクル番号
        couponNumber = new String[maxCount]; // 割引クーポン
        payment = new int[maxCount]; // 予約時に選択したお支払い方法
        applyInsurance = new int[maxCount]; // 利用の有無フラグ
        raincoatNumber = new int[maxCount]; // 雨専レインコート利用枚数

        // From here to the temp lists, the assignments restate Java's default values, so removing
        // them would not change the starting state.
        readAgreementInsurance = false; // 保険約款既読フラグ
        readAgreementRaincoat = false; // 雨専レインコート利用同意既読フラグ
        latitude = 0.0; // 緯度
        longitude = 0.0; // 経度
        detail = null; // 申請詳細
        orderNo = null; // 予約番号
        collectNo = null; // 受付番号
        taskNo = null; // タスク番号
        arriveTime = null; // 到着時刻
        calendarStartDate = null; // カレンダービューの最初の日付
        calendarEndDate = null; // カレンダービューの最後の日付
        reserveLNsTemp = null; // イベントリスナー用の一時変数
        reserveRNsTemp = null; // イベントリスナー用の一時変数
        reserveSNsTemp = null; // イベントリスナー用の一時変数

        // Java does not allow new List<Option>[n], so a raw List array is created instead; each
        // element stays null until it is set.
        calcResultOptions = new List[maxCount]; // オプション詳細ダイアログに渡す情報
    }

    public int getReserveCount() {
        return reserveCount;
    }

    /**
     * There is no range check, so a value larger than the array length is stored as given.
     */
    public void setReserveCount(int reserveCount) {
        this.reserveCount = reserveCount;
    }

    /**
     * Returns the live array, so writing reserveDate[i] through it updates this object without
     * calling the setter.
     */
    public String[] getReserveDate() {
        return reserveDate;
    }

    /**
     * Replaces the whole array; the new length need not match maxCount or the other per-slot
     * arrays, so keeping them parallel is up to the caller.
     */
    public void setReserveDate(String[] reserveDate) {
        this.reserveDate = reserveDate;
    }

    public String[] getLocationId() {
        return locationId;
    }

    public void setLocationId(String[] locationId) {
        this.locationId = locationId;
    }

    public String[] getLocationName() {
        return locationName;
    }

    public void setLocationName(String[] locationName) {
        this.locationName = locationName;
    }

    public int[] getBikeNumber() {
        return bikeNumber;
    }

    public void setBikeNumber(int[] bikeNumber) {
        this.bikeNumber = bikeNumber;
    }

    public String getRentalNumber() {
        return rentalNumber;
    }

    public void setRentalNumber(String rentalNumber) {
        this.rentalNumber = rentalNumber;
    }

    public String[] getCouponNumber() {
        return couponNumber;
    }

    public void setCouponNumber(String[] couponNumber) {
        this.couponNumber = couponNumber;
    }

    public int[] getPayment() {
        return payment;
    }

    public void setPayment(int[] payment) {
        this.payment = payment;
    }

    public int[] getApplyInsurance() {
        return applyInsurance;
    }

    public void setApplyInsurance(int[] applyInsurance) {
        this.applyInsurance = applyInsurance;
    }

    public int[] getRaincoatNumber() {
        return raincoatNumber;
    }

    public void setRaincoatNumber(int[] raincoatNumber) {
        this.raincoatNumber = raincoatNumber;
    }

    public boolean isReadAgreementInsurance() {
        return readAgreementInsurance;
    }

    public void setReadAgreementInsurance(boolean readAgreementInsurance) {
        this.readAgreementInsurance = readAgreementInsurance;
    }

    public boolean isReadAgreementRaincoat() {
        return readAgreementRaincoat;
    }

    public void setReadAgreementRaincoat(boolean readAgreementRaincoat) {
        this.readAgreementRaincoat = readAgreementRaincoat;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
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

    public String getArriveTime() {
        return arriveTime;
    }

    public void setArriveTime(String arriveTime) {
        this.arriveTime = arriveTime;
    }

    public String getCalendarStartDate() {
        return calendarStartDate;
    }

    public void setCalendarStartDate(String calendarStartDate) {
        this.calendarStartDate = calendarStartDate;
    }

    public String getCalendarEndDate() {
        return calendarEndDate;
    }

    public void setCalendarEndDate(String calendarEndDate) {
        this.calendarEndDate = calendarEndDate;
    }

    public List<String> getReserveSNsTemp() {
        return reserveSNsTemp;
    }

    public void setReserveSNsTemp(List<String> reserveSNsTemp) {
        this.reserveSNsTemp = reserveSNsTemp;
    }

    public List<ReserveRN> getReserveRNsTemp() {
        return reserveRNsTemp;
    }

    public void setReserveRNsTemp(List<ReserveRN> reserveRNsTemp) {
        this.reserveRNsTemp = reserveRNsTemp;
    }

    public List<LandmarkNum> getReserveLNsTemp() {
        return reserveLNsTemp;
    }

    public void setReserveLNsTemp(List<LandmarkNum> reserveLNsTemp) {
        this.reserveLNsTemp = reserveLNsTemp;
    }

    /**
     * Any element may be null for a slot whose options were never set.
     */
    public List<Option>[] getCalcResultOptions() {
        return calcResultOptions;
    }

    public void setCalcResultOptions(List<Option> calcResultOptions[]) {
        this.calcResultOptions = calcResultOptions;
    }
}
