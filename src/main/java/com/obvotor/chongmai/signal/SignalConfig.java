package com.obvotor.chongmai.signal;

public class SignalConfig {
    /**
     * Host endpoints for each hub. The system property chat.host points the chat hub elsewhere.
     */
    public static final String Chat_HOST = System.getProperty("chat.host", "http://203.0.113.10/signalr");
    public static final String Live_HOST = "http://app.live.example:887/signalr";
    public static final String Market_HOST = "http://signalr.market.example/signalr";
}
