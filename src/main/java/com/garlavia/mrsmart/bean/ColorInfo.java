/*
 * Parcelable holder of a colour's id and name; the Parcel constructor reads the fields in the
 * order writeToParcel writes them, and CREATOR lets the framework rebuild instances and arrays.
 */
package com.garlavia.mrsmart.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A colour a sale offers; passed between screens in Intents.
 */
public class ColorInfo implements Parcelable {
	public int color_id;
	public String name;

	public ColorInfo() {
	}

	/**
	 * Reads the int, then the String; any change here must match writeToParcel, or fields are read
	 * from the wrong positions.
	 */
	public ColorInfo(Parcel source) {
		color_id = source.readInt();
		name = source.readString();
	}

	public static final Parcelable.Creator<ColorInfo> CREATOR = new Parcelable.Creator<ColorInfo>() {
		public ColorInfo createFromParcel(Parcel source) {
			return new ColorInfo(source);
		}

		public ColorInfo[] newArray(int size) {
			return new ColorInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(color_id);
		dest.writeString(name);
	}
}
