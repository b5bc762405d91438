/*
 * Test screen whose buttons each exercise one subsystem. These are EventManager posting, opening
 * TestPureActivity, a toast, and two theme HTTP POSTs whose results are only logged. Others run
 * insert, query, update and delete on the TBParent table through RegionDb's xUtils DbManager, a
 * DAO query through RegionDb.access, and a MediaStore video scan. The last drives a progress bar
 * from a background thread that hands each step to a main-thread Handler. Database results and
 * timings go to tvshow and tvshow1. The activity registers with EventManager in onCreate and
 * unregisters in onDestroy, receiving PostEvents in onEventMainThread.
 */
package com.ralnoro.imlz_ishow.ui.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.PostEvent;
import com.ralnoro.imlz_ishow.bean.ThemeBean;
import com.ralnoro.imlz_ishow.bean.ThemeBeanGroup;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.db.RegionDb;
import com.ralnoro.imlz_ishow.db.dao.FindParentDao;
import com.ralnoro.imlz_ishow.db.tables.TBParent;
import com.ralnoro.imlz_ishow.http.HttpClientApi;
import com.ralnoro.imlz_ishow.http.HttpListener;
import com.ralnoro.imlz_ishow.interfaces.OnTaskListenerImpl;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.utils.EventManager;
import com.ralnoro.imlz_ishow.ui.utils.LogTool;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @类描述：测试类
 * @功能描述：
 */
@ContentView(R.layout.activity_test)
public class TestActivity extends BaseActivity {

    @ViewInject(R.id.tvshow)
    TextView tvshow;

    @ViewInject(R.id.tvshow1)
    TextView tvshow1;

    /**
     * Counts btnpost presses; the count is appended to the user id sent with each event.
     */
    int click = 0;

