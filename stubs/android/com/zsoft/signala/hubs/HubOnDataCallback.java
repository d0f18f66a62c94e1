/* Stand-in for SignalA (not served by any registry): a hub method's handler. */
package com.zsoft.signala.hubs;

import org.json.JSONArray;

public interface HubOnDataCallback {
    void OnReceived(JSONArray args);
}
