/*
 * Process-wide holder for the online registration form's inputs, filled through setters and turned
 * into a string map of post parameters by makePostParams. A single shared instance comes from
 * getInstance, so every caller sees the same values until reset() is called. reset() sets each
 * field to its "not given" marker, -1 for most ints and null for strings, and makePostParams skips
 * any field holding that marker. Calling reset() before filling matters: a fresh instance has its
 * ints at 0, not -1, so color_id, user_auth_type and the others would be sent as "0".
 */
package com.garlavia.mrsmart.bean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OnlineRegisterInputs {
	/**
	 * Created lazily on the first getInstance call and never replaced afterwards.
	 */
	private static OnlineRegisterInputs instance;

	private int color_id;

	private int user_operator;
	private String user_phone_num, user_phone_num2;
	private int user_auth_type;
	private String user_auth_content;
	private String user_name, user_regi_id, user_address, user_email;

	private int user_pay_method_type;
	private String credit_card_corp, credit_card_num;
	private int credit_card_year, credit_card_mon;
	private String account_number, bank_name;
	private String password;
	private String msg_to_seller;

	public static OnlineRegisterInputs getInstance() {
		if (instance == null)
			instance = new OnlineRegisterInputs();
		return instance;
	}

	/**
	 * user_operator goes back to 0 rather than -1 because makePostParams always sends it and never
	 * checks for a marker.
	 */
	public void reset() {
		setColorId(-1);
		setUserOperator(0);
		setUserPhoneNum(null);
		setUserPhoneNum2(null);
		setUserAuthType(-1);
		setUserAuthContent(null);
		setUserName(null);
		setUserRegiId(null);
		setUserAddress(null);
		setUserEmail(null);

		setUserPayMethodType(-1);
		setCreditCardCorp(null);
		setCreditCardNum(null);
		setCreditCardYear(-1);
		setCreditCardMon(-1);
		setAccountNumber(null);
		setBankName(null);
		setPassword(null);
		setMsgToSeller(null);
	}

	public int getColorId() {
		return color_id;
	}

	public void setColorId(int color_id) {
		this.color_id = color_id;
	}

	public int getUserOperator() {
		return user_operator;
	}

	public void setUserOperator(int user_operator) {
		this.user_operator = user_operator;
	}

	public String getUserPhoneNum() {
		return user_phone_num;
	}

	public void setUserPhoneNum(String user_phone_num) {
		this.user_phone_num = user_phone_num;
	}

	public String getUserPhoneNum2() {
		return user_phone_num2;
	}

	public void setUserPhoneNum2(String user_phone_num2) {
		this.user_phone_num2 = user_phone_num2;
	}

	public int getUserAuthType() {
		return user_auth_type;
	}

	public void setUserAuthType(int user_auth_type) {
		this.user_auth_type = user_auth_type;
	}

	public String getUserAuthContent() {
		return user_auth_content;
	}

	public void setUserAuthContent(String user_auth_content) {
		this.user_auth_content = user_auth_content;
	}

	public String getUserName() {
		return user_name;
	}

	public void setUserName(String user_name) {
		this.user_name = user_name;
	}

	public String getUserRegiId() {
		return user_regi_id;
	}

	public void setUserRegiId(String user_regi_id) {
		this.user_regi_id = user_regi_id;
	}

	public String getUserAddress() {
		return user_address;
	}

	public void setUserAddress(String user_address) {
		this.user_address = user_address;
	}

	public String getUserEmail() {
		return user_email;
	}

	public void setUserEmail(String user_email) {
		this.user_email = user_email;
	}

	public int getUserPayMethodType() {
		return user_pay_method_type;
	}

	public void setUserPayMethodType(int user_pay_method_type) {
		this.user_pay_method_type = user_pay_method_type;
	}

	public String getCreditCardCorp() {
		return credit_card_corp;
	}

	public void setCreditCardCorp(String credit_card_corp) {
		this.credit_card_corp = credit_card_corp;
	}

	public String getCreditCardNum() {
		return credit_card_num;
	}

	public void setCreditCardNum(String credit_card_num) {
		this.credit_card_num = credit_card_num;
	}

	public int getCreditCardYear() {
		return credit_card_year;
	}

	public void setCreditCardYear(int credit_card_year) {
		this.credit_card_year = credit_card_year;
	}

	public int getCreditCardMon() {
		return credit_card_mon;
	}

	public void setCreditCardMon(int credit_card_mon) {
		this.credit_card_mon = credit_card_mon;
	}

	public String getAccountNumber() {
		return account_number;
	}

	public void setAccountNumber(String account_number) {
		this.account_number = account_number;
	}

	public String getBankName() {
		return bank_name;
	}

	public void setBankName(String bank_name) {
		this.bank_name = bank_name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMsgToSeller() {
		return msg_to_seller;
	}

	public void setMsgToSeller(String msg_to_seller) {
		this.msg_to_seller = msg_to_seller;
	}

	
	/**
	 * Builds a new HashMap on each call, so later edits to the map do not touch this object.
	 * Example: after reset(), setColorId(3) and setUserName("A") the result is {color_id=3,
	 * user_operator=0, user_name=A}.
	 */
	public Map<String, String> makePostParams(){
		Map<String, String> map = new HashMap<String, String>();
		
		if(color_id!=-1){
			map.put("color_id", String.valueOf(color_id));
		}
		// Sent unconditionally, so the map always holds at least this one key.
		map.put("user_operator", String.valueOf(user_operator));
		if(user_phone_num!=null){
			map.put("user_phone_num", user_phone_num);
		}
		
		
		if(user_phone_num2 != null){
			map.put("user_phone_num2", user_phone_num2);
		}
		
		// Auth content is tied to the auth type: once the type is set, user_auth_content is put
		// even when it is null, which HashMap accepts as a value.
		if(user_auth_type!=-1){
			map.put("user_auth_type", String.valueOf(user_auth_type));
			map.put("user_auth_content", user_auth_content);
		}
		
		if(user_name != null){
			map.put("user_name", user_name);
		}
		
		if(user_regi_id !=null){
			map.put("user_regi_id", user_regi_id);
		}
		
		if(user_address !=null){
			map.put("user_address", user_address);
		}
		
		if(user_email !=null){
			map.put("user_email", user_email);
		}
		
		if(user_pay_method_type != -1){
			map.put("user_pay_method_type", String.valueOf(user_pay_method_type));
		}
		
		if(credit_card_corp != null){
			map.put("credit_card_corp", credit_card_corp);
		}
		
		if(credit_card_num != null){
			map.put("credit_card_num", credit_card_num);
		}
		
		// Card year and month use -1 to mean unset, so a real value of -1 can never be sent.
		if(credit_card_year != -1){
			map.put("credit_card_year", String.valueOf(credit_card_year));
		}
		
		if(credit_card_mon != -1){
			map.put("credit_card_mon", String.valueOf(credit_card_mon));
		}
		
		if(account_number != null){
			map.put("account_number", account_number);
		}
		
		if(bank_name != null){
			map.put("bank_name", bank_name);
		}
		
		if(password != null){
			map.put("password", password);
		}
		
		if(msg_to_seller != null){
			map.put("msg_to_seller", msg_to_seller);
		}
		
		
		return map;
	}

	public void printMap(Map mp) {
		Iterator it = mp.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry) it.next();
		}
	}
	
	
}
