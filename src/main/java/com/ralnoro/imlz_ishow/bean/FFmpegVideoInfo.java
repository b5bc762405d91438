/*
 * Holds the properties of one media file as strings: stream counts, container format, duration,
 * start time, bitrate, sample rate and channels, frame rate, pixel and sample formats, codecs with
 * their profiles and tags, and width and height. Every field defaults to empty, and nothing in
 * this class converts them to numbers.
 */
package com.ralnoro.imlz_ishow.bean;

import java.io.Serializable;

public class FFmpegVideoInfo extends IBean implements Serializable {
    public String ver = "";
    public String errcode = "";
    public String vstreamcnt = "";
    public String astreamcnt = "";
    public String streamcnt = "";
    public String format = "";
    public String file = "";
    public String duration = "";
    public String starttime = "";
    public String bitrate = "";
    public String samplerate = "";
    public String channels = "";
    public String fps = "";
    public String pixfmt = "";
    public String samplefmt = "";
    public String vcodec = "";
    public String acodec = "";
    public String width = "";
    public String height = "";
    public String vprofile = "";
    public String vcodectag = "";
    public String aprofile = "";
    public String acodectag = "";
}
