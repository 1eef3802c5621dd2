/*
 * Robolectric tests that broadcast JPush-style intents to the app and check what follows. The
 * checks cover log lines under the "JPush" tag, the sound chosen for each message type, the
 * vibration after a message, and opening WebViewActivity with the notification's URL. Each
 * broadcast is followed by running the paused main looper, and delayed steps are reached by
 * advancing its clock by exact amounts.
 */
package com.taltetor.guard.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.taltetor.guard.MyApplication;
import com.taltetor.guard.R;
import com.taltetor.guard.web.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds each intent with action "cn.jpush.android.intent." plus the suffix and the app
     * package as its category, and always puts both extras. idle(0) then runs work the broadcast
     * queued without moving time forward.
     */
    private void send(String action, String extra, boolean connected) {
        app.sendBroadcast(new Intent("cn.jpush.android.intent." + action).addCategory("com.taltetor.guard")
                .putExtra("cn.jpush.android.EXTRA", extra).putExtra("cn.jpush.android.CONNECTION_CHANGE", connected));
        idle(0);
    }

    /**
     * Advances the main looper clock, running every task that falls due within millis.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void logOnlyActions() {
        assertTrue(app instanceof MyApplication);
        send("REGISTRATION", null, false);
        send("NOTIFICATION_RECEIVED", null, false);
        send("ACTION_RICHPUSH_CALLBACK", "rich", false);
        send("CONNECTION", null, true);
        send("CONNECTION", null, false);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JPush");
        // Only three of the five broadcasts log: registration and notification-received add
        // nothing, so the order is the rich callback, then the two connection changes.
        assertEquals(3, logs.size());
        assertTrue(logs.get(0).msg.endsWith("RICH PUSH CALLBACK: rich"));
        assertTrue(logs.get(1).msg.endsWith("change to true"));
        assertTrue(logs.get(2).msg.endsWith("change to false"));
    }

    @Test
    public void messagePlaysSoundOfItsTypeThenVibrates() {
        // Every source reports a 300 ms duration, so playback reaches END after idle(300).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records each player as it is created, so the list size counts started sounds.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        String[] types = {"SERVICE_APPOINTMENT", "PURCHASE_DELIVER_NOTICE", ""};
        // Matched by index to types; the empty type gets the default sound.
        int[] sounds = {R.raw.sound_appointment, R.raw.sound_purchase, R.raw.sound};
        for (int i = 0; i < types.length; i++) {
            send("MESSAGE_RECEIVED", "{\"type\":\"" + types[i] + "\"}", false);
            // For i = 1, the size is still 1 after 499 ms and becomes 2 at 500 ms, so the sound
            // starts exactly 500 ms after the message.
            idle(499);
            assertEquals(i, players.size());
            idle(1);
            assertEquals(sounds[i], players.get(i).getSourceResId());
            assertEquals(State.STARTED, players.get(i).getState());
            assertEquals(4000L, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
            idle(300);
            assertEquals(State.END, players.get(i).getState());
        }
        // Text that is not JSON creates no player, even after a full second.
        send("MESSAGE_RECEIVED", "not json", false);
        idle(1000);
        assertEquals(3, players.size());
    }

    @Test
    public void openedNotificationShowsItsPage() {
        String[] extras = {"{\"extras\":\"https://example.com/page\"}", "{}"};
        String[] loaded = {"https://example.com/page", null};
        for (int i = 0; i < extras.length; i++) {
            send("NOTIFICATION_OPENED", extras[i], false);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
            int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
            // Masks the flags so the check requires both to be set and ignores any others.
            assertEquals(flags, started.getFlags() & flags);
            idle(2000);
            WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
            WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            // For "{}" there is no extras field, so no URL is loaded and the last URL stays null.
            assertEquals(loaded[i], shadowOf(webView).getLastLoadedUrl());
        }
    }
}
