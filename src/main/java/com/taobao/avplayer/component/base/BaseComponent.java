/*
 * Holder that keeps the player context given at construction; its component field stays null until
 * a caller assigns it.
 */
package com.taobao.avplayer.component.base;

import com.taobao.avplayer.DWContext;
import com.taobao.avplayer.core.component.DWComponent;
import com.taobao.avplayer.core.component.IDWComponentHolder;

public class BaseComponent implements IDWComponentHolder {

    public DWContext context;
    public DWComponent component;

    public BaseComponent(DWContext context) {
        this.context = context;
    }
}
