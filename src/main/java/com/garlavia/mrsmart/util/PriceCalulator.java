/*
 * Computes monthly phone charges and day-prorated amounts from an operator id, basic fee, device
 * installment, rate discount and a day count, in whole ints.
 */
package com.garlavia.mrsmart.util;

public class PriceCalulator {
	private int operatorId;
	private int basicFee;
	private int installMent;
	private int rateDiscount;
	private int useByDate;
	
	public PriceCalulator(int opId, int basicFee, int installMent, int rateDiscount, int useByDate) {
		this.operatorId = opId;
		this.basicFee = basicFee;
		this.installMent = installMent;
		this.rateDiscount = rateDiscount;
		this.useByDate = useByDate;
	}
	
	private float getOperatorExtraRate() {
		// Operator 1 uses 1.06; every other id uses 1.059.
		float rate = 1.059f;
		switch(operatorId) {
		case 1: //쏠
			rate = 1.06f;
			break;
		case 2: //밀
			break;
		case 3: //킼
			break;
		}
		return rate;
	}
	
	public int getInstallMent() {
		return installMent;
	}
	
	public int getBasicFee() {
		return basicFee;
	}
	/**
	 * Value Added TAX
	 */
	public int getVat() {
		// 10% of the fee after discount, truncated; e.g. 50000 - 10000 gives 4000.
		return (int) (0.1f * (basicFee - rateDiscount));
	}
	
	public int getMontlyInstallMent() {
		// Spread over 24 months; e.g. 720000 × 1.059 / 24 = 31770.
		return (int) (installMent * getOperatorExtraRate() / 24);
	}
	
	public int getMonthlyFee() {
		return basicFee + getVat() - rateDiscount + getMontlyInstallMent();
	}
	
	public int getRemainningInstallMent() {
		// Integer division by 30 comes first, so the daily amount is truncated; e.g. 31770 / 30 =
		// 1059, times 10 days gives 10590.
		return installMent - (getMontlyInstallMent() / 30 * useByDate);
	}
	
	public int getRateFee() {
		return getDiscountRefundFee() + getRemainningInstallMent();
	}
	
	public int getRateDiscount() {
		return rateDiscount;
	}
	
	public int getUseByDate() {
		return useByDate;
	}
	
	public int monthlyRateFee() {
		return (getMonthlyFee() / 30 * getUseByDate());
	}
	
	public int getDiscountRefundFee() {
		return (rateDiscount / 30 * useByDate);
	}
}