    @ViewInject(R.id.btndialog)
    Button btndialog;
    private MaterialDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventManager.register(this);
    }

    @Event(value = R.id.btnpost)
    private void postEvent( View  view) {
        click++;
        // Overwrites the shared user id: "88881" after the first press, "88882" after the second.
        AppConfig.sUserBean.user_id = "8888" + click;
        PostEvent event = new PostEvent();
        event.what = 1;
        event.object = AppConfig.sUserBean;
        // Delivered to registered subscribers, including this activity's onEventMainThread while
        // it is registered.
        EventManager.post(event);
    }

    @Event(value = R.id.btn_postevent2)
    private void postEvent2( View  view) {

        ActivityUtil.next(TestActivity.this, TestPureActivity.class);

    }

    @Event(value = R.id.btndialog)
    private void showDialog( View  view) {
        // Goes through BaseActivity.showToastMsg, so nothing appears while the app is in the
        // background.
        showToastMsg("yes");

    }

    @Event(value = R.id.btnrequest)
    private void requestTest( View  view) {
        // Asks for theme 3 with ThemeBean.class as the response type; success and failure are only
        // logged.
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Theme/getThemeInfo");
        params.addBodyParameter("theme_id","3");
        HttpClientApi.post(params, ThemeBean.class, new HttpListener() {
            @Override
            protected void onStart() {
                super.onStart();
            }
            @Override
            protected void onSuccess(Object object) {
                super.onSuccess(object);
                LogTool.d("object:" + object);
            }
            @Override
            protected void onFailure(String error) {
                super.onFailure(error);
                LogTool.d("error:" + error);
            }

            @Override
            protected void onFinish() {
                super.onFinish();
            }
            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        });
    }

    @Event(value = R.id.btnrequest2)
    private void requestTest2( View  view) {
        // Asks for page 1 of themes with cat_id 0 and ThemeBeanGroup.class as the response type;
        // results are only logged.
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Theme/getThemes");
        params.addBodyParameter("page","1");
        params.addBodyParameter("cat_id","0");
        HttpClientApi.post(params, ThemeBeanGroup.class, new HttpListener() {
            @Override
            protected void onStart() {
                super.onStart();
            }
            @Override
            protected void onSuccess(Object object) {
                super.onSuccess(object);
                LogTool.d("object:" + object);
            }
            @Override
            protected void onFailure(String error) {
                super.onFailure(error);
                LogTool.d("error:" + error);

            }

            @Override
            protected void onFinish() {
                super.onFinish();

            }
            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        });
    }


    @Event(value = R.id.insertdata)
    private void insertData( View  view) {
        RegionDb regionDb = RegionDb.getInstance();
        DbManager dbManager = regionDb.getDbManager();
        String result = "";
        List<TBParent> parentList = new ArrayList<>();
        // All 100 rows are built before the timer starts, so object creation is not counted in the
        // reported milliseconds.
        for(int i = 0; i < 100; i++) {
            TBParent parent = new TBParent();
            parent.name = "测试" + i;
            parent.setDate(new Date(new java.util.Date().getTime()));
            // The email starts with the row index and an underscore, e.g. "7_" for row 7.
            parent.setEmail((i + "_") + "@qq.com");
            parentList.add(parent);
        }

        long start = System.currentTimeMillis();
        for (TBParent parent : parentList) {
            try {
                // Rows are saved one at a time. A failed save is printed and the loop goes on, so
                // the timing covers successes and failures alike.
                dbManager.save(parent);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        result += "插入100条数据:" + (System.currentTimeMillis() - start) + "ms\n";
        tvshow.setText(result);

    }

    @Event(value = R.id.querydata)
    private void queryData( View  view) {
        DbManager dbManager = RegionDb.getInstance().getDbManager();
        List<TBParent> parentList = null;
        try {
            // Loads every row; on failure parentList stays null and the text view is cleared.
            parentList = dbManager.findAll(TBParent.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        String result = "";
        // Shows the row count and the first row's id, name, email and date; an empty table leaves
        // an empty string.
        if(parentList != null && parentList.size() > 0) {
            TBParent parent = parentList.get(0);
            result = "查询数据:" + parentList.size() + "条, 第一条:" + parent.getId()
                    + " " + parent.name + " " + parent.getEmail() + " " + parent.getDate();
        }
        tvshow.setText(result);
    }

    @Event(value = R.id.btnupdate)
    private void updateData( View  view) {
        DbManager dbManager = RegionDb.getInstance().getDbManager();
        int result = 0;
        KeyValue keyValue = new KeyValue("name", "hahaha123");

        try {
            // Sets name to "hahaha123" on the row with id 1. The return value is the number of
            // rows changed, so 0 covers both no matching row and a caught exception.
            result = dbManager.update(TBParent.class,
                    WhereBuilder.b("id", "=", 1), keyValue);
        } catch (DbException e) {
            e.printStackTrace();
        }

        String ret;
        if (result > 0) {
            ret = "更新成功" + result;
        } else {
            ret = "更新失败或无更新";
        }
        tvshow.setText(ret);
    }

    @Event(value = R.id.deletedata)
    private void deleteData( View  view) {
        DbManager dbManager = RegionDb.getInstance().getDbManager();
        int result = 0;

        try {
            // Deletes the row with id 11. As with update, 0 means either nothing matched or an
            // exception was caught.
            result = dbManager.delete(TBParent.class,
                    WhereBuilder.b("id", "=", 11));
        } catch (DbException e) {
            e.printStackTrace();
        }

        String ret;
        if (result > 0) {
            ret = "删除成功" + result;
        } else {
            ret = "删除失败";
        }
        tvshow.setText(ret);

    }


    @Event(value = R.id.queryDataAccess)
    private void queryDataAccess( View  view) {
        RegionDb regionDb = RegionDb.getInstance();

        FindParentDao dao = regionDb.getCachedDao(FindParentDao.class);
        // Falls back to a new FindParentDao when RegionDb has none cached.
        if (dao == null) dao = new FindParentDao();
        regionDb.access(dao, null, new OnTaskListenerImpl<List<TBParent>>() {
            @Override
            public void onSuccess(List<TBParent> parents) {
                // Shows the number of rows returned, or "无" when the list is null.
                tvshow1.setText(parents != null ? String.valueOf(parents.size()) : "无");
            }
        });

    }

    @ViewInject(R.id.pb_progress)
    ProgressBar pb_progress;


    @Event(value = R.id.btn_ext_vedio)
    private void pickVideo(View view) {
        // Reads every column of every video in external storage; a null cursor skips the scan.
        Cursor cursor = this.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);

        //遍历所有视频信息

        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(
                        MediaStore.Video.Media._ID));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(
                        MediaStore.Video.Media.TITLE));
                String album = cursor.getString(cursor.getColumnIndexOrThrow(
                        MediaStore.Video.Media.ALBUM));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(
                        MediaStore.Video.Media.ARTIST));
                String displayName = cursor.getString(cursor.getColumnIndexOrThrow(
                        MediaStore.Video.Media.DISPLAY_NAME));
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(
                        MediaStore.Video.Media.MIME_TYPE));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(
                        MediaStore.Video.Media.DATA));
                // The duration column is read with getInt and widened to long.
                long duration = cursor.getInt(cursor.getColumnIndexOrThrow(
                        MediaStore.Video.Media.DURATION));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(
                        MediaStore.Video.Media.SIZE));

                LogTool.d("id:" + id + " title:" + title + " album:" + album + " artist:" + artist + " displayName:" + displayName +
                        " mimeType:" + mimeType + " path:" + path + " displayName:" + displayName + " duration:" + duration + " size:" + size);
            }
            // The cursor is closed once every row has been logged.
            cursor.close();
        }


    }

    //测试错误数据
    @Event(value = R.id.btn_extc)
    private void test_ex(View view) {
    }

    @Event(value = R.id.btn_progressbar)
    private void btn_progressbar(View view) {
        // A max of 100 with one step per 100 ms makes a full run take about ten seconds.
        pb_progress.setMax(100);
        pro = 0;
        start();
    }

    /**
     * Created during construction on the main thread, so progress updates sent from the worker
     * thread in start() are applied on that thread.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    pb_progress.setProgress(pro);
                    // Each step also posts the current progress as a string under event code 111.
                    EventManager.post(111, String.valueOf(pro));
                    break;
            }
        }
    };

    /**
     * Progress counter written by the worker thread in start() and read by mHandler when each
     * message arrives.
     */
    int pro = 0;
    private void start() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Steps from the current pro up to max, one unit per 100 ms, sending a what=1
                // message after each increment; from 0 to 100 that is 100 messages.
                int max = pb_progress.getMax();
                try {
                    while (pro < max) {
                        pro += 1;
                        Message msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                        Thread.sleep(100);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * EventManager subscriber for PostEvent that only logs the event's what and object.
     */
    public void onEventMainThread(PostEvent postEvent) {
        LogTool.d("TestActivity postEvent:" + postEvent.what + " postEvent:" + postEvent.object);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the subscription made in onCreate.
        EventManager.unregister(this);
    }
}
