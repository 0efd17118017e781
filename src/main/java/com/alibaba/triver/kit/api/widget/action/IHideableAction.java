package com.alibaba.triver.kit.api.widget.action;

/**
 * A title bar action that can be hidden.
 */
public interface IHideableAction {
    /**
     * Only hiding is declared; this interface has no matching show.
     */
    void hide();
}
