package com.renvoro.nb_trade.callback;

/**
 * Result of the open-platform authorization: the access token and its lifetime, or the error.
 */
public interface AuthCallback {
    /**
     * expiresIn is text and can be "null" when the gateway gave no lifetime.
     */
    void onSuccess(String token, String expiresIn);

    void onError(String code, String msg);
}
