package com.renvoro.nb_trade.model;

/**
 * SDK init progress: 0 not started, 1 initialising, 2 done, 3 failed.
 */
public class InitState {
    /**
     * Volatile so a state set on one thread is seen by the others; 3 (failed) counts as neither
     * initialising nor initialised.
     */
    public volatile int state = 0;

    public boolean isInitialing() {
        return state == 1;
    }

    public boolean isInitialized() {
        return state == 2;
    }

    public void setState(int state) {
        this.state = state;
    }
}
