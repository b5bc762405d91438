/*
 * Runs one SQL statement that returns no rows, such as an insert, update or delete, through
 * DbManager.execNonQuery. The statement is held as a SqlInfo that a constructor or a chained
 * setSql call supplies before access runs.
 */
package com.ralnoro.imlz_ishow.db.dao;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralnoro.imlz_ishow.db.AbsDao;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;

public final class ExecNonQuerySqlDao extends AbsDao<Void> {

    private SqlInfo sqlInfo;

    public ExecNonQuerySqlDao() {
    }

    public ExecNonQuerySqlDao(SqlInfo sqlInfo) {
        this.sqlInfo = sqlInfo;
    }

    public ExecNonQuerySqlDao(String sql) {
        this.sqlInfo = new SqlInfo(sql);
    }

    @Override
    public Void access(@NonNull DbManager db) throws Exception {
        // With no SQL set, access does nothing and returns null.
        if (sqlInfo != null) {
            db.execNonQuery(sqlInfo);
        }
        return null;
    }

    public ExecNonQuerySqlDao setSql(SqlInfo sqlInfo) {
        this.sqlInfo = sqlInfo;
        return this;
    }

    /**
     * An existing SqlInfo is reused, so only its SQL text is replaced here. Null or empty args add
     * no bind arguments.
     */
    public ExecNonQuerySqlDao setSql(String sql, @Nullable List<KeyValue> args) {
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
