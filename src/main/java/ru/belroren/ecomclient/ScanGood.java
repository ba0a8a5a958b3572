/*
 * Holds one scanned goods line that can be passed through an Android Parcel: ids and display names
 * for a base, in-bag and scan scale, each scale's multiplier, the base price, the counts and an
 * image link. Counts entered in the in-bag and scan scales are turned into one total through their
 * multipliers, and getBaseCount, getCount, getSum and getPrice build counts and money strings from
 * the same fields. The Parcel constructor and writeToParcel move the fields in one fixed order,
 * and CREATOR lets Android rebuild the object from that stream.
 */
package ru.belroren.ecomclient;

import android.os.Parcel;
import android.os.Parcelable;

import ru.belroren.ecomclientdata.Money;

public class ScanGood implements Parcelable{
	private String goodsId = "";
	private String goodsName = "";
	private String baseScaleId = "";
	private String baseScaleName = "";


	/**
	 * Divisor in every derived count and price; at zero the double division gives Infinity or NaN
	 * instead of throwing.
	 */
	private double baseMultiplier = 0;
	private double basePrice = 0;
	private double inBagGoodsCount = 0;
	private String inBagScaleId = "";
	private String inBagScaleName = "";

	private double inBagMultiplier = 0;
	private double scanMultiplier = 0;

	private String scanScaleId = "";
	private String scanScaleName = "";
	private double scanGoodsCount = 0;
	private String imageLink = "";

