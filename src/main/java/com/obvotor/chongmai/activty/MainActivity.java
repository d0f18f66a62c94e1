/*
 * Shows a web bundle stored on the phone in a WebView and links the page to the market service and
 * the chat hub. onCreate turns on JavaScript, registers PageInterface as "android", binds
 * SignalaService, creates a ChatHub and then asks MainModel to load files. load and upDate post
 * their work to the UI thread, so any thread can call them. The static field shown holds the
 * resumed activity, which lets the static backid send a string to the page without a reference to
 * the activity. onDestroy stops the hub and unbinds the service.
 */
package com.obvotor.chongmai.activty;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.obvotor.chongmai.R;
import com.obvotor.chongmai.model.MainModel;
import com.obvotor.chongmai.service.SignalaService;
import com.obvotor.chongmai.signal.hub.ChatHub;

import org.json.JSONObject;

/**
 * The screen: a WebView showing the web bundle kept on the phone, joined to the market service
 * and the chat hub.
 */
public class MainActivity extends Activity implements IMainView {
    /**
     * Volatile because backid may read it on any thread, while onResume and onDestroy write it on
     * the main thread.
     */
    private static volatile MainActivity shown;
    private WebView webView;
    private ChatHub chatHub;
    private SignalaService.MarketBinder binder;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Set only once the bind completes. Before that, and after a disconnect, binder is
            // null and calls to invoke from the page are dropped.
            binder = (SignalaService.MarketBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };

    /**
     * What the page calls as the JavaScript object "android".
     */
    public class PageInterface {
        @JavascriptInterface
        public void invoke(final String groupId) {
            // JavaScript interface methods run on a WebView background thread. Posting to the UI
            // thread means binder is read on the same thread as the ServiceConnection callbacks
            // that set it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (binder != null) binder.invoke(groupId);
                }
            });
        }

        @JavascriptInterface
        public void sendMsg(String id1, String id2, String id3, String id4, String id5, String id6, String id7, String id8, String id9, String id10, String id11, String id12) {
            // Unlike invoke, this runs directly on the bridge thread.
            chatHub.sendMsg(id1, id2, id3, id4, id5, id6, id7, id8, id9, id10, id11, id12);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Registered before any page loads so the first page already sees window.android.
        webView.addJavascriptInterface(new PageInterface(), "android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A notification's text reaches the page once it has loaded.
                String content = getIntent().getStringExtra("content");
                if (content != null) {
                    // Removing the extra means a later page load, such as one from another load
                    // call, does not deliver the same notification a second time.
                    getIntent().removeExtra("content");
                    // backid targets the activity in shown, which onResume sets, and not
                    // necessarily this instance.
                    backid(content);
                }
            }
        });
        // The binder arrives later in onServiceConnected. BIND_AUTO_CREATE creates the service if
        // it is not running.
        bindService(new Intent(this, SignalaService.class), connection, BIND_AUTO_CREATE);
        chatHub = new ChatHub(this);
        new MainModel(this).loadFile();
    }

    @Override
    protected void onResume() {
        super.onResume();
        shown = this;
    }

    @Override
    protected void onDestroy() {
        // A newer activity may already have resumed, so the field is cleared only if it still
        // points here.
        if (shown == this) shown = null;
        chatHub.stop();
        unbindService(connection);
        super.onDestroy();
    }

    @Override
    public void load(final String name) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("file:///data/data/com.obvotor.chongmai/" + name + "/index.html");
            }
        });
    }

    @Override
    public void upDate(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Calls the page's function backid with json as one string, on the activity now shown.
     */
    public static void backid(String json) {
        // The field is read once into a local, so a concurrent clear cannot null it between the
        // check and the use. With no resumed activity the message is dropped.
        final MainActivity activity = shown;
        if (activity == null) return;
        // A javascript: URL is percent-decoded, so a literal % is sent as %25.
        final String script = "javascript:backid(" + JSONObject.quote(json).replace("%", "%25") + ")";
        // The script is built on the calling thread and only loadUrl runs on the UI thread. For
        // example, {"type":10000} becomes javascript:backid("{\"type\":10000}").
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.webView.loadUrl(script);
            }
        });
    }
}
