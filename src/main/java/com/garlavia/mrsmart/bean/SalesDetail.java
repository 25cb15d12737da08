/*
 * Full sale record; convertToSales turns it into a partial Sales entry.
 */
package com.garlavia.mrsmart.bean;

public class SalesDetail {
	public int id, phone_id, type, installment, rate_num,
			regiform_id, added_service;
	public String reg_timestamp, sale_by_date, use_by_date, rate_name, description, name, title,
			reg_page, reg_page_short, description_pic, profile_pic, detail_pic;

	public int operator_id, reg_fee, discount, sim_fee, store_id,
			hidden_price, regiform_type, reply_num;
	
	
	/**
	 * Copies only installment, name, type, operator_id, rate_name and phone_id; every other Sales
	 * field stays at 0 or null.
	 */
	public Sales convertToSales(){
		Sales sale = new Sales();
		sale.installment = installment;
		sale.name = name;
		sale.type = type;
		sale.operator_id = operator_id;
		sale.rate_name = rate_name;
		sale.phone_id = phone_id;
		
		
		
		return sale;
	}

}
