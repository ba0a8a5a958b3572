package ru.belroren.ecomclient;

/**
 * One row of the provider table (a store the customer can order from).
 */
public class ProviderData {
	private String mName;
	private String mDescription;
	private String mAddress;
	private String mPhone;
	private String mPhoneStr;
	private String mImage;
	private String mOrderLimit;

	public ProviderData(String name, String description, String address, String phone,
			String phoneStr, String image, String orderLimit) {
		mName = name;
		mDescription = description;
		mAddress = address;
		mPhone = phone;
		mPhoneStr = phoneStr;
		mImage = image;
		mOrderLimit = orderLimit;
	}

	public String getName() {
		return mName;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getAddress() {
		return mAddress;
	}

	/** Number to dial. */
	public String getPhone() {
		return mPhone;
	}

	/** Number as shown. */
	public String getPhoneStr() {
		return mPhoneStr;
	}

	/** Drawable name of the store's logo. */
	public String getImage() {
		return mImage;
	}

	/** Minimum order sum; 0 when none is set. */
	public double getOrderLimit() {
		try {
			return Double.parseDouble(mOrderLimit);
		} catch (Exception e) {
			return 0;
		}
	}
}
