/*
 * Stand-in for SignalA (not served by any registry): a SignalR connection over long polling.
 * Start() returns at once; the connection's thread negotiates, connects and polls, and hands each
 * hub message to the handlers registered for its method.
 */
package com.zsoft.signala.hubs;

import android.content.Context;
import android.content.OperationApplicationException;

import com.zsoft.signala.transport.StateBase;
import com.zsoft.signala.transport.longpolling.LongPollingTransport;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class HubConnection {
    private final String url;
    private final LongPollingTransport transport;
    private final Map<String, Proxy> proxies = new ConcurrentHashMap<>();
    private final AtomicInteger invokeId = new AtomicInteger();
    private StateBase state = new StateBase(StateBase.State.Disconnected);
    private volatile boolean started;
    private volatile String connectionId;
    private volatile String query;

    public HubConnection(String url, Context context, LongPollingTransport transport) {
        this.url = url;
        this.transport = transport;
    }

    public abstract void OnError(Exception exception);

    public abstract void OnStateChanged(StateBase oldState, StateBase newState);

    public IHubProxy CreateHubProxy(String name) throws OperationApplicationException {
        if (started) throw new OperationApplicationException("The connection has already started");
        Proxy proxy = new Proxy(name);
        proxies.put(key(name), proxy);
        return proxy;
    }

    public synchronized void Start() {
        if (started) return;
        started = true;
        setState(StateBase.State.Connecting);
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }).start();
    }

    public synchronized void Stop() {
        if (!started) return;
        started = false;
        final String abort = query == null ? null : url + "/abort" + query;
        setState(StateBase.State.Disconnected);
        if (abort != null) new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    transport.request(abort, "");
                } catch (Exception ignored) {
                    // The server drops the connection on its own.
                }
            }
        }).start();
    }

    public synchronized StateBase getCurrentState() {
        return state;
    }

    public String getConnectionId() {
        return connectionId;
    }

    private synchronized void setState(StateBase.State newState) {
        StateBase old = state;
        state = new StateBase(newState);
        OnStateChanged(old, state);
    }

    private void connect() {
        try {
            JSONArray hubs = new JSONArray();
            for (Proxy proxy : proxies.values()) hubs.put(new JSONObject().put("name", proxy.name));
            JSONObject negotiate = new JSONObject(transport.request(url + "/negotiate?connectionData=" + encode(hubs.toString()), null));
            connectionId = negotiate.getString("ConnectionId");
            query = "?transport=longPolling&connectionToken=" + encode(negotiate.getString("ConnectionToken"));
            JSONObject answer = new JSONObject(transport.request(url + "/connect" + query, null));
            synchronized (this) {
                if (!started) return;
                setState(StateBase.State.Connected);
            }
            while (started) {
                dispatch(answer.optJSONArray("M"));
                String cursor = answer.optString("C");
                answer = new JSONObject(transport.request(url + "/poll" + query + "&messageId=" + encode(cursor), ""));
            }
        } catch (Exception e) {
            synchronized (this) {
                if (!started) return;
                started = false;
                OnError(e);
                setState(StateBase.State.Disconnected);
            }
        }
    }

    private void dispatch(JSONArray messages) {
        if (!started || messages == null) return;
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            Proxy proxy = message == null ? null : proxies.get(key(message.optString("H")));
            if (proxy == null) continue;
            List<HubOnDataCallback> callbacks = proxy.handlers.get(key(message.optString("M")));
            if (callbacks == null) continue;
            JSONArray args = message.optJSONArray("A");
            for (HubOnDataCallback callback : callbacks) {
                callback.OnReceived(args == null ? new JSONArray() : args);
            }
        }
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    private static String encode(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }

    private class Proxy implements IHubProxy {
        final String name;
        final Map<String, List<HubOnDataCallback>> handlers = new ConcurrentHashMap<>();

        Proxy(String name) {
            this.name = name;
        }

        @Override
        public void On(String method, HubOnDataCallback callback) {
            List<HubOnDataCallback> list = handlers.get(key(method));
            if (list == null) handlers.put(key(method), list = new CopyOnWriteArrayList<>());
            list.add(callback);
        }

        @Override
        public void Invoke(final String method, final List<String> args, final HubInvokeCallback callback) {
            final String id = String.valueOf(invokeId.incrementAndGet());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject data = new JSONObject().put("H", name).put("M", method)
                                .put("A", new JSONArray(args)).put("I", id);
                        JSONObject answer = new JSONObject(transport.request(url + "/send" + query, "data=" + encode(data.toString())));
                        if (answer.has("E")) {
                            callback.OnResult(false, answer.optString("E"));
                        } else {
                            callback.OnResult(true, answer.optString("R", null));
                        }
                    } catch (Exception e) {
                        callback.OnError(e);
                    }
                }
            }).start();
        }
    }
}
