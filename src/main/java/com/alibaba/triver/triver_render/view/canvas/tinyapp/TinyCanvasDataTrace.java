/*
 * Turns canvas dumps into app-monitor metrics under module "GCanvasTriver". A canvas init becomes
 * one counter hit on "Init", and an FPS sample becomes a "Performance" stat. Both are tagged with
 * the canvas id and context type from the dump. They also carry the app id and page path from the
 * environment given at construction, or the literal string "null" when none was given. Memory and
 * startup samples are accepted but not reported.
 */
package com.alibaba.triver.triver_render.view.canvas.tinyapp;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobile.canvas.data.CanvasDumpInfo;
import com.alibaba.mobile.canvas.data.CanvasFpsInfo;
import com.alibaba.mobile.canvas.data.CanvasMemoryInfo;
import com.alibaba.mobile.canvas.data.CanvasStartupInfo;
import com.alibaba.mobile.canvas.misc.CanvasDataTrace;
import com.alibaba.mobile.tinycanvas.misc.TinyAppEnv;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;

import java.text.DecimalFormat;

public class TinyCanvasDataTrace extends CanvasDataTrace {

    public static final String TRACE_MODULE = "GCanvasTriver";
    public static final String INIT_EVENT = "Init";
    public static final String PERFORMANCE_EVENT = "Performance";
    /**
     * May be null; each report checks it and falls back to "null" placeholders.
     */
    private TinyAppEnv appEnv;


    public TinyCanvasDataTrace(TinyAppEnv appEnv){
        this.appEnv = appEnv;
    }

    @Override
    public void a(CanvasDumpInfo info) {

        JSONObject args = new JSONObject();
        if(appEnv!=null) {
            args.put("app_id", appEnv.getAppId());
            args.put("page_url", appEnv.getPagePath());
        }
        else{
            args.put("app_id", "null");
            args.put("page_url", "null");
        }
        args.put("canvas_id",  info.canvasDesc.getCanvasId());
        args.put("context" , info.contextType);
        // Counts one init per call, with the tags serialized to a JSON string.
        RVProxy.get(ITriverAppMonitorProxy.class).trackCounter(
                TRACE_MODULE , INIT_EVENT , 1 , args.toJSONString());

    }

    @Override
    public void a(CanvasFpsInfo fpsInfo , CanvasDumpInfo info) {
        JSONObject dimensions = new JSONObject();
        if(appEnv!=null) {
            dimensions.put("app_id", appEnv.getAppId());
            dimensions.put("page_url", appEnv.getPagePath());
        }
        else{
            dimensions.put("app_id", "null");
            dimensions.put("page_url", "null");
        }
        dimensions.put("context" , info.contextType);
        dimensions.put("canvas_id",  info.canvasDesc.getCanvasId());
        // Rounds the average to at most two decimals without trailing zeros, e.g. 59.876 becomes
        // "59.88" and 60.0 becomes "60"; the value is sent as a string.
        final DecimalFormat fpsFormat = new DecimalFormat("#.##");
        JSONObject measure = new JSONObject();
        measure.put("fps" , fpsFormat.format(fpsInfo.avgFps));
        // The drawcall measure is a constant zero here.
        measure.put("drawcall" , 0);
        RVProxy.get(ITriverAppMonitorProxy.class).trackStat(TRACE_MODULE,PERFORMANCE_EVENT,dimensions,measure);
    }

    @Override
    public void a(CanvasMemoryInfo memcInfo , CanvasDumpInfo info) {

    }

    @Override
    public void a(CanvasStartupInfo startInfo , CanvasDumpInfo info) {

    }
}
