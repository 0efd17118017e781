/*
 * Holds one view of type T, set by setView, while subclasses supply init.
 */
package com.taobao.uikit.holder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class ViewDelegate<T extends View> {
    protected T view;

    public abstract void init(Context context, AttributeSet attrs, int defStyle);

    public ViewDelegate() {
        // Runs the subclass's init with null arguments and style 0 before any subclass field
        // initializers have run.
        this.init(null, null, 0);
    }

    public void setView(T view) {
        this.view = view;
    }

    public T getView() {
        return this.view;
    }
}
