/*
 * Wraps a long-polling hub connection and one proxy on it, and starts connecting from the
 * constructor. initHub creates the proxy, binds the optional callback to the receive name and to
 * "ClientToSend", lets subclasses add handlers through onHubCreated, then starts the connection.
 * The anonymous HubConnection subclass updates the connected flag and reports transitions to an
 * optional HubConnectListener, using lastState so that onDisConnected follows only a reported
 * connection. invoke sends server calls only while connected and retries failed calls on mHandler
 * until stop clears it.
 */
package com.obvotor.chongmai.signal;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zsoft.signala.hubs.HubConnection;
import com.zsoft.signala.hubs.HubInvokeCallback;
import com.zsoft.signala.hubs.HubOnDataCallback;
import com.zsoft.signala.hubs.IHubProxy;
import com.zsoft.signala.transport.StateBase;
import com.zsoft.signala.transport.longpolling.LongPollingTransport;

import java.util.List;

public class BaseHub {
    protected HubConnection con = null;
    protected IHubProxy hub = null;
    protected String url = "";
    protected String hubName;
    protected String receive;
    protected Context mContext;
    protected HubOnDataCallback callback, getCallback;
    /**
     * Written only by the connection callbacks. isConnected reads the connection state instead of
     * this flag.
     */
    private boolean connected; //是否连接成功
    /**
     * True once the listener has been told onConnected and not yet told onDisConnected.
     */
    private boolean lastState = false;
    protected final int retryTime = 10 * 1000; //重新连接时间间隔
    /**
     * Bound to the constructing thread's looper. Construction on a thread without a Looper gives
     * new Handler(null), which fails.
     */
    protected Handler mHandler;
    private HubConnectListener listener = null;

    public void setHubConnectListener(HubConnectListener listener) {
        this.listener = listener;
    }

    public interface HubConnectListener {
        void onConnected();

        void onDisConnected();
    }

    /**
     * Leaves receive and callback null, so initHub binds neither the receive name nor
     * "ClientToSend".
     */
    public BaseHub(String url, String hubName, Context context) {
        this.url = url;
        this.mContext = context;
        this.hubName = hubName;
        mHandler = new Handler(Looper.myLooper());
        initConnection();
        initHub();
    }

    public BaseHub(String url, String hubName, String receive, Context context, HubOnDataCallback callback, HubOnDataCallback getCallback) {
        this.url = url;
        this.mContext = context;
        this.hubName = hubName;
        this.receive = receive;
        this.callback = callback;
        this.getCallback = getCallback;
        mHandler = new Handler(Looper.myLooper());
        // initConnection must run first, because initHub reads con.
        initConnection();
        initHub();
    }

    private void initConnection() {
        con = new HubConnection(url, mContext, new LongPollingTransport()) {
            @Override
            public void OnError(Exception exception) {
                log("网络错误" + exception.getMessage());
                connected = false;
                if (listener != null && lastState) {
                    listener.onDisConnected();
                    lastState = false;
                }
            }

            @Override
            public void OnStateChanged(StateBase oldState, StateBase newState) {
                // Only Connected and Connecting change the flag. Any other state leaves it as it
                // was.
                switch (newState.getState()) {
                    case Connected:
                        // Reaching Connected recreates the proxy and calls Start again on the same
                        // connection, binding the handlers anew.
                        initHub();
                        connected = true;
                        break;
                    case Connecting:
                        connected = false;
                        break;
                }
                log(newState.getState().name());
                if (listener != null) {
                    // onConnected fires on every Connected transition, even when lastState is
                    // already true. A later non-connected state fires onDisConnected once.
                    if (isConnected()) {
                        listener.onConnected();
                        lastState = true;
                    } else if (lastState) {
                        listener.onDisConnected();
                        lastState = false;
                    }
                }
            }
        };
    }

    /**
     * Does nothing after stop, because con is null then. Otherwise, while not connected, after
     * retryTime it replaces con with a fresh connection and proxy.
     */
    private void reConnect() {
        if (con == null) return;
        if (!isConnected()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    log("reConnect");
                    con = null;
                    initConnection();
                    initHub();
                    // Right after Start, connected is normally still false, so another attempt is
                    // queued. The chain ends once a check finds the connection connected, or when
                    // stop clears mHandler.
                    if (!connected) reConnect();
                }
            }, retryTime);
        }
    }

    /**
     * CreateHubProxy's checked exception is printed and swallowed. In that case hub keeps its
     * previous value and Start is not called.
     */
    private void initHub() {
        try {
            hub = con.CreateHubProxy(hubName);
            if (!TextUtils.isEmpty(receive)) {
                hub.On(receive, callback);
                hub.On("ClientToSend", callback);
            }
            // Runs before Start, so handlers added by subclasses are in place before any message
            // can arrive.
            onHubCreated(hub);
            con.Start();
        } catch (OperationApplicationException e1) {
            e1.printStackTrace();
        }
    }

    protected void onHubCreated(IHubProxy hub) {

    }

    /**
     * Returns true when the call was sent and false when there is no proxy or no connection. The
     * false case gets no retry here, so callers retry. A sent call that fails is re-sent every
     * retryTime. A retry that finds the hub disconnected returns false, which ends the chain.
     */
    public boolean invoke(String methodName, final List<String> args) {
        if (hub != null && isConnected()) {
            hub.Invoke(methodName, args, new HubInvokeCallback() {
                @Override
                public void OnResult(boolean succeeded, String response) {
                    log("invoke的结果：" + succeeded);
                    if (!succeeded) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                invoke(methodName, args);
                            }
                        }, retryTime);
                    } else {
                        // A successful call also reports onConnected if the listener has not been
                        // told yet.
                        if (listener != null && !lastState && isConnected()) {
                            listener.onConnected();
                            lastState = true;
                        }
                    }
                }

                @Override
                public void OnError(Exception e) {
                    e.printStackTrace();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            invoke(methodName, args);
                        }
                    }, retryTime);
                }
            });
            return true;
        } else {
            return false;
        }
    }


    /**
     * Matches the state's enum name. Returns false when con is null, as it is after stop.
     */
    public boolean isConnected() {
        if (con != null) {
            if (con.getCurrentState().getState().name().equals("Connected")) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public boolean isConnecting() {
        if (con != null) {
            if (con.getCurrentState().getState().name().equals("Connecting")) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    protected void log(String str) {
        Log.i(this.getClass().getSimpleName(), str);
    }

    /**
     * After this, isConnected and isConnecting return false and invoke returns false. Removing
     * every callback drops pending invoke retries and reConnect runs.
     */
    public void stop() {
        if (con != null) {
            con.Stop();
            con = null;
            log("stop");
        }
        mHandler.removeCallbacksAndMessages(null);
    }


}
