/*
 * Loads every row of the TBParent table with DbManager.findAll and returns the rows as a list of
 * TBParent objects.
 */
package com.ralnoro.imlz_ishow.db.dao;

import android.support.annotation.NonNull;

import com.ralnoro.imlz_ishow.db.AbsDao;
import com.ralnoro.imlz_ishow.db.tables.TBParent;

import java.util.List;

import org.xutils.DbManager;

public class FindParentDao extends AbsDao<List<TBParent>>{

    @Override
    public List<TBParent> access(@NonNull DbManager db) throws Exception {
        return db.findAll(TBParent.class);
    }
}
