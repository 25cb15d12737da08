/*
 * Holds a Reply list, a more_reply flag and an error code.
 */
package com.garlavia.mrsmart.bean;

import java.util.ArrayList;

public class ApiReply {
	public ArrayList<Reply> replylist;
	public boolean more_reply;
	public int error;
}
