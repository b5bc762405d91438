package com.yixia.videoeditor.adapter;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yixia.weibo.sdk.VCamera;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the yixia SDK's UtilityAdapter (JNI into its own ffmpeg build): hands the same
 * ffmpeg command lines on to Debian's ffmpeg program, and reads video info with ffprobe.
 * Tag "" runs a command to the end; any other tag runs it in the background, where it can be
 * polled (FFmpegIsRunning) and stopped (FFmpegKill).
 */
public class UtilityAdapter {

    private static final Map<String, Process> sJobs = new HashMap<>();

    /** Runs an "ffmpeg ..." command line; returns its exit code, or 0 once a background job has started. */
    public static int FFmpegRun(String tag, String cmd) {
        try {
            Process p = start(split(cmd));
            if (tag == null || tag.length() == 0) {
                return p.waitFor();
            }
            synchronized (sJobs) {
                sJobs.put(tag, p);
            }
            return 0;
        } catch (Exception e) {
            Log.e("UtilityAdapter", "ffmpeg failed: " + cmd, e);
            return -1;
        }
    }

    /** Whether the background job with this tag is still running. */
    public static boolean FFmpegIsRunning(String tag) {
        synchronized (sJobs) {
            Process p = sJobs.get(tag);
            return p != null && p.isAlive();
        }
    }

    /** Stops the background job with this tag (ffmpeg closes its output on SIGTERM). */
    public static void FFmpegKill(String tag) {
        synchronized (sJobs) {
            Process p = sJobs.remove(tag);
            if (p != null) {
                p.destroy();
            }
        }
    }

    /**
     * Video info as JSON with the fields of bean/FFmpegVideoInfo (all strings, duration in
     * seconds), or null when ffprobe can't read the file.
     */
    public static String FFmpegVideoGetInfo(String path) {
        JSONObject probe = probe("-show_program_version", "-show_format", "-show_streams", path);
        if (probe == null || probe.getJSONObject("format") == null) {
            return null;
        }
        JSONObject format = probe.getJSONObject("format");
        JSONObject info = new JSONObject();
        info.put("ver", probe.getJSONObject("program_version").getString("version"));
        info.put("errcode", "0");
        info.put("format", format.getString("format_name"));
        info.put("file", format.getString("filename"));
        info.put("duration", format.getString("duration"));
        info.put("starttime", format.getString("start_time"));
        info.put("bitrate", format.getString("bit_rate"));
        int video = 0, audio = 0;
        JSONArray streams = probe.getJSONArray("streams");
        for (int i = 0; streams != null && i < streams.size(); i++) {
            JSONObject s = streams.getJSONObject(i);
            if ("video".equals(s.getString("codec_type")) && video++ == 0) {
                info.put("vcodec", s.getString("codec_name"));
                info.put("vprofile", s.getString("profile"));
                info.put("vcodectag", s.getString("codec_tag_string"));
                info.put("pixfmt", s.getString("pix_fmt"));
                info.put("width", s.getString("width"));
                info.put("height", s.getString("height"));
                String[] rate = s.getString("avg_frame_rate").split("/");
                if (rate.length == 2 && !"0".equals(rate[1])) {
                    info.put("fps", String.valueOf(Double.parseDouble(rate[0]) / Double.parseDouble(rate[1])));
                }
            } else if ("audio".equals(s.getString("codec_type")) && audio++ == 0) {
                info.put("acodec", s.getString("codec_name"));
                info.put("aprofile", s.getString("profile"));
                info.put("acodectag", s.getString("codec_tag_string"));
                info.put("samplefmt", s.getString("sample_fmt"));
                info.put("samplerate", s.getString("sample_rate"));
                info.put("channels", s.getString("channels"));
            }
        }
        info.put("vstreamcnt", String.valueOf(video));
        info.put("astreamcnt", String.valueOf(audio));
        info.put("streamcnt", String.valueOf(streams == null ? 0 : streams.size()));
        return info.toJSONString();
    }

    /** Clockwise rotation of the first video stream in degrees (its "rotate" tag or display matrix), 0 if none. */
    public static int VideoGetMetadataRotate(String path) {
        JSONObject probe = probe("-select_streams", "v:0", "-show_entries", "stream_tags=rotate:stream_side_data=rotation", path);
        JSONArray streams = probe == null ? null : probe.getJSONArray("streams");
        if (streams == null || streams.isEmpty()) {
            return 0;
        }
        JSONObject stream = streams.getJSONObject(0);
        JSONObject tags = stream.getJSONObject("tags");
        if (tags != null && tags.containsKey("rotate")) {
            return tags.getIntValue("rotate");
        }
        JSONArray sideData = stream.getJSONArray("side_data_list");
        // The display matrix turns counter-clockwise.
        return sideData == null || sideData.isEmpty() ? 0 : -sideData.getJSONObject(0).getIntValue("rotation");
    }

    /** ffprobe's JSON output for these options and file, or null on failure. */
    private static JSONObject probe(String... args) {
        List<String> command = new ArrayList<>();
        command.add("ffprobe");
        command.add("-v");
        command.add("error");
        command.add("-print_format");
        command.add("json");
        for (String arg : args) {
            command.add(arg);
        }
        try {
            Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            p.getOutputStream().close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = p.getInputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return p.waitFor() == 0 ? JSON.parseObject(out.toString("UTF-8")) : null;
        } catch (Exception e) {
            Log.e("UtilityAdapter", "ffprobe failed: " + String.join(" ", args), e);
            return null;
        }
    }

    /** Starts the program with its output going to logcat in debug mode, else nowhere. */
    private static Process start(List<String> command) throws Exception {
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        if (!VCamera.isDebugMode()) {
            builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        }
        final Process p = builder.start();
        // No answer on stdin: ffmpeg won't overwrite an existing output file.
        p.getOutputStream().close();
        if (VCamera.isDebugMode()) {
            new Thread() {
                public void run() {
                    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                        for (String line; (line = r.readLine()) != null; ) {
                            Log.d("ffmpeg", line);
                        }
                    } catch (Exception e) {
                        Log.e("ffmpeg", "log", e);
                    }
                }
            }.start();
        }
        return p;
    }

    /** Splits a command line at spaces; double quotes group a part and are dropped. */
    private static List<String> split(String cmd) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        boolean quoted = false, any = false;
        for (char c : cmd.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                any = true;
            } else if (c == ' ' && !quoted) {
                if (any) {
                    parts.add(part.toString());
                }
                part.setLength(0);
                any = false;
            } else {
                part.append(c);
                any = true;
            }
        }
        if (any) {
            parts.add(part.toString());
        }
        return parts;
    }
}
