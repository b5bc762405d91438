// Stand-in for the face engine's MpMovieIf (com.velvavan.mpmovie), whose core is a native library with a GL
// renderer that can't be had. It lays the generated face images flat over the theme's video with Debian's
// ffmpeg (overlay filter); the theme's video is the first .mp4 (by name) in the theme folder.
package com.velvavan.mpmovie;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * The face movie engine. Params: 4100 video duration (ms), 4101 number of faces in the theme,
 * 4102 = 1 turns output on, 4104 output mp4 path. Listener calls arrive on the main thread.
 */
public class MpMovieIf {
    private static final String TAG = "MpMovieIf";
    /** Generated face images by face object handle; they outlive ClearData, as MpFaceData refers to them. */
    private static final Map<Long, File> sFaces = new HashMap<Long, File>();
    private static long sNextFace = 1;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private Context mContext;
    private String mWorkArea;
    private MpMovieControlListener mControlListener;
    private MpMovieListener mListener;
    private String mThemeDir;
    private final Map<Integer, MpFaceData> mSlots = new TreeMap<Integer, MpFaceData>();
    private boolean mOutput;
    private String mOutPath;
    private List<String> mCmd;
    private volatile Process mProcess;
    private volatile int mStatus;
    private volatile long mPosition;

    public interface MpMovieControlListener {
        void onRequestStartRenderer(int w, int h);

        void onRequestStopRenderer();

        void execOnGLThread(Runnable func);
    }

    public interface MpMovieListener {
        void onScreenShotFinished(Bitmap bmp);

        void onPlaybackMovieFinished(int stat);

        void onGenerateMovieFinished(int stat);

        void onGenerateFaceFinished(int stat, MpFaceData curFaceData);
    }

    public MpMovieIf(String workArea, Context context) {
        mWorkArea = workArea;
        mContext = context;
    }

    /**
     * Kept, but never asked to render: nothing is drawn with GL here.
     */
    public void SetControlListener(MpMovieControlListener l) {
        mControlListener = l;
    }

    public void SetWorkArea(String workArea) {
        mWorkArea = workArea;
    }

    /** No GL drawing here. */
    public void SetGLContext(GL10 gl) {
    }

    /** No GL drawing here. */
    public void DrawOneFrame(GL10 gl, int w, int h) {
    }

    public void SetMovieData(String themeDir) {
        mThemeDir = themeDir;
    }

    public void SetListener(MpMovieListener l) {
        mListener = l;
    }

    public int GetIntParam(int id) {
        switch (id) {
            case 4100:
                return (int) (number(probe().get("duration")) * 1000);
            case 4101:
                File[] dirs = new File(mThemeDir).listFiles();
                int n = 0;
                for (int i = 0; dirs != null && i < dirs.length; i++) {
                    if (dirs[i].isDirectory() && dirs[i].getName().matches("face\\d+")) {
                        n++;
                    }
                }
                return n;
            default:
                return 0;
        }
    }

    public void SetIntParam(int id, int value) {
        if (id == 4102) {
            mOutput = value == 1;
        }
    }

    public void SetStringParam(int id, String value) {
        if (id == 4104) {
            mOutPath = value;
        }
    }

    public void SetFaceData(int slot, MpFaceData face) {
        mSlots.put(slot, face);
    }

    public void SetFaceData(MpFaceData face) {
        mSlots.put(face.GetIndex(), face);
    }

