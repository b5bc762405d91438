/*
 * Holds a frame number, a timestamp and an end-of-stream flag; GetPts returns the stored time
 * divided by 1000.
 */
package com.velvavan.mpmovie;

public class VideoFrame {
	public int mFrameNo;
	private long mPtsUs;
	private boolean mEOS;

	public VideoFrame(int no, long pts, boolean eos) {
		mPtsUs = pts;
		mFrameNo = no;
		mEOS = eos;
	}

	public long GetPts() {
		return mPtsUs / 1000;
	}

	boolean IsEOS() {
		return mEOS;
	}
}
