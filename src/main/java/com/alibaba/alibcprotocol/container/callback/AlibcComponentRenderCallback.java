package com.alibaba.alibcprotocol.container.callback;

/**
 * Callbacks for rendering one component. getHeight and getWidth give the size in px, and the view
 * from the holder is expected to match it.
 */
public interface AlibcComponentRenderCallback {
    /**
     * render组件成功
     * @param viewHolder container
     */
    void onSuccess(AlibcComponentViewHolder viewHolder);

    /**
     * render组件失败
     * @param errorCode errorCode
     * @param errorMsg errorMsg
     */
    void onFailure(String errorCode, String errorMsg);

    /**
     * 获取渲染的组件高度
     * @return 高度（px）
     */
    int getHeight();

    /**
     * 获取渲染的组件宽度
     * @return 宽度（px）
     */
    int getWidth();
}
