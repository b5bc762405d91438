/*
 * Runs one SQL query and returns only its first row as a DbModel, through
 * DbManager.findDbModelFirst. The SQL is held as a SqlInfo that a constructor or a chained setSql
 * call supplies. access is final, so subclasses cannot change how the query runs.
 */
package com.ralnoro.imlz_ishow.db.dao;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralnoro.imlz_ishow.db.AbsDao;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.table.DbModel;

public final class FindFirstDbModelDao extends AbsDao<DbModel> {

    private SqlInfo sqlInfo;

    public FindFirstDbModelDao() {
    }

    public FindFirstDbModelDao(SqlInfo sqlInfo) {
        this.sqlInfo = sqlInfo;
    }

    public FindFirstDbModelDao(String sql) {
        this.sqlInfo = new SqlInfo(sql);
    }


    @Override
    public final DbModel access(@NonNull DbManager db) throws Exception {
        // With no SQL set, no query runs and the result is null, the same value a caller sees for
        // an empty result.
        if (sqlInfo != null) {
            return db.findDbModelFirst(sqlInfo);
        } else {
            return null;
        }
    }


    public FindFirstDbModelDao setSql(SqlInfo sqlInfo) {
        this.sqlInfo = sqlInfo;
        return this;
    }


    /**
     * Reuses any SqlInfo already held and replaces only its SQL text. Bind arguments are added
     * only when args is non-null and has at least one entry.
     */
    public FindFirstDbModelDao setSql(String sql, @Nullable List<KeyValue> args) {
        if (this.sqlInfo == null) {
            this.sqlInfo = new SqlInfo();
        }
        this.sqlInfo.setSql(sql);
        if (args != null && args.size() > 0) {
            sqlInfo.addBindArgs(args);
        }
        return this;
    }

}
