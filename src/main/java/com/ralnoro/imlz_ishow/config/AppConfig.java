/*
 * Static settings, plus mutable static state that any screen reads and writes: the server root,
 * build switches, the folder layout on external storage, and the logged-in user with the ids that
 * profile and follow screens pass to each other. None of the mutable fields is synchronized or
 * volatile. The folder paths are computed once, when the class loads.
 */
package com.ralnoro.imlz_ishow.config;

import android.net.Uri;
import android.os.Environment;

import com.ralnoro.imlz_ishow.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide settings and the state shared between screens.
 */
public class AppConfig {
    /** Server root, ending in "/"; the system property imlz.base_url overrides the stand-in server on this machine. */
    public static String BASE_URL = System.getProperty("imlz.base_url", "http://127.0.0.1:8087/");

    /** true installs LeakCanary, false Bugly and UnCatchHandler. */
    public static final boolean DEBUG = false;
    public static final boolean RELEASE_DEBUG = false;
    public static final boolean LOG = false;

    /**
     * Never assigned in this class, so it stays null until other code sets it.
     */
    public static Uri DEFAULT_IMAGE_URI;

    /** App folder on external storage, without a trailing "/". */
    public static final String PARENT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/imlz_ishow";
    /**
     * Each media folder ends in "/" so a file name can be appended directly. THEME_EDIT_DIR does
     * not, which is why its two sub-folders add the slash themselves.
     */
    public static final String VIDEO_DIR = PARENT_DIR + "/video/";
    public static final String VIDEO_GIFS_DIR = PARENT_DIR + "/gifs/";
    public static final String VIDEO_THUMB_DIR = PARENT_DIR + "/thumbs/";
    public static final String VIDEO_DRAFT_DIR = PARENT_DIR + "/draft/";
    public static final String THEME_EDIT_DIR = PARENT_DIR + "/themeEdit";
    public static final String THEME_EDIT_FACE_DIR = THEME_EDIT_DIR + "/face/";
    public static final String THEME_EDIT_VIDEO_DIR = THEME_EDIT_DIR + "/video/";
    public static final String THEME_TEP_DIR = PARENT_DIR + "/theme/";

    /** Photos kept in the theme editor's history strip. */
    public static final int MAX_THUMB_COUNT = 10;

    /** The logged-in user; id and token are "0" when logged out. */
    public static UserBean sUserBean = new UserBean();
    /** Id of the user whose page is opened. */
    public static String USER_ID;
    /** Id of the user just followed or unfollowed. */
    public static String USER_OTHER_ID;
    /** "FOLOW", "NOFOLOW" or "". */
    public static String FOLOW = "";
    /** Ids of the user pages opened one from another. */
    public static List<String> LIST_USER_ID = new ArrayList<>();
}
