/*
 * Names the analytics events as string constants and reports an event by passing a Context and its
 * name to Umeng's MobclickAgent.onEvent.
 */
package com.draleria.payshare;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengEvents
{

    /**
     * These names are public static but not final, so any code may reassign one, and every later
     * report then uses the new value.
     */
    public static String loginEvent1 = "event_denglu1";
    public static String loginEvent2 = "event_denglu2";
    public static String loginEvent3 = "event_denglu3";
    public static String orderEvent1 = "event_dingdan1";
    public static String orderEvent2 = "event_dingdan2";
    public static String orderEvent3 = "event_dingdan3";
    public static String orderEvent4 = "event_dingdan4";
    public static String orderEvent5 = "event_dingdan5";
    public static String orderEvent6 = "event_dingdan6";
    public static String brandEvent1 = "event_pinpai1";
    public static String brandEvent2 = "event_pinpai2";
    public static String brandEvent3 = "event_pinpai3";
    public static String brandEvent4 = "event_pinpai4";
    public static String brandEvent5 = "event_pinpai5";
    public static String registerEvent1 = "event_zhuce1";
    public static String registerEvent2 = "event_zhuce2";
    public static String registerEvent3 = "event_zhuce3";

    /**
     * Passes context and name straight to MobclickAgent.onEvent, with no checks of its own.
     */
    public static void onEvent(Context context, String eventName) {
        MobclickAgent.onEvent(context, eventName);
    }

}
