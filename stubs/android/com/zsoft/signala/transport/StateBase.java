/* Stand-in for SignalA (not served by any registry): a connection's state. */
package com.zsoft.signala.transport;

public class StateBase {
    public enum State { Disconnected, Connecting, Connected }

    private final State state;

    public StateBase(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }
}
