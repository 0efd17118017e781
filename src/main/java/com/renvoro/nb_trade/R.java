package com.renvoro.nb_trade;

public final class R {
    private R() {
    }
}
