package com.taobao.avplayer;

import android.view.View;

/**
 * view action handler
 *
 */

public interface ViewActionHandler {
    /**
     * view action callback
     */
    public boolean handleAction(View view, String viewAction, String viewActionArgs);
    /**
     * view action callback
     */
    public boolean interceptAction(View view, String viewAction, String viewActionArgs);
}
