/* Stand-in for SignalA (not served by any registry): the outcome of a hub method call. */
package com.zsoft.signala.hubs;

public interface HubInvokeCallback {
    void OnResult(boolean succeeded, String response);

    void OnError(Exception exception);
}
