/* Stand-in for the voice SDK's custom broadcast message (the voice service can't be had here). */
package com.zego;

import android.text.format.Time;

public class CustomMsg {
	public String Msg;
	public Time SendTime;
	public RoomUser SendUser;
}
