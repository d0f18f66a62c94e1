/*
 * A plain bean with a success flag, a message and a string named ob. It matches the fields state,
 * message and ob of the version answer from StubServer.
 */
package com.obvotor.chongmai.entity;

public class Request {
    private boolean state;
    private String message;
    private String ob;

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getOb() {
        return ob;
    }

    public void setOb(String ob) {
        this.ob = ob;
    }
}
