/*
 * xUtils table row describing a saved video draft: file path, cover image, name, duration and
 * modification time, owned by a user id. Every value, including the duration and the millisecond
 * time, is held as a String, so a caller must parse it before doing arithmetic.
 */
package com.ralnoro.imlz_ishow.db.tables;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A video the user saved to publish later.
 */
@Table(name = "TBVideoDraft")
public class TBVideoDraft {
    @Column(name = "id", isId = true)
    private int id;

    @Column(name = "user_id")
    private String user_id;

    @Column(name = "videofile")
    private String videofile;

    /**
     * Spelled corverImage in both the column name and the accessors; renaming the column changes
     * the stored schema, and renaming the accessors breaks their callers.
     */
    @Column(name = "corverImage")
    private String corverImage;

    @Column(name = "videoName")
    private String videoName;

    @Column(name = "duration")
    private String duration;

    /** Last change, in milliseconds. */
    @Column(name = "modifytime")
    private String modifytime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Write-only: there is no getter, so the owner id is only read back through the database
     * column.
     */
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getVideofile() {
        return videofile;
    }

    public void setVideofile(String videofile) {
        this.videofile = videofile;
    }

    public String getCorverImage() {
        return corverImage;
    }

    public void setCorverImage(String corverImage) {
        this.corverImage = corverImage;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getModifytime() {
        return modifytime;
    }

    public void setModifytime(String modifytime) {
        this.modifytime = modifytime;
    }
}
