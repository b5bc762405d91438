/*
 * Restarts the app after a crash that reaches this handler. It schedules the guide page activity
 * to open 200 ms later through the system alarm service, then closes every tracked activity and
 * ends the process. The application singleton supplies the context for both the pending intent and
 * the alarm.
 */
package com.ralnoro.imlz_ishow.ui.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.ralnoro.imlz_ishow.IMAppApplication;

/**
 * 未捕获异常处理器<br>
 * 发生未捕获异常时回调<br>
 * 实现UncaughtExceptionHandler接口即可<br>
 */
public class UnCatchHandler implements Thread.UncaughtExceptionHandler {


    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        try {

            Intent intent =new Intent();
            intent.setClassName("com.ralnoro.imlz_ishow","com.ralnoro.imlz_ishow.ui.activity.personal.GuidePageActivity");
            PendingIntent restartIntent = PendingIntent.getActivity(IMAppApplication.getInstance(), 0,intent, Intent.FLAG_ACTIVITY_NEW_TASK);
            //退出程序
            AlarmManager mgr = (AlarmManager)IMAppApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
            // The alarm is set before the process ends because the system, not this process, fires
            // the relaunch.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200,restartIntent); // 200毫秒钟之后重启应用
            ActivityManageUtil.getActivityManager().popAllActivity();
            System.exit(0);
            Process.killProcess(Process.myPid());
        }catch(Exception e){

        }

    }
}
