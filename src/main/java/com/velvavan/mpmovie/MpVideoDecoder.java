package com.velvavan.mpmovie;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

/**
 * Decodes track 0 onto a SurfaceTexture with two threads. One feeds samples to the codec, the
 * other renders output and publishes each frame in mFrameInfo. It then blocks until
 * releaseVideoFrame is called.
 */
public class MpVideoDecoder {

    private static final String LOG_TAG = "MpVideoDecoder";
	public static final int kSeekModeR = MediaExtractor.SEEK_TO_PREVIOUS_SYNC;
	public static final int kSeekModeF = MediaExtractor.SEEK_TO_PREVIOUS_SYNC;

	/**
	 * getVideoFrame returns null only in kStopped; isPlaying is true only in kStarted.
	 */
	private static final int kIdle     = 0;	// constructor
	private static final int kStarted  = 1;	// play()
	private static final int kStopped  = 2;	// stop()
	private static final int kFinished = 3;   // reached EOS

	private int mFrameCount = 0;
	private long mDuration = 0;
	private int mStatus = kIdle;
	private boolean sawInputEOS = false;
	private MediaExtractor mExtractor = null;
	private MediaCodec mDec = null;
	private Surface mSurface;
	private int	mFrameWidth = 0;
	private int	mFrameHeight = 0;
	private Thread	mInputTh;
	private Thread	mOutputTh;
	private ByteBuffer[]	mDecInputBuffers;
	private long mStartTimeStampUs = 0;
	private CountDownLatch mSignal;
	private boolean	mIsDetect1stFrameDecoded;
	private boolean	mSkip1stFrame;
	private boolean	mIsSeeking;
	private boolean	mOutputThStateSeek;
	private boolean	mInputThStateSeek;
	private Object mDecoderLock = new Object();
	private volatile boolean mIsInThRunnable;
	private volatile boolean	mIsOutThRunnable;

	
	public void finalize()
	{
		try {
			super.finalize();
		} catch (Throwable e) {
			Log.e(LOG_TAG, "Failed to finalizle MpVideoDecoder");
			e.printStackTrace();
		}finally {
			if (mExtractor != null) {
				mExtractor.release();
			}
			if (mDec != null) {
				mDec.release();
			}
		}
	}

	public VideoFrame mFrameInfo;

	/**
	 * Returns 0, or -1 when the file cannot be opened. Duration is converted from microseconds to
	 * milliseconds, e.g. 5000000 becomes 5000.
	 */
	public int setDataSource(String path)
	{
		if (mExtractor != null) {
			mExtractor.release();
			mExtractor = null;
		}
		mExtractor = new MediaExtractor();

		try {
			mExtractor.setDataSource(path);
		} catch (IOException e) {
			Log.e(LOG_TAG, "MediaExtractor::setDataSource() failed.");
			e.printStackTrace();
			return -1;
		}
		Log.d(LOG_TAG, String.format("TRACKS #: %d", mExtractor.getTrackCount()));

		MediaFormat format = mExtractor.getTrackFormat(0);
		mFrameHeight= format.getInteger(MediaFormat.KEY_HEIGHT);
		mFrameWidth= format.getInteger(MediaFormat.KEY_WIDTH);
		String mime = format.getString(MediaFormat.KEY_MIME);
		mDuration = format.getLong(MediaFormat.KEY_DURATION); 
		mDuration /= 1000;

		Log.d(LOG_TAG, String.format("MIME TYPE: %s", mime));
		Log.d(LOG_TAG, String.format(" width, height : (%d:%d) %d", mFrameWidth, mFrameHeight, mDuration));

		return 0;
	}

