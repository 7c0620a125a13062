/* Stand-in for the voice SDK's broadcast text message (the voice service can't be had here). */
package com.zego;

import android.text.format.Time;

public class TextMsg {
	public String Msg;
	public Time SendTime;
	public RoomUser SendUser;
}
