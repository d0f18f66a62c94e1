/*
 * Carries a content string and an int type; both setters return this so calls chain, as in new
 * SignalRequest().setContent(s).setType(1).
 */
package com.obvotor.chongmai.entity;

public class SignalRequest {
    private String content;
    private  int type;

    public String getContent() {
        return content;
    }

    public SignalRequest setContent(String content) {
        this.content = content;
        return this;
    }

    public int getType() {
        return type;
    }

    public SignalRequest setType(int type) {
        this.type = type;
        return this;
    }
}
