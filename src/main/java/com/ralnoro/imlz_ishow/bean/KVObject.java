/*
 * Maps to the xUtils database table KVObject, storing one string key and one string value per row.
 */
package com.ralnoro.imlz_ishow.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Key-Value object map.
 */
@Table(name = "KVObject")
public class KVObject extends IBean implements Serializable {
    /**
     * The isId flag makes this the table's id column; it is private and has no accessor in this
     * class.
     */
    @Column(name = "id", isId = true)
    private int id;

    @Column(name = "key")
    public String key = "";

    @Column(name = "value")
    public String value = "";

}
