/*
 * Static facade over the default EventBus, so every register, unregister and post goes through one
 * shared bus.
 */
package com.ralnoro.imlz_ishow.ui.utils;

import com.ralnoro.imlz_ishow.bean.PostEvent;

import de.greenrobot.event.EventBus;

/**
 * The app's event bus (EventBus 2). A subscriber declares public void onEventMainThread(PostEvent),
 * which runs on the main thread, at once when posted from it.
 */
public class EventManager {

    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    /**
     * The default bus keeps a reference to every registered subscriber until it is unregistered.
     */
    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(PostEvent event) {
        EventBus.getDefault().post(event);
    }

    public static void post(int what, Object object) {
        // Wraps what and object in a new PostEvent; subscribers tell events apart by what.
        PostEvent event = new PostEvent();
        event.what = what;
        event.object = object;
        post(event);
    }
}
