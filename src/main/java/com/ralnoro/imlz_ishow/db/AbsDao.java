/*
 * Base for one database operation that runs on a given DbManager and returns a typed result.
 */
package com.ralnoro.imlz_ishow.db;

import android.support.annotation.NonNull;

import org.xutils.DbManager;

public abstract class AbsDao<Result> {
    public abstract Result access(@NonNull DbManager db) throws Exception;
}
