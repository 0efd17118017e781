package com.alibaba.triver.point;

import android.net.Uri;

import com.alibaba.ariver.integration.ipc.server.RVAppRecord;
import com.alibaba.ariver.kernel.common.Proxiable;

import java.util.List;

/**
 * 决定小程序的启动模式的扩展点
 */
public interface TriverOpenModeProxy extends Proxiable{

    /**
     * Used on cold start, based on the app's existing records in the same IPC process.
     */
    enum OpenMode {
        SINGLE_INSTANCE,//同一appId同时只能存在一个。
        MULTI_INSTANCE//（默认）同一appId可同时存在多个
    }

    /**
     * Used on hot start for single-instance apps. It also applies when multi-instance apps reach
     * getMaxInstanceCount.
     */
    enum SingleMode {
        CLEAR_TOP,//（默认）重复打开，已存在的重新拉起至最前台，并回退至首页，后台进程存在的话，也会触发onNewIntent。
        NEW_INSTANCE//重复打开，销毁已存在的后台进程及其页面，并重新运行新进程。
    }


    /**
     * 冷启动时获取打开模式
     * @param appId 小程序ID
     * @param startUri 启动参数中的URI
     * @param records 同一IPC进程下的已经打开的小程序列表实例列表
     */
    OpenMode getOpenMode(String appId, Uri startUri, List<RVAppRecord> records);

    /**
     * 热启动时获取单实例模式的打开模式
     * @param appId 小程序ID
     * @param startUri 启动参数中的URI
     */
    SingleMode getSingleMode(String appId, Uri startUri);

    /**
     * 获取指定进程内同一小程序的最大实例数目，当getOpenMode返回始终为多实例时，其实例数目达到最大数目，则采用CLEAR_TOP模式启动
     */
    int getMaxInstanceCount(String appId, Uri startUri);
}
