/*
 * Connects to the chat host under hub name "ServerHumChat" with no receive callback, logs three
 * client methods that the server can push, and sends twelve strings through the server method
 * "sendMsg".
 */
package com.obvotor.chongmai.signal.hub;

import android.content.Context;

import com.obvotor.chongmai.signal.BaseHub;
import com.obvotor.chongmai.signal.SignalConfig;
import com.zsoft.signala.hubs.HubOnDataCallback;
import com.zsoft.signala.hubs.IHubProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ChatHub extends BaseHub {

    /**
     * The three-argument constructor leaves receive empty. Only the handlers in onHubCreated are
     * bound.
     */
    public ChatHub(Context context) {
        super(SignalConfig.Chat_HOST, "ServerHumChat",context);
    }

    @Override
    protected void onHubCreated(IHubProxy hub) {
        // Each handler logs the raw argument array and does nothing else.
        hub.On("receivesendMsg", new HubOnDataCallback() {
            public void OnReceived(JSONArray args) {
                log(args.toString());
            }
        });
        hub.On("receiveonlieSend", new HubOnDataCallback() {
            public void OnReceived(JSONArray args) {
                log(args.toString());
            }
        });
        hub.On("receivelogoutSend", new HubOnDataCallback() {
            public void OnReceived(JSONArray args) {
                log(args.toString());
            }
        });
    }

    /**
     * Sends the twelve values in parameter order. If the hub is not connected, it tries once more
     * after one second. A second false is not retried, so no further attempt is made.
     */
    public void sendMsg(String id1, String id2, String id3, String id4, String id5, String id6, String id7, String id8, String id9, String id10, String id11, String id12) {
        final List<String> args = new ArrayList<>();
        args.add(id1);
        args.add(id2);
        args.add(id3);
        args.add(id4);
        args.add(id5);
        args.add(id6);
        args.add(id7);
        args.add(id8);
        args.add(id9);
        args.add(id10);
        args.add(id11);
        args.add(id12);
        if (!invoke("sendMsg", args)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    invoke("sendMsg", args);
                }
            }, 1000);
        }
    }

}
