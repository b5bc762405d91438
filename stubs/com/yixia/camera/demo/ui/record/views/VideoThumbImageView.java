package com.yixia.camera.demo.ui.record.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;

/**
 * Stand-in for the yixia demo's VideoThumbImageView: one slot of the cover strip, showing the
 * thumbnail file once it has been written.
 */
public class VideoThumbImageView extends ImageView {

    private final String mThumbPath;
    private final int mIndex;
    private final int mStartTime;
    private boolean mNeedLoad = true;

    /** @param windowWidth the strip's visible width (unused here) @param startTime the frame's time in ms */
    public VideoThumbImageView(Context context, String thumbPath, int windowWidth, int index, int startTime) {
        super(context);
        mThumbPath = thumbPath;
        mIndex = index;
        mStartTime = startTime;
    }

    /** Shows the thumbnail if its file is there; until then it still needs loading. */
    public void loadImage() {
        if (checkThumb()) {
            setImageBitmap(BitmapFactory.decodeFile(mThumbPath));
            mNeedLoad = false;
        }
    }

    public static Uri getFileUri(String path) {
        return Uri.fromFile(new File(path));
    }

    public int getThumbIndex() {
        return mIndex;
    }

    /** The frame's time in ms. */
    public int getThumbPosition() {
        return mStartTime;
    }

    public boolean needLoad() {
        return mNeedLoad;
    }

    /** Whether the thumbnail file exists, can be read and is not empty. */
    public boolean checkThumb() {
        File file = new File(mThumbPath);
        return file.exists() && file.canRead() && file.length() > 0;
    }
}