	public ScanGood() {

	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so adding or reordering a
	 * field means changing both methods together.
	 */
	public ScanGood(Parcel in){
		this.goodsId = in.readString();
		this.goodsName = in.readString();
		this.baseScaleId = in.readString();
		this.baseScaleName = in.readString();
		this.baseMultiplier = in.readDouble();
		this.basePrice = in.readDouble();
		this.inBagGoodsCount = in.readDouble();
		this.inBagScaleId = in.readString();
		this.inBagScaleName = in.readString();
		this.inBagMultiplier = in.readDouble();
		this.scanMultiplier = in.readDouble();
		this.scanScaleId = in.readString();
		this.scanScaleName = in.readString();
		this.scanGoodsCount = in.readDouble();
		this.imageLink = in.readString();
	}

	public String getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getBaseScaleId() {
		return baseScaleId;
	}
	public void setBaseScaleId(String baseScaleId) {
		this.baseScaleId = baseScaleId;
	}
	public String getBaseScaleName() {
		return baseScaleName;
	}
	public void setBaseScaleName(String baseScaleName) {
		this.baseScaleName = baseScaleName;
	}
	public double getBaseMultiplier() {
		return baseMultiplier;
	}
	public void setBaseMultiplier(double baseMultiplier) {
		this.baseMultiplier = baseMultiplier;
	}
	public double getBasePrice() {
		return basePrice;
	}
	public void setBasePrice(double basePrice) {
		this.basePrice = basePrice;
	}
	/**
	 * Boxes the stored double; setScanMultiplier unboxes its argument, so passing null throws
	 * NullPointerException.
	 */
	public Double getScanMultiplier() {
		return scanMultiplier;
	}

	public void setScanMultiplier(Double scanMultiplier) {
		this.scanMultiplier = scanMultiplier;
	}

	public double getInBagGoodsCount() {
		return inBagGoodsCount;
	}
	public void setInBagGoodsCount(double countInBag) {
		this.inBagGoodsCount = countInBag;
	}

	/**
	 * Total in base units: each count times its scale's multiplier, summed, then divided by
	 * baseMultiplier. Example: 2 in bag at multiplier 10 plus 3 scanned at multiplier 1, with base
	 * multiplier 1, gives (20 + 3) / 1 = 23.
	 */
	public Double getBaseCount(){
		return ((inBagGoodsCount * inBagMultiplier) + (scanGoodsCount * scanMultiplier)) / (baseMultiplier);
	}

	public String getInBagScaleId() {
		return inBagScaleId;
	}
	public void setInBagScaleId(String inBagScaleId) {
		this.inBagScaleId = inBagScaleId;
	}
	public double getInBagMultiplier() {
		return inBagMultiplier;
	}
	public void setInBagMultiplier(double inBagMultiplier) {
		this.inBagMultiplier = inBagMultiplier;
	}
	public String getScanScaleId() {
		return scanScaleId;
	}
	public void setScanScaleId(String scanScaleId) {
		this.scanScaleId = scanScaleId;
	}
	public double getScanGoodsCount() {
		return scanGoodsCount;
	}
	public void setScanGoodsCount(double scanGoodsCount) {
		this.scanGoodsCount = scanGoodsCount;
	}

	public String getScanScaleName() {
		return scanScaleName;
	}

	public void setScanScaleName(String scanScaleName) {
		this.scanScaleName = scanScaleName;
	}

	public String getInBagScaleName() {
		return inBagScaleName;
	}

	public void setInBagScaleName(String inBagScaleName) {
		this.inBagScaleName = inBagScaleName;
	}

	/**
	 * Same total in in-bag units, because it also divides by inBagMultiplier; with the example
	 * above, 23 / (1 * 10) = 2.3.
	 */
	public String getCount(){
		Double dCount = ((inBagGoodsCount * inBagMultiplier) + (scanGoodsCount * scanMultiplier)) / (baseMultiplier * inBagMultiplier);
		// Truncates toward zero, so it equals dCount only for whole values: 2.0 prints as 2, while
		// 2.3 takes the formatted branch and prints as 2.300000.
		Integer iCount = dCount.intValue();
		
		String countStr;
		if(dCount.equals(iCount.doubleValue())){
			 countStr = iCount.toString();
		}
		else {
			// String.format follows the default locale, which may use a comma as decimal
			// separator; the replace keeps the output dot-separated.
			countStr = String.format("%.6f", dCount).replace(',', '.');
		}
		return countStr;
	}

	/**
	 * Multiplies the base-unit count, the same as getBaseCount, by basePrice through Money, and
	 * falls back to 0.00 when no Money comes back.
	 */
	public String getSum(){
		Double dCount = ((inBagGoodsCount * inBagMultiplier) + (scanGoodsCount * scanMultiplier)) / (baseMultiplier);
		Money sumMoney = multiplyPrice(dCount, getBasePrice());
		String sumStr = "0.00";
		if(sumMoney != null){
			sumStr = sumMoney.getAmountStr();
		}
		return sumStr;
	}

	private Money multiplyPrice(double multiplier, double price){
		Money moneyPrice = Money.locale(price);
		return moneyPrice.multiply(multiplier);
	}

	public String getPrice () {
		// Price per in-bag unit: base price scaled by inBagMultiplier / baseMultiplier, e.g. 5 *
		// 10 / 1 = 50.
		Money priceMoney = Money.locale(basePrice * inBagMultiplier / baseMultiplier);
		String sumStr = "0.00";
		if(priceMoney != null){
			sumStr = priceMoney.getAmountStr();
		}
		return sumStr;

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int i) {
		dest.writeString(goodsId);
		dest.writeString(goodsName);
		dest.writeString(baseScaleId);
		dest.writeString(baseScaleName);
		dest.writeDouble(baseMultiplier);
		dest.writeDouble(basePrice);
		dest.writeDouble(inBagGoodsCount);
		dest.writeString(inBagScaleId);
		dest.writeString(inBagScaleName);
		dest.writeDouble(inBagMultiplier);
		dest.writeDouble(scanMultiplier);
		dest.writeString(scanScaleId);
		dest.writeString(scanScaleName);
		dest.writeDouble(scanGoodsCount);
		dest.writeString(imageLink);
	}

	public static final Parcelable.Creator<ScanGood> CREATOR = new Parcelable.Creator<ScanGood>() {
		public ScanGood createFromParcel(Parcel in) {
			return new ScanGood(in);
		}

		public ScanGood[] newArray(int size) {
			return new ScanGood[size];
		}
	};
	
	public String getImageLink() {
		return imageLink;
	}
	public void setImageLink(String imageLink) {
		this.imageLink = imageLink;
	}
}
