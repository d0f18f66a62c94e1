/*
 * Registers and unregisters this connection in server groups on the market hub "stockchongmai",
 * whose "backconn" and "ClientToSend" pushes go to the supplied callback.
 */
package com.obvotor.chongmai.signal.hub;

import android.content.Context;

import com.obvotor.chongmai.signal.BaseHub;
import com.obvotor.chongmai.signal.SignalConfig;
import com.zsoft.signala.hubs.HubOnDataCallback;

import java.util.ArrayList;
import java.util.List;

public class NNHub extends BaseHub {


    public NNHub(Context context, HubOnDataCallback callback, HubOnDataCallback getCallback) {
        super(SignalConfig.Market_HOST, "stockchongmai", "backconn", context, callback, getCallback);
    }

    /**
     * Calls "regGroup" with the group id and connection id, retrying every second until connected.
     * Each retry rebuilds args, so it carries the connection id current at that attempt.
     */
    public void invoke(final String groupId) {
        final List<String> args = new ArrayList<>();
        args.add(groupId);
        args.add(con.getConnectionId());
        if (!invoke("regGroup", args)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    invoke(groupId);
                }
            }, 1000);
        }
    }

    /**
     * Mirrors invoke, sending "outGroup" with the same one-second retry until connected.
     */
    public void outvoke(final String groupId) {
        final List<String> args = new ArrayList<>();
        args.add(groupId);
        args.add(con.getConnectionId());
        if (!invoke("outGroup", args)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    outvoke(groupId);
                }
            }, 1000);
        }
    }
}
