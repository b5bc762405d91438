/*
 * xUtils table row that links a user to a played share. The id column is the table key, and
 * share_id is the only field with a getter.
 */
package com.ralnoro.imlz_ishow.db.tables;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A share the user played, newest with the highest id.
 */
@Table(name = "TBHistoryBean")
public class TBHistoryBean {
    @Column(name = "id", isId = true)
    private int id;

    @Column(name = "user_id")
    private String user_id;

    @Column(name = "share_id")
    private String share_id;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getShare_id() {
        return share_id;
    }

    public void setShare_id(String share_id) {
        this.share_id = share_id;
    }
}
