package com.connection.auth2;

/**
 * Whether an authentication method can be used yet.
 */
public class MethodStatus {

    public enum State {
        PENDING, PC_READY
    }

    private final State m_state;

    public MethodStatus(State state) {
        m_state = state;
    }

    public State getState() {
        return m_state;
    }
}