    /**
     * Keeps the face image (as a PNG in the work area) and answers with a face object for it.
     */
    public void GenerateFace(int index, Bitmap bmp) {
        long handle;
        synchronized (sFaces) {
            handle = sNextFace++;
        }
        File file = new File(mWorkArea, "mpface_" + handle + ".png");
        int stat = 0;
        try (FileOutputStream os = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            synchronized (sFaces) {
                sFaces.put(handle, file);
            }
        } catch (IOException e) {
            Log.e(TAG, "GenerateFace", e);
            stat = -1;
            handle = 0;
        }
        final MpFaceData face = new MpFaceData(index, handle);
        final int result = stat;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGenerateFaceFinished(result, face);
                }
            }
        });
    }

    /**
     * Builds the ffmpeg command (none without a theme video or output path): each slot's generated face, scaled to a square, is laid over the video,
     * the faces side by side across the middle. Default faces (model files) can't be drawn and are left out.
     */
    public void Prepare() {
        String video = themeVideo();
        if (video == null || mOutPath == null) {
            return;
        }
        Map<String, String> info = probe();
        int w = (int) number(info.get("width"));
        int h = (int) number(info.get("height"));
        int count = Math.max(GetIntParam(4101), 1);
        int size = Math.min(w / count, h) * 3 / 4 / 2 * 2;
        List<String> cmd = new ArrayList<String>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error", "-i", video));
        StringBuilder filter = new StringBuilder("[0:v]null[v0]");
        int n = 0;
        for (Map.Entry<Integer, MpFaceData> e : mSlots.entrySet()) {
            File face;
            synchronized (sFaces) {
                face = sFaces.get(e.getValue().GetFaceObject());
            }
            if (face == null) {
                continue;
            }
            cmd.add("-i");
            cmd.add(face.getPath());
            n++;
            int x = w * e.getKey() / count + (w / count - size) / 2;
            filter.append(";[").append(n).append(":v]scale=").append(size).append(':').append(size).append("[f").append(n)
                    .append("];[v").append(n - 1).append("][f").append(n).append("]overlay=").append(x).append(':')
                    .append((h - size) / 2).append("[v").append(n).append(']');
        }
        cmd.addAll(Arrays.asList("-filter_complex", filter.toString(), "-map", "[v" + n + "]", "-map", "0:a?",
                "-pix_fmt", "yuv420p", "-progress", "pipe:1", mOutPath));
        mCmd = cmd;
    }

    /**
     * With output on, runs the prepared command in the background: status 3 while it runs, the position
     * follows ffmpeg's progress, and onGenerateMovieFinished reports 0 or the non-zero exit code (-1 if
     * nothing was prepared or ffmpeg could not run). A run ended by Stop reports nothing.
     */
    public void Play() {
        if (!mOutput) {
            return;
        }
        if (mCmd == null) {
            finished(-1);
            return;
        }
        final Process p;
        try {
            p = new ProcessBuilder(mCmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            Log.e(TAG, "Play", e);
            finished(-1);
            return;
        }
        mProcess = p;
        mStatus = 3;
        mPosition = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int rc;
                try {
                    BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    for (String line; (line = r.readLine()) != null; ) {
                        // out_time_ms is in microseconds despite its name.
                        if (line.startsWith("out_time_ms=")) {
                            mPosition = (long) number(line.substring(12)) / 1000;
                        } else if (!line.contains("=")) {
                            Log.e(TAG, line);
                        }
                    }
                    rc = p.waitFor();
                } catch (IOException | InterruptedException e) {
                    rc = -1;
                }
                if (mProcess == p) {
                    mProcess = null;
                    mStatus = 0;
                    finished(rc);
                }
            }
        }).start();
    }

    private void finished(final int stat) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGenerateMovieFinished(stat);
                }
            }
        });
    }

    /**
     * Generation can't be paused; Stop ends it.
     */
    public void Pause() {
    }

    public void Stop() {
        Process p = mProcess;
        mProcess = null;
        mStatus = 0;
        if (p != null) {
            p.destroy();
        }
    }

    /**
     * Drops the theme and face slots; generated faces stay.
     */
    public void ClearData() {
        mThemeDir = null;
        mSlots.clear();
        mCmd = null;
    }

    public void removeContext() {
        mContext = null;
    }

    /** 3 while generating, otherwise 0. */
    public int GetCurrentStatus() {
        return mStatus;
    }

    /** Milliseconds of output made so far. */
    public long GetCurrentPosition() {
        return mPosition;
    }

    /**
     * The theme's video: the first .mp4 by name in the theme folder, or null.
     */
    private String themeVideo() {
        String[] names = new File(mThemeDir).list();
        if (names == null) {
            return null;
        }
        Arrays.sort(names);
        for (String name : names) {
            if (name.toLowerCase().endsWith(".mp4")) {
                return new File(mThemeDir, name).getPath();
            }
        }
        return null;
    }

    /**
     * Width, height and duration (s) of the theme's video from ffprobe; empty if it can't be read.
     */
    private Map<String, String> probe() {
        Map<String, String> info = new HashMap<String, String>();
        String video = themeVideo();
        if (video == null) {
            return info;
        }
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                    "stream=width,height:format=duration", "-of", "default=nw=1", video).start();
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            for (String line; (line = r.readLine()) != null; ) {
                int i = line.indexOf('=');
                if (i > 0) {
                    info.put(line.substring(0, i), line.substring(i + 1));
                }
            }
            p.waitFor();
        } catch (IOException | InterruptedException e) {
            Log.e(TAG, "probe", e);
        }
        return info;
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
