/* Stand-in for the voice SDK's aux audio chunk (the voice service can't be had here). */
package com.zego;

public class AuxData {
	public byte[] bufData;
	public int nLenData;
	public int nSampleRate;
	public int nNumChannels;
	public int nBitDepth;
}
