package android.taobao.windvane.ui;

/**
 * UI中用到的Callback接口
 */
public interface Callback {
    /**
     * 回调方法
     */
    void run();
}
