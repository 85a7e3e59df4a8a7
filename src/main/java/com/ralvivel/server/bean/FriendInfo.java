/*
 * Friend list group: a heading with its member list, each member carrying an id, a name, an avatar
 * URL and an unread count. Group fields have setters so a group can be rebuilt; members are
 * read-only except for msgcnt.
 */
package com.ralvivel.server.bean;

import java.util.List;

/**
 * One group of the friend list (friendlist reply) with its members.
 */
public class FriendInfo {
	/**
	 * Group heading, e.g. teachers or parents.
	 */
	private String utype;
	private List<FriendsUser> frienduserlist;

	public String getUtype() {
		return utype;
	}

	public void setUtype(String utype) {
		this.utype = utype;
	}

	public List<FriendsUser> getFrienduserlist() {
		return frienduserlist;
	}

	public void setFrienduserlist(List<FriendsUser> frienduserlist) {
		this.frienduserlist = frienduserlist;
	}

	public static class FriendsUser {
		private String userid;
		private String uname;
		private String headpic;
		/**
		 * Unread messages from this friend; the list clears it when the chat opens.
		 */
		private int msgcnt;

		public String getUserid() {
			return userid;
		}

		public String getUname() {
			return uname;
		}

		public String getHeadpic() {
			return headpic;
		}

		public int getMsgcnt() {
			return msgcnt;
		}

		/**
		 * Only the stored count changes here; resetting it to 0 is left to callers.
		 */
		public void setMsgcnt(int msgcnt) {
			this.msgcnt = msgcnt;
		}
	}
}
