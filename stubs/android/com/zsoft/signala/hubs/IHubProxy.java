/* Stand-in for SignalA (not served by any registry): one hub of a connection. */
package com.zsoft.signala.hubs;

import java.util.List;

public interface IHubProxy {
    void On(String method, HubOnDataCallback callback);

    void Invoke(String method, List<String> args, HubInvokeCallback callback);
}
