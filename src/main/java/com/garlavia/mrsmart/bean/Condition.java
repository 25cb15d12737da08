/*
 * Mutable record of one condition slot whose copy overwrites every field from another instance,
 * including isEmpty.
 */
package com.garlavia.mrsmart.bean;

/**
 * One custom condition slot; -1 means "not set", isEmpty marks a free slot.
 */
public class Condition {
	public int id = -1, phone_id = -1, operator_id = -1, type = -1, installment = -1, rate = -1,
			use_by_date = -1;
	public String name;
	public boolean isEmpty = true;

	/**
	 * Copies all values, so afterwards this slot matches the source exactly, empty or not; a null
	 * argument throws NullPointerException.
	 */
	public void copy(Condition condition) {
		id = condition.id;
		phone_id = condition.phone_id;
		operator_id = condition.operator_id;
		type = condition.type;
		installment = condition.installment;
		rate = condition.rate;
		use_by_date = condition.use_by_date;
		name = condition.name;
		isEmpty = condition.isEmpty;
	}
}
