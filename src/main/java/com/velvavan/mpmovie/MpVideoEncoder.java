/*
 * Encodes rendered frames to H.264 with a MediaCodec encoder, then muxes the result with an AAC
 * audio file into an MP4. Callers take a pixel array from a pool of free buffers, fill it, and
 * queue it back. One background thread, started by PrepareEnc, converts each queued frame to
 * semi-planar YUV, feeds the codec, and appends the codec output to a raw H.264 temp file. On end
 * of stream that thread builds the MP4 and reports a status to the listener. The two synchronized
 * lists and the run flag are shared between the caller's thread and the encoder thread.
 */
package com.velvavan.mpmovie;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.H264TrackImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MpVideoEncoder {
	static private final String LOG_TAG = "MpVideoEncoder";
	static private final String MIME_TYPE = "video/avc";
	static private final int IFRAME_INTERVAL = 5;
	/**
	 * Number of pixel arrays in the pool, so at most this many frames can be held by callers or
	 * waiting to encode at once.
	 */
	static private final int sListSize = 12;

	private MediaCodec mEnc;
	private ByteBuffer[] mEncInputBuffers;
	private ByteBuffer[] mEncOutputBuffers;
	private OutputStream mOutput;
	private int mFrameNo;
	private byte[] mEncBuffer;
	/**
	 * Pool of idle width*height pixel arrays. The encoder thread adds each array back after
	 * converting it, so DequeueInputBuffer yields null while all of them are filled or queued.
	 */
	private List<int[]> mFreeBufferList;
	/**
	 * Frames waiting for the encoder thread, taken from the front in the order they were queued.
	 */
	private List<EncFrame> mUsingBufferList;
	private Thread mEncOutputTh;
	/**
	 * Written by stop() and by the encoder thread; volatile so the polling loop sees the change
	 * without locking.
	 */
	private volatile boolean mEncThRunnable;
	static private final String TmpFile = "video.h264";
	private String mVideoPath;

	private EncoderListener mListener;
	/**
	 * Bytes left between the Y plane and the interleaved chroma in mEncBuffer. It stays zero
	 * except for the device and size cases set in PrepareEnc.
	 */
	private int mPadding;

	static public interface EncoderListener {
		public void onGenerateMovieFinished(int status);
	}

	public void SetMpVideoEncoderListener(EncoderListener listener) {
		mListener = listener;
	}

	private class EncFrame {
		int[] mBuff;
		boolean mEOS;
		EncFrame( int[] buff, boolean eos ) {
			mBuff = buff;
			mEOS = eos;
		}
	}

	@Override
	public void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if ( mEnc != null ) {
				mEnc.release();
			}
		}
	}

	/**
	 * Removes and returns the first free array, or null when the pool is empty. PrepareEnc must
	 * have created the pool first.
	 */
	public int[] DequeueInputBuffer() {
		int[] buff;
		if ( mFreeBufferList.isEmpty() == true ) {
			buff =  null;
		} else {
			buff =  mFreeBufferList.get(0);
			mFreeBufferList.remove(0);
		}
		
		return buff;
	}
	
	/**
	 * Queues a filled array for the encoder thread and returns false only for a null array.
	 * Passing eos as true marks the last frame, whose output later triggers muxing.
	 */
	public boolean EnqueueInputBuffer(int[] buff, boolean eos) {
		if ( buff == null ) {
			return false;
		} else {
			EncFrame frame = new EncFrame( buff, eos );
			mUsingBufferList.add(frame);

			return true;
		}
	}

	/**
	 * Creates the codec, the temp output file and the buffer pool, then starts the encoder thread,
	 * so it must run before the other methods. On a codec or file failure it reports -6 and
	 * returns without starting the thread.
	 */
	public void PrepareEnc(final int width, final int height, final int frameRate, final int bitRate, String videoPath, final String audio, final String tmpPath) {
		final String tempVideoPath = tmpPath + "/" + TmpFile;
		mVideoPath = videoPath;

		MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
		format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
		format.setInteger(MediaFormat.KEY_WIDTH, width);
		format.setInteger(MediaFormat.KEY_HEIGHT, height);

		try {
			mEnc = MediaCodec.createEncoderByType(MIME_TYPE);

			File dstFile = new File(tempVideoPath);
			mOutput = new FileOutputStream(dstFile);

		} catch (Exception e) {
			e.printStackTrace();
			if(mListener != null) mListener.onGenerateMovieFinished(-6);
			return;
		}
		mFreeBufferList = Collections.synchronizedList(new ArrayList<int[]>());
		for ( int i=0; i<sListSize; i++ ) {
			int[] buff = new int[width*height];
			mFreeBufferList.add(buff);
		}

		String brand = Build.BRAND;
		String hw = Build.HARDWARE;
		String man = Build.MANUFACTURER;
		String model = Build.MODEL;
		String product = Build.PRODUCT;
		int ver = android.os.Build.VERSION.SDK_INT;
		mPadding = 0;
		Log.d(LOG_TAG, "Brand ["+brand+"]  hw [" + hw + "]  man ["+man+"]");
		Log.d(LOG_TAG, "Model ["+model+"]  product ["+product+"]");
		// On these devices below API 18, any size other than 640x480 and 1280x720 gets 1024 bytes
		// of padding; 480x270 and 320x180 get their own values instead.
		if(man.equals("samsung") && hw.equals("qcom") && ver < Build.VERSION_CODES.JELLY_BEAN_MR2){
			if(!(width == 640 && height == 480) && !(width == 1280 && height == 720)) {
				Log.d(LOG_TAG,"Samsung qcom device");
				mPadding = 1024;
			}
			if(width == 480 && height == 270) {
				mPadding = 1472;
			} else if(width == 320 && height == 180) {
				mPadding = 1792;
			}
		}
		if(man.equals("Sony") && model.equals("SO-04E") && hw.equals("qcom") && ver < Build.VERSION_CODES.JELLY_BEAN_MR2){
			if(!(width == 640 && height == 480) && !(width == 1280 && height == 720)) {
				Log.d(LOG_TAG,"Sony qcom device");
				mPadding = 1024;
			}
			if(width == 480 && height == 270) {
				mPadding = 1472;
			} else if(width == 320 && height == 180) {
				mPadding = 1792;
			}
		}
		Log.d(LOG_TAG,"Padding "+mPadding);
		// Layout is a full Y plane, then the padding, then U,V pairs. Example: 480x270 with
		// padding 1472 gives 129600 + 1472 + 64800 = 195872 bytes.
		mEncBuffer = new byte[width * height * 3 / 2 + mPadding];

		mUsingBufferList = Collections.synchronizedList(new ArrayList<EncFrame>());
		// The codec has to be configured and started before its buffer arrays can be fetched.
		mEnc.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		mFrameNo = 0;
		mEnc.start();
		mEncInputBuffers = mEnc.getInputBuffers();
		mEncOutputBuffers = mEnc.getOutputBuffers();
		
		mEncOutputTh = new Thread( new Runnable() {
			@Override
			public void run() {
				// Polls without blocking. Each pass feeds at most one queued frame if the codec
				// has a free input slot, then drains at most one output buffer.
				while(mEncThRunnable == true) {
					if ( !mUsingBufferList.isEmpty() ) {
						int inputBufferIndex = mEnc.dequeueInputBuffer(0);
						if (inputBufferIndex >= 0) {
							ByteBuffer inputBuffer = mEncInputBuffers[inputBufferIndex];
							inputBuffer.clear();

							EncFrame frame = mUsingBufferList.remove(0);
							if ( frame == null ) {
								mEncThRunnable = false;
								mListener.onGenerateMovieFinished(-1);
								return;
							}
							int[] buff = frame.mBuff;
							boolean eos = frame.mEOS;

							// mEncBuffer is reused for every frame. put copies its bytes into the
							// codec buffer before the next conversion overwrites it, and the whole
							// length, padding included, is queued.
							encodeYUV420SP( mEncBuffer, buff, width, height );
							inputBuffer.put(mEncBuffer);
							// timestamps always use a fixed 24 fps frame duration
							float timePerFrame = 41.666668f;
							// Rounds to whole milliseconds, then scales to microseconds. Frame 1:
							// 41.67 + 0.5 = 42.17, truncated to 42, giving 42000 us.
							long pts = (long)(mFrameNo * timePerFrame + 0.5f)*1000;
							if(eos == true) {
								Log.v(LOG_TAG, "Set EOS");
								mEnc.queueInputBuffer(inputBufferIndex, 0, mEncBuffer.length, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							} else {
								Log.v(LOG_TAG, "Set No EOS");
								mEnc.queueInputBuffer(inputBufferIndex, 0, mEncBuffer.length, pts, 0);
							}

							mFrameNo++;
							// The array rejoins the pool only after conversion, so a caller must
							// leave it untouched between EnqueueInputBuffer and this point.
							mFreeBufferList.add(buff);
						}
					}

					MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
					int outputBufferIndex = mEnc.dequeueOutputBuffer( info, 0 );
					if( outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER ) {

						if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
							Log.v(LOG_TAG, "Encoder Buffer Changed");
							// The codec can replace its output buffers, so the cached array is
							// fetched again before any further indexing.
							mEncOutputBuffers = mEnc.getOutputBuffers();
						} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
							Log.v(LOG_TAG, "Encoder Format Changed");
						} else if (outputBufferIndex < 0) {
							Log.v(LOG_TAG, "Encoder Unexpected Status");
						} else {
							Log.v(LOG_TAG, "Get output Buffer");
							ByteBuffer outputBuffer = mEncOutputBuffers[outputBufferIndex];
							outputBuffer.position(info.offset);
							outputBuffer.limit(info.offset + info.size);

							// Every output chunk is appended unchanged to the temp file, whatever
							// its flags, building the raw H.264 stream that H264TrackImpl parses
							// at EOS.
							byte[] outData = new byte[info.size];
							outputBuffer.get(outData);
							outputBuffer.position(info.offset);

							try {
								mOutput.write(outData, 0, outData.length);
							} catch (IOException e) {
								e.printStackTrace();
							}
							Log.d(LOG_TAG, outData.length + " bytes written " + info.flags);

							mEnc.releaseOutputBuffer(outputBufferIndex, false);
							
							// A buffer flagged END_OF_STREAM starts muxing, whatever other flags it has.
							if ( (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 ) {
								Log.v(LOG_TAG, "Detect EOS");

								try {
									// Flushing first lets H264TrackImpl read every byte already
									// written to the temp file.
									mOutput.flush();
									H264TrackImpl h264Track = new H264TrackImpl(new FileDataSourceImpl(tempVideoPath));
									// The audio path must name a raw AAC file. DefaultMp4Builder
									// combines the two tracks into one MP4 written to mVideoPath.
									AACTrackImpl aacTrack = new AACTrackImpl(new FileDataSourceImpl(audio));

									Movie m = new Movie();
									m.addTrack(h264Track);
									m.addTrack(aacTrack);

									Container out = new DefaultMp4Builder().build(m);
									FileOutputStream fos = new FileOutputStream(new File(mVideoPath));
									try {
										FileChannel fc = fos.getChannel();
										out.writeContainer(fc);
									} finally {
										fos.close();
									}

									// Status 0 means success, -6 means a file or codec error in
									// PrepareEnc or a file error while muxing, and -1 means a null
									// queued frame.
									if(mListener != null) mListener.onGenerateMovieFinished(0);

									mEncThRunnable = false;

								} catch (FileNotFoundException e) {
									if(mListener != null) mListener.onGenerateMovieFinished(-6);
								} catch (IOException e) {
									if(mListener != null) mListener.onGenerateMovieFinished(-6);
								}

								mEncThRunnable = false;
							}
						}
					}
				}
				// The loop ends at EOS or on stop(); the codec and the temp file are released here.
				mEnc.stop();
				mEnc.release();
				mEnc = null;
				try {
					mOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		
		mEncThRunnable = true;
		mEncOutputTh.start();
	}

	/**
	 * Clears the run flag and waits for the encoder thread, which then releases the codec and
	 * closes the temp file. PrepareEnc must have started the thread first, and frames still queued
	 * at this point are not encoded.
	 */
	public void stop() {
		Log.v(LOG_TAG, "Encoder stop");
		mEncThRunnable = false;
		try {
			mEncOutputTh.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	 /**
	  * Writes a Y byte for every pixel, then, after mPadding bytes, one U,V pair per two-by-two
	  * block. Source rows are read bottom-up. Each int supplies red from its low byte and blue
	  * from bits 16 to 23.
	  */
	 void encodeYUV420SP(byte[] yuv420sp, int[] argb, int width, int height) {
		final int frameSize = width * height;
		int yIndex = 0;
		int uvIndex = frameSize;
		
		uvIndex += mPadding;

		int R, G, B, Y, U, V;
		int index = 0;
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				// Example: width 4, height 2, j 0, i 1 reads index (2-0-1)*4+1 = 5, the second
				// pixel of the last source row.
				index = (height - j - 1) * width + i;

				B = (argb[index] & 0x00ff0000) >> 16;
				G = (argb[index] & 0x0000ff00) >> 8;
				R = (argb[index] & 0x000000ff) >> 0;
				// well known RGB to YUV algorithm
				Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
				U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
				V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;
				yuv420sp[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
				// With an even width, index has the same parity as i, so chroma comes from even
				// columns of even output rows.
				if (j % 2 == 0 && index % 2 == 0) {
					yuv420sp[uvIndex++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U));
					yuv420sp[uvIndex++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
				}
			}
		}
	}
}
