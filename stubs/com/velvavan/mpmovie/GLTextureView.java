// Stand-in for the face engine's GLTextureView (com.velvavan.mpmovie), a TextureView port of GLSurfaceView
// that is missing from the sources. No EGL context is made, so the renderer is never called.
package com.velvavan.mpmovie;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.TextureView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A TextureView with a "GL thread" that runs queued events in order.
 */
public class GLTextureView extends TextureView {
    private HandlerThread mGLThread;

    public GLTextureView(Context context) {
        super(context);
    }

    /**
     * Starts the thread that queueEvent runs on. The renderer is not kept, as there is no surface to draw on.
     */
    public void setRenderer(Renderer renderer) {
        mGLThread = new HandlerThread("GLThread");
        mGLThread.start();
    }

    public void queueEvent(Runnable r) {
        new Handler(mGLThread.getLooper()).post(r);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mGLThread != null) {
            // Unlike GLSurfaceView, which starts a new GL thread when reattached, this quit thread
            // is never restarted, so later queueEvent posts are dropped.
            mGLThread.quitSafely();
        }
    }

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }
}
