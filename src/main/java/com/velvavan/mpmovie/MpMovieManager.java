/*
 * Connects an MpMovieIf movie to a MySurfaceView added to a caller's layout, serving as the view's
 * renderer and the movie's control listener. SetRenderTarget creates the view, and CreateMpMovie
 * must set mMovie before the GL surface is created, since onSurfaceCreated hands the GL context to
 * it. The movie then switches drawing on and off through the control callbacks, and onDrawFrame
 * either lets it draw or clears the frame.
 */
package com.velvavan.mpmovie;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MpMovieManager implements GLTextureView.Renderer, MpMovieIf.MpMovieControlListener
{
	private static final String LOG_TAG = "MpMovieManager";
	private Context mContext;
	MySurfaceView mGLview;
	private int mWidth;
	private int mHeight;
	
	/**
	 * Written by the control callbacks and read on the GL thread in onDrawFrame.
	 */
	private boolean mIsRenderingEnable = false;

	public void Init(Context context)
	{
		mContext = context;
	}

	/**
	 * Only drops references; the view stays inside the parent it was added to.
	 */
	public void removeContext()
	{
		mContext = null;
		if (mGLview != null) {
			mGLview = null;
		}
		if (mListener != null) {
			mListener = null;
		}
	}

	public void  SetRenderTarget(ViewGroup vid,  Context con, MpMovieManagerListener listener)
	{
		// Returns silently when any argument is null; con must be an Activity, or the cast below
		// throws.
		if (vid == null || con == null || listener == null) {
			return;
		}

		Init(con);
		Activity ac = (Activity)mContext;
		ac.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		mListener = listener;
		mGLview = new MySurfaceView(con);
		mGLview.setRenderer(this);
		Log.e("-------", "------------");
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		param.gravity = Gravity.CENTER;
		vid.addView(mGLview, param);
	}


	/**
	 * Returns -2 when either side is not positive, e.g. (0, 480), otherwise 0; needs
	 * SetRenderTarget first so mGLview exists.
	 */
	public int  ResizeRenderTarget(int w, int h)
	{
		int  ret = 0;

		if( w <= 0 || h <= 0 ){
			return -2;
		}

		ViewGroup.LayoutParams param = mGLview.getLayoutParams();
   		param.width   = w;
   		param.height  = h;
		mGLview.requestLayout();

		return ret;
	}

	MpMovieIf mMovie;
        
    /**
     * The path serves as both source and work area; registering this as control listener lets the
     * movie drive rendering and GL-thread work.
     */
    public MpMovieIf CreateMpMovie(String path)
    {   	
    	mMovie = new MpMovieIf(path, mContext);
    	mMovie.SetControlListener(this);
    	mMovie.SetWorkArea(path);
		Log.e("comPath", path);
        return mMovie;
    }

    public interface MpMovieManagerListener 
    {
    	void onRenderTargetPrepared();
    }
    
    private MpMovieManagerListener mListener;
    
/*
 * GLTextureView.Renderer Interface Start 
 */

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		Log.e(LOG_TAG, "onSurfaceCreated");
	    mMovie.SetGLContext(gl);
		if(mListener != null)
			mListener.onRenderTargetPrepared();
	}
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.d(LOG_TAG, "Resize " + width + " : " + height);
		mWidth = width;
		mHeight = height;
	}
	
	public void onSurfaceDestroyed()
	{
		Log.d(LOG_TAG, "onSurfaceDestroyed");
	}
	
	@Override
	public void onDrawFrame(GL10 gl)
	{
		if(mIsRenderingEnable){
			mMovie.DrawOneFrame(gl, mWidth, mHeight);
		}
		else{
			gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		}
	}
	
/*
 * GLTextureView.Renderer Interface End 
 */

	@Override
	public void onRequestStartRenderer(int w, int h) {
		// Enables drawing either way; a zero side, e.g. (0, 720), reuses the last surface size and
		// shows the view, while (1280, 720) sets that size but leaves the view invisible.
		mIsRenderingEnable = true;
    	if( w == 0 || h == 0){
			mGLview.getLayoutParams().width = mWidth;
	   		mGLview.getLayoutParams().height = mHeight;			
    		mGLview.setVisibility(View.VISIBLE);
    	}
    	else{
			mGLview.getLayoutParams().width = w;
	   		mGLview.getLayoutParams().height = h;
	   		mGLview.setVisibility(View.INVISIBLE);
    	}

    	mGLview.requestLayout();

	}
	@Override
	public void onRequestStopRenderer() {
		mIsRenderingEnable = false;
	}
	
	@Override
	public void execOnGLThread(Runnable func)
	{
		Log.v(LOG_TAG, "execOnGLThread");
		// Without a view the runnable is dropped, not run.
		if(mGLview != null)
			mGLview.queueEvent(func);
	}

}
