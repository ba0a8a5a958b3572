package ru.belroren.ecomclientdata;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Денежная сумма, округлённая до копеек. getAmountStr() is stored in price and sum columns and read
 * back with Double.parseDouble, so it is always two decimals after a dot, with no grouping, whatever
 * the default locale.
 */
public class Money {

	private final BigDecimal mAmount;

	private Money(BigDecimal amount) {
		mAmount = amount.setScale(2, RoundingMode.HALF_UP);
	}

	/**
	 * null for NaN or infinity, e.g. a price divided by a zero multiplier.
	 */
	public static Money locale(double amount) {
		if (Double.isNaN(amount) || Double.isInfinite(amount))
			return null;
		return new Money(BigDecimal.valueOf(amount));
	}

	/**
	 * E.g. 10.00 multiplied by 3.5 gives 35.00; null for a NaN or infinite factor.
	 */
	public Money multiply(double factor) {
		if (Double.isNaN(factor) || Double.isInfinite(factor))
			return null;
		return new Money(mAmount.multiply(BigDecimal.valueOf(factor)));
	}

	public Money add(Money money) {
		return new Money(mAmount.add(money.mAmount));
	}

	public double getAmount() {
		return mAmount.doubleValue();
	}

	public String getAmountStr() {
		return mAmount.toPlainString();
	}
}
