/*
 * A grey, right-aligned, 12sp label that counts down to overTime, an epoch time in milliseconds,
 * once per second. When time runs out it shows "已取消" and sends two refresh broadcasts. The timer
 * starts in the constructor.
 */
package com.brivatia.beebox.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.widget.TextView;

import org.androidannotations.annotations.EView;

@EView
public class CastTimeView extends TextView {
    CountDownTimer timer;
    private static final long STEP_SIZE = 1000;

    public CastTimeView(final Context context,long overTime) {
        super(context);

        setTextColor(Color.parseColor("#999999"));
        setGravity(Gravity.RIGHT);
        setTextSize(12);

        // If overTime has already passed, lessTime is zero or negative, and CountDownTimer then
        // goes straight to onFinish.
        long lessTime =overTime- System.currentTimeMillis();

        this.timer = new CountDownTimer(lessTime,STEP_SIZE) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Integer division truncates, so 4500 ms left shows "剩余时间4秒".
                setText("剩余时间" + millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
               setText("已取消");
                // Receivers registered for these two action strings, spelled as they stand, are
                // told to reload.
                Intent expressIntent = new Intent("refreash_send_express");
                context.sendBroadcast(expressIntent);


                Intent arrendsIntent = new Intent("refreash_send_arrends");
                context.sendBroadcast(arrendsIntent);

            }
        };// 开始计时器
        timer.start();
    }


}
