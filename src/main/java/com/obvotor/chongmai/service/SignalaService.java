/*
 * Runs a bound Android service that keeps one NNHub connection alive and turns messages pushed by
 * the server into app actions. Bound clients register group ids through MarketBinder, and the
 * service records them in joinedGroupIds. When the one-second watchdog handler finds the hub
 * neither connected nor connecting, it builds a replacement hub and registers those ids again.
 * Incoming payloads reach the callback field, which parses the first argument as a SignalRequest
 * and, depending on its type code, forwards the raw JSON to MainActivity.backid, shows a
 * notification, or both.
 */
package com.obvotor.chongmai.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obvotor.chongmai.R;
import com.obvotor.chongmai.activty.MainActivity;
import com.obvotor.chongmai.entity.SignalRequest;
import com.obvotor.chongmai.signal.hub.NNHub;
import com.zsoft.signala.hubs.HubOnDataCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SignalaService extends Service {

    /**
     * Reassigned by the watchdog, so binder calls and the handler always act on whichever hub is
     * current at that moment.
     */
    private NNHub hub;
    /**
     * One instance, returned from every onBind call, so all bound clients share the same
     * joinedGroupIds.
     */
    private MarketBinder binder = new MarketBinder();
    /**
     * Group ids already sent to the hub. Each new hub joins them again.
     */
    private List<String> joinedGroupIds = new ArrayList<>();

    public class MarketBinder extends Binder {
        /**
         * Returns nothing, so a caller can't tell whether the registration was sent now or left to
         * NNHub's one-second retry.
         */
        public void invoke(String groupId) {
            // Empty ids and ids already in joinedGroupIds are ignored. The id is recorded even if
            // hub.invoke only schedules a retry.
            if (hub != null && !TextUtils.isEmpty(groupId) && !joinedGroupIds.contains(groupId)) {
                hub.invoke(groupId);
                joinedGroupIds.add(groupId);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Called on the main thread, so BaseHub's Looper.myLooper() handler, which runs the hub's
        // retries, also uses the main looper. The constructor already starts connecting.
        hub = new NNHub(this, callback, getCallback);
        // The first watchdog check runs one second after creation. handleMessage does not inspect
        // the value 1.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the watchdog first stops it from building a new hub after this one is stopped.
        handler.removeCallbacksAndMessages(null);
        if (hub != null) {
            hub.stop();
            hub.setHubConnectListener(null);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    // Checks the connection every second and replaces the hub when it is neither connected nor
    // connecting
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The replaced hub is stopped, so its connection leaves its groups and its retries end.
            if (!hub.isConnected() && !hub.isConnecting()) {
                hub.stop();
                hub = new NNHub(SignalaService.this, callback, getCallback);
                // The new hub has only just started and is normally not connected yet, so each id
                // goes through NNHub.invoke's one-second retry until the connection comes up.
                for (String groupId : joinedGroupIds) hub.invoke(groupId);
            }
            // Rescheduled on every pass, so the check repeats until onDestroy removes it.
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    };

    /**
     * BaseHub binds this to both "backconn" and "ClientToSend". For example, a payload whose type
     * is 30000 produces a notification, and tapping it opens MainActivity with the whole JSON in
     * the "content" extra.
     */
    private HubOnDataCallback callback = new HubOnDataCallback() {
        public void OnReceived(JSONArray args) {
            if (args.length() > 0) {
                // Only the first argument is read. Any further arguments are ignored.
                String json = args.opt(0).toString();
                if (TextUtils.isEmpty(json)) return;
                try {
                    // Parsing can throw on malformed text, and the catch below still forwards the
                    // raw JSON to MainActivity. Type codes not listed in the switch do nothing.
                    SignalRequest request = JSON.parseObject(json, SignalRequest.class);
                    switch (request.getType()) {
                        case 10000:
                            MainActivity.backid(json);
                            break;
                        case 20000:
                            // Passing this fixed text as the content tells showNotification not
                            // to attach the payload to the launch intent.
                            showNotification(request.getContent(), "你有新的消息");
                            //新的消息
                            MainActivity.backid(json);
                            break;
                        case 30000:
                            // Types 30000 and 40000 only notify. The JSON reaches the activity
                            // only if the user taps the notification.
                            showNotification(request.getContent(), json);
                            break;
                        case 40000:
                            showNotification(request.getContent(), json);
                            break;
                        case 50000:
                            MainActivity.backid(json);
                            break;
                    }
                } catch (Exception e) {
                    MainActivity.backid(json);
                }
            }
        }
    };
    /**
     * Reads the first argument and returns without acting on it, whether it is empty or not.
     */
    private HubOnDataCallback getCallback = new HubOnDataCallback() {
        public void OnReceived(JSONArray args) {
            if (args.length() > 0) {
                String json = args.opt(0).toString();
                if (TextUtils.isEmpty(json)) return;
            }
        }
    };

    /**
     * msg is the visible text, and content decides the launch extra. Every call reuses
     * notification id 100 and request code 1000 with FLAG_UPDATE_CURRENT, so a new notification
     * replaces the shown one, and the shared PendingIntent's extras are replaced too. After a type
     * 20000 message, for example, the intent carries no "content" at all.
     */
    private void showNotification(String msg, String content) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.logo));
        builder.setSmallIcon(R.mipmap.logo);
        builder.setContentTitle("爱修家房屋维修");
        builder.setContentText(msg);
        builder.setTicker("你有新的动态消息");
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        Intent intent = new Intent(this, MainActivity.class);
        // The content is compared against the exact text passed for type 20000. Any other value
        // becomes the "content" extra.
        if (!content.equals("你有新的消息"))
            intent.putExtra("content", content);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        manager.notify(100, builder.build());
    }


    /**
     * Compares the package of the top activity in the most recent task with this app's package.
     * get(0) needs the list to hold at least one task.
     */
    private boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo curTask = taskList.get(0);
        String topPackage = curTask.topActivity.getPackageName();
        if (TextUtils.isEmpty(topPackage)) {
            return false;
        }
        if (topPackage.equals(getPackageName())) {
            return true;
        } else {
            return false;
        }
    }

}
