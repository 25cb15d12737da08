/*
 * Parcelable set of integer flags plus one msg_to_user string, so it can be passed between Android
 * components; writeToParcel and the Parcel constructor form a matched pair.
 */
package com.garlavia.mrsmart.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OnlineRegFormFlags implements Parcelable {
	public int id, phone_id, operator_id, type, color_choice, user_operator,
			user_phone_num, user_phone_num2, user_auth, user_name,
			user_regi_id, user_address, user_email, user_pay_method, msg_to_seller;
	public String msg_to_user;
	
	
	/**
	 * Rebuilds an instance by reading fifteen ints and then one string in exactly the order
	 * writeToParcel writes them; adding or moving a field in one place without the other shifts
	 * every later value.
	 */
	public OnlineRegFormFlags(Parcel source){
        id = source.readInt();
        phone_id = source.readInt();
        operator_id = source.readInt();
        type = source.readInt();
        color_choice = source.readInt();
        user_operator = source.readInt();
        user_phone_num = source.readInt();
        user_phone_num2 = source.readInt();
        user_auth = source.readInt();
        user_name = source.readInt();
        user_regi_id = source.readInt();
        user_address = source.readInt();
        user_email = source.readInt();
        user_pay_method = source.readInt();
        msg_to_seller = source.readInt();
        msg_to_user = source.readString();
    } 
	
    /**
     * Android looks up this static CREATOR field to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {  
        public OnlineRegFormFlags createFromParcel(Parcel source){  
            return new OnlineRegFormFlags(source);  
        }
   
        public OnlineRegFormFlags[] newArray(int size) {  
            return new OnlineRegFormFlags[size]; 
        }  
    };
	
	/**
	 * Zero means the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id); 
        dest.writeInt(phone_id);
        dest.writeInt(operator_id);
        dest.writeInt(type); 
        dest.writeInt(color_choice);
        dest.writeInt(user_operator);
        dest.writeInt(user_phone_num);
        dest.writeInt(user_phone_num2);
        dest.writeInt(user_auth);
        dest.writeInt(user_name);
        dest.writeInt(user_regi_id);
        dest.writeInt(user_address);
        dest.writeInt(user_email);
        dest.writeInt(user_pay_method);
        dest.writeInt(msg_to_seller);
        dest.writeString(msg_to_user); 
	}
	
	

}