	/**
	 * Must follow setDataSource. Rewinds to the start. A null surface leaves mDec unset, and
	 * play() needs it.
	 */
	public void prepare(SurfaceTexture surfaceVideo)
	{
		Log.v(LOG_TAG, "prepare()");
		if (surfaceVideo == null) {
			return;
		}

		try{

			mExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

			MediaFormat format = mExtractor.getTrackFormat(0);
			String mime = format.getString(MediaFormat.KEY_MIME);
			mDec = MediaCodec.createDecoderByType(mime);
 			mSurface = new Surface(surfaceVideo);
 			mDec.configure(format, mSurface, null, 0 /* Decoder*/);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
 
	public void play()
	{
		Log.v(LOG_TAG, "play()");

		mDec.start();
		mDecInputBuffers = mDec.getInputBuffers();
		Log.d(LOG_TAG, "num of InputBuffer" + mDecInputBuffers.length);
 
		mExtractor.selectTrack(0); 
		// The first output frame is rendered but never published.
		mSkip1stFrame = false;
		mIsDetect1stFrameDecoded = false;
		mFrameInfo = null;
		mStatus = kStarted;
		sawInputEOS = false;
		mStartTimeStampUs = 0;
		mInputTh = new Thread(new Runnable(){
			@Override 
			public void run()
			{
				while(mIsInThRunnable){
    				runInputBuffer();
				}
			}    	            
		});
		mOutputTh = new Thread(new Runnable(){
			@Override 
			public void run()
			{
				while(mIsOutThRunnable){
					runOutputSurface();
				}
			}    	            
		});
		// Both loops test their flag on entry, so the flags must be true before the threads start.
		mIsInThRunnable = true;
		mIsOutThRunnable = true;
		mInputTh.start();
		mOutputTh.start();
	}

	public void stop()
	{
		Log.v(LOG_TAG, "stop()");
		// Set first so getVideoFrame returns null from here on.
		mStatus = kStopped; // mark the end of writing to  Surface View 
		mIsInThRunnable = false;
		mIsOutThRunnable = false;
		// The output thread may be blocked in await, or about to make a new latch and await it;
		// counting down the latch and interrupting the thread let it return and see its flag
		// cleared, otherwise join would wait forever.
		releaseVideoFrame();
		mOutputTh.interrupt();
		try{
			mInputTh.join();
			mOutputTh.join();
		}catch(InterruptedException e){
				e.printStackTrace();
		}
		mDec.stop();
		mDec.release();
		mDec = null;
		mSurface.release();
		mSurface = null;
	}

    public void seekTo(long msec)
	{
		Log.v(LOG_TAG, "seekTo() " + msec);
		// Seeking needs a running output thread to reach its parked state.
		if (mStatus != kStarted || !mOutputTh.isAlive()) {
			return;
		}
		while(!mIsDetect1stFrameDecoded && mOutputTh.isAlive()){
			Thread.yield();
		} 
		mIsSeeking = true;
		// Waits until both threads report parked. Any pending frame is released so the output
		// thread is not stuck in await while holding mDecoderLock. Once the end-of-stream frame is
		// released the output thread ends instead, and there is nothing left to seek.
		while(true){
			if (mOutputThStateSeek && mInputThStateSeek){
				break;
			}
			if (!mOutputTh.isAlive()) {
				mIsSeeking = false;
				return;
			}
			if(mFrameInfo != null){
				releaseVideoFrame();
			}
			Thread.yield();
		} 
		synchronized(mDecoderLock)
		{
			// Converts milliseconds to microseconds, e.g. 1500 becomes 1500000. The input buffer
			// array is read again after flush.
			mExtractor.seekTo(msec*1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC); 
			mDec.flush();
			sawInputEOS = false;
			mDecInputBuffers = mDec.getInputBuffers();
			mIsSeeking = false;
		}
		Log.v(LOG_TAG, "Seek End");
	}
	
	public void runInputBuffer()
	{
		// While seeking, or after input EOS until a seek, this thread reports that it is parked and
		// does not touch the extractor or decoder.
		if (mIsSeeking || sawInputEOS) {
			try {
				mInputThStateSeek = true;
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			mInputThStateSeek = false;
			int inputBufIndex = mDec.dequeueInputBuffer(1000);
			if (inputBufIndex >= 0) {
				ByteBuffer dstBuf = mDecInputBuffers[inputBufIndex];
				
				int sampleSize = mExtractor.readSampleData(dstBuf, 0); 
				long presentationTimeUs = 0;

				// A negative size means no samples remain. An empty buffer is queued with the EOS
				// flag and the input thread parks until a seek or stop.
				if (sampleSize < 0) {
					sawInputEOS = true;
					sampleSize = 0;
				} else {
					presentationTimeUs = mExtractor.getSampleTime();
				}
				mDec.queueInputBuffer(
						inputBufIndex,
						0, /* offset */
						sampleSize, 
						presentationTimeUs, 
						sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);

				if (!sawInputEOS)
				{
					mExtractor.advance();
				}
			} 
		}
	}
	
	public void runOutputSurface(){
		boolean doRender = false;
		if (mIsSeeking) {
			try {
				mOutputThStateSeek = true;
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			// Holding the lock keeps seekTo's flush from running mid-dequeue. The lock is held
			// during await as well.
			synchronized(mDecoderLock)
			{
				mOutputThStateSeek = false;
				MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
				int res = mDec.dequeueOutputBuffer(info, 1000);
				
				if (res == MediaCodec.INFO_TRY_AGAIN_LATER)
				{
					Log.v(LOG_TAG, "no output from dec");
				} else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) { 
					Log.v(LOG_TAG, "output buffer changed");
				} else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					Log.v(LOG_TAG, "output format changed");
					MediaFormat format = mDec.getOutputFormat();
					Log.v(LOG_TAG, " format + " + format);
				} else if (res < 0) {
					/* some problem */
					Log.v(LOG_TAG, "decode error");
				} else {
					if (info.size >= 0 ) {
						doRender = true;
					}
					if (doRender) {
						// EOS is seen even when other flags come with it.
						if((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
						{
							mIsOutThRunnable = false;
						}
						if(mSkip1stFrame){
							if (!mIsDetect1stFrameDecoded) {
								mFrameCount = 0;
								// Timestamps are relative to the first published frame, e.g. 66733
								// minus a start of 33366 gives 33367.
								mStartTimeStampUs = info.presentationTimeUs;
								mIsDetect1stFrameDecoded = true;
							}
							boolean eos = false;
							try{
								if((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
								{
									Log.v(LOG_TAG, "Detect EOS");
									eos = true;
								}
								// A new latch per frame allows only one frame to be published at a
								// time. Its buffer reaches the surface only after the consumer
								// releases it.
								mSignal = new CountDownLatch(1);
								mFrameInfo = new VideoFrame(mFrameCount, 
										(info.presentationTimeUs - mStartTimeStampUs),
										eos);
								++mFrameCount;
								mSignal.await();
							}catch(InterruptedException e){
								e.printStackTrace();
							}
						}else{
							Log.v(LOG_TAG, "skipping 1st frame");
							mSkip1stFrame = true;
						}
					}

					mDec.releaseOutputBuffer(res, doRender);

					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						Log.v(LOG_TAG, "Detect EOS");
						mStatus = kFinished;
						mIsOutThRunnable = false;
						mIsInThRunnable = false;
					}
				}
			}
		}
	}
	
	/**
	 * Returns null when stopped or when no frame is pending.
	 */
	public VideoFrame getVideoFrame()
	{
		if (mStatus != kStopped && mFrameInfo != null) {
			return mFrameInfo;
		} else {
			return null;
		}
	}

	public long getDuration()
	{
		return mDuration;
	}

	public int getFrameWidth()
	{
		return mFrameWidth;
	}

	public int getFrameHeight()
	{
		return mFrameHeight;
	}

	// called by user thread, after it handled the current frame.
	// so, mFrameInfo is accessed by both the user thread and the decoder thread,
	//  synchronized via a CountDownLatch
	public void releaseVideoFrame()
	{
		if (mFrameInfo != null ) {
			mFrameInfo = null;
		}
		if (mSignal != null) {
			mSignal.countDown();
		}
	}

	public boolean isPlaying()
	{
		if (mStatus == kStarted) {
			return true;
		}
		else {
			return false;
		}
	}

}
