/* Stand-in for the voice SDK's room user (the voice service can't be had here). */
package com.zego;

public class RoomUser {
	public String strID;
	public String strName;
}
