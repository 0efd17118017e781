/*
 * Declares callbacks that report entering and leaving a page, and the error, success or failure of
 * an event given by id.
 */
package com.taobao.adapter;

public interface EventReporter {

    public void reportEnter(String page, String args);

    public void reportExit(String page, String args);

    public void reportError(String eventId, String error);

    public void reportSuccess(String eventId, String args);

    public void reportFailure(String eventId, String msg);
}
