/*
 * Sale entry of public fields plus named int constants.
 */
package com.garlavia.mrsmart.bean;

public class Sales {
	/**
	 * EXPIRED, OFFLINE and HIDDEN_PRICE all equal 1 and ON_SALED is 0, so only the field being
	 * compared tells them apart.
	 */
	public static final int ON_SALED = 0;
	public static final int EXPIRED = 1;
	public static final int OFFLINE = 1;
	public static final int HIDDEN_PRICE = 1;

	public String title, name, rate_name, use_by_date, sale_by_timestamp,
	profile_pic, localname1, localname2, anchor, reg_timestamp;
	public int installment, reg_fee, type, id, phone_id;

	
public int added_service, expired, operator_id, reply_num, sim_fee,
       view_count, offline, hidden_price;

}
