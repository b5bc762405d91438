/*
 * xUtils table mapping of a sample row with a name, an email and a java.sql.Date. name is a public
 * field with no accessors, while the other fields go through getters and setters, and id has only
 * a getter.
 */
package com.ralnoro.imlz_ishow.db.tables;

import java.sql.Date;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Sample table of the developer test screen.
 */
@Table(name = "TBParent")
public class TBParent {
    @Column(name = "id", isId = true)
    private int id;

    @Column(name = "name")
    public String name;

    @Column(name = "email")
    private String email;

    @Column(name = "date")
    private Date date;

    public int getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
