/*
 * Reply entry that nests child replies in child_replylist, forming a tree of any depth.
 */
package com.garlavia.mrsmart.bean;

import java.util.ArrayList;

public class Reply {
	public String name, profile_pic,comment, reg_timestamp;
	public int seller, child_num, id, writer_id;
	public ArrayList<Reply> child_replylist;

}
