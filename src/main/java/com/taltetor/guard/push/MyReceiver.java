/*
 * Receives broadcasts from the JPush service and acts on each one according to its intent action.
 * For a custom message, it parses the extras JSON and, after 500 ms, plays a sound chosen by the
 * message "type" and calls NoticeUtils.remind. For an opened notification, it reads the "extras"
 * string, opens WebViewActivity with it, and 2 seconds later rebroadcasts the same string inside
 * the app. The remaining actions are read or logged only.
 */
package com.taltetor.guard.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.taltetor.guard.R;
import com.taltetor.guard.util.NoticeUtils;
import com.taltetor.guard.web.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {

    private void handleMessage(final Context context, Bundle bundle) {
        String extrasStr = bundle.getString("cn.jpush.android.EXTRA");
        try {
            JSONObject jsonObject = new JSONObject(extrasStr);
            // optString returns an empty string when "type" is missing, so playSound then falls
            // through to the default sound.
            final String type = jsonObject.optString("type");

            //延迟500毫秒播放铃声
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A Handler created without arguments posts to the looper of the thread that
                    // created it, so this runs on the receiving thread after the delay.
                    playSound(type, context);

                    NoticeUtils.remind(context, 4000L);
                }
            }, 500L);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放消息
     *
     * @param type    消息类型
     * @param context
     */
    private void playSound(String type, Context context) {
        // "SERVICE_APPOINTMENT" selects sound_appointment and "PURCHASE_DELIVER_NOTICE" selects
        // sound_purchase; any other type, including an empty one, plays R.raw.sound.
        MediaPlayer mediaPlayer = MediaPlayer.create(context, type.equals("SERVICE_APPOINTMENT") ? R.raw.sound_appointment : (type.equals("PURCHASE_DELIVER_NOTICE") ? R.raw.sound_purchase : R.raw.sound));
        try {
            // MediaPlayer.create returns null when it fails, so start would throw here and the
            // catch below would handle it.
            mediaPlayer.start();
            // Nothing else keeps a reference to the player, so the completion listener is the only
            // place it is released.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        // 推送通道注册的注册ID
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            bundle.getString("cn.jpush.android.REGISTRATION_ID");

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            handleMessage(context, bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            String jsonStr = bundle.getString("cn.jpush.android.EXTRA");
            String extras = null;
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // getString throws when "extras" is absent, which leaves extras null, so the
                // activity and the later broadcast both carry a null extra.
                extras = jsonObject.getString("extras");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent1 = new Intent(context, WebViewActivity.class);
            // NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP
            // reuses an existing WebViewActivity in the task and drops any activities above it.
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent1.putExtra("extra", extras);
            context.startActivity(intent1);

            // extras is reassigned above, so the anonymous Runnable needs this effectively final
            // copy to capture it.
            final String extrasCopy = extras;
            // A normal broadcast reaches only receivers registered when it is sent; an activity
            // that starts later reads the extra from intent1.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //传递数据给Activity
                    Intent intent2 = new Intent("com.taltetor.guard.jpushDataStr");
                    // Setting the package restricts delivery to receivers in this app.
                    intent2.setPackage(context.getPackageName());
                    intent2.putExtra("extra", extrasCopy);
                    context.sendBroadcast(intent2);
                }
            }, 2000L);

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // Defaults to false when the broadcast carries no connection extra.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w("JPush", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

}
