/*
 * Callback that RegionDb.access calls once per run, with null when the DAO threw.
 */
package com.ralnoro.imlz_ishow.interfaces;

/**
 * Receives the result of a task run by RegionDb.access.
 */
public abstract class OnTaskListenerImpl<T> {
    public abstract void onSuccess(T result);
}
