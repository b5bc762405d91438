/*
 * Lazily created singleton wrapping one xUtils DbManager. access runs a DAO synchronously on the
 * caller's thread with the indicator shown around it, and remembers the DAO by class so a screen
 * can read it back later through getCachedDao.
 */
package com.ralnoro.imlz_ishow.db;

import com.ralnoro.imlz_ishow.interfaces.ITaskIndicator;
import com.ralnoro.imlz_ishow.interfaces.OnTaskListenerImpl;

import java.util.HashMap;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * The app's one database, and the DAOs run against it.
 */
public class RegionDb {
    private static final String DB_NAME = "imlz_ishow.db";
    private static final int DB_VERSION = 1;

    private static RegionDb instance;

    private final DbManager dbManager;
    /**
     * Keyed by the DAO's concrete class, so each access replaces the earlier DAO of the same
     * class.
     */
    private final Map<Class<?>, AbsDao<?>> daoCache = new HashMap<>();

    private RegionDb() {
        dbManager = x.getDb(new DbManager.DaoConfig().setDbName(DB_NAME).setDbVersion(DB_VERSION));
    }

    public static synchronized RegionDb getInstance() {
        if (instance == null) {
            instance = new RegionDb();
        }
        return instance;
    }

    public DbManager getDbManager() {
        return dbManager;
    }

    /** The DAO of this class that access ran last, or null. */
    @SuppressWarnings("unchecked")
    public <T extends AbsDao<?>> T getCachedDao(Class<T> daoClass) {
        return (T) daoCache.get(daoClass);
    }

    /** Runs the DAO, keeps it for getCachedDao and hands its result to the listener. */
    public <R> void access(AbsDao<R> dao, ITaskIndicator indicator, OnTaskListenerImpl<R> listener) {
        daoCache.put(dao.getClass(), dao);
        if (indicator != null) indicator.showProgress();
        R result = null;
        try {
            // Any exception is printed and swallowed, so the indicator is still hidden and the
            // listener is still called, with null.
            result = dao.access(dbManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (indicator != null) indicator.hideProgress();
        if (listener != null) listener.onSuccess(result);
    }
}
