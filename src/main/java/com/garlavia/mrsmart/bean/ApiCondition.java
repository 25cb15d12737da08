/*
 * Condition record whose toCondition copies every field into a new Condition and adds the caller's
 * isEmpty flag.
 */
package com.garlavia.mrsmart.bean;

public class ApiCondition {
	public int id, phone_id, operator_id, type, installment, rate, use_by_date;
	public String name;
	
	public Condition toCondition(boolean isEmpty){
		Condition con = new Condition();
		con.id = id;
		con.phone_id = phone_id;
		con.operator_id = operator_id;
		con.type = type;
		con.installment = installment;
		con.rate = rate;
		con.use_by_date = use_by_date;
		con.name = name;
		con.isEmpty = isEmpty;
		return con;
	}
}
