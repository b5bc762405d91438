/*
 * Texture view that keeps a typed reference to its MpMovieManager renderer and also hands it to
 * the base class's setRenderer.
 */
package com.velvavan.mpmovie;

import android.content.Context;
import android.view.GestureDetector;

class MySurfaceView extends GLTextureView {
	MpMovieManager mRenderer;

	// gestures
	GestureDetector mGestureDetector;
	
	public MySurfaceView(Context context) {
		super(context);
	}
	
	public void setRenderer( MpMovieManager renderer ) {
		mRenderer = renderer;
		super.setRenderer( renderer );
	}
}
