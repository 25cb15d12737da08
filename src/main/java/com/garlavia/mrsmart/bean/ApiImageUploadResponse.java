/*
 * Holds a single image_url string, its only field.
 */
package com.garlavia.mrsmart.bean;

public class ApiImageUploadResponse {
	public String image_url;
}
