/*
 * Routes SDK logging through one background HandlerThread: i, d, w, e, flowLog and errorLog wrap
 * their TLog writes in Runnables posted to that thread, which runs them one at a time in post
 * order. flowLog, errorLog and saveLog share one JSON record shape built by buildJsonLog. saveLog
 * adds each record to the shared AlibcCommonUtils.SDK_INIT_INFO set and rewrites the whole set to
 * a cache file on the IO executor. uploadLogFile reads TLog files for the requested days, splits
 * each into Base64 chunks and POSTs each chunk, reporting results through AlibcUserTracker.
 */
package com.alibaba.baichuan.trade.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.baichuan.log.TLog;
import com.alibaba.baichuan.log.TLogInitializer;
import com.alibaba.baichuan.log.TLogUtils;
import com.alibaba.baichuan.log.utils.Base64;
import com.alibaba.baichuan.trade.common.AlibcBaseTradeCommon;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.baichuan.trade.common.executor.ExecutorManager;
import com.alibaba.baichuan.trade.common.executor.ExecutorType;
import com.alibaba.baichuan.trade.common.ut.AlibcUserTracker;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AlibcLogger {

    /**
     * Created once in the static block and shared by every log call; the handler is bound to this
     * thread's looper, so posted runnables run serially on it.
     */
    private static HandlerThread logThread;
    private static Handler logHandler;

    static {
        if (logThread == null) {
            // The process id in the name gives each process that loads the class its own
            // distinctly named log thread.
            logThread = new HandlerThread("TriverLogHandlerThread-" + Process.myPid());
            logThread.start();
        }

        if (logHandler == null) {
            // getLooper waits until the started thread has prepared its looper, which is why
            // start() is called before this.
            logHandler = new Handler(logThread.getLooper());
        }
    }

    /**
     * Returns at once; the message is formatted by buildLogMessage and written later, inside the
     * Runnable, on the log thread.
     */
    public static void i(final String tag, final String msg) {
        runOnLogThread(new Runnable() {
            @Override
            public void run() {
                TLog.logi("AliBC_UltimateTrade[5.0.1.9]", buildLogMessage(tag, msg));
            }
        });
    }

    public static void d(final String tag, final String msg) {
        runOnLogThread(new Runnable() {
            @Override
            public void run() {
                TLog.logd("AliBC_UltimateTrade[5.0.1.9]", buildLogMessage(tag, msg));
            }
        });
    }

    public static void w(final String tag, final String msg) {
        runOnLogThread(new Runnable() {
            @Override
            public void run() {
                TLog.logw("AliBC_UltimateTrade[5.0.1.9]", buildLogMessage(tag, msg));
            }
        });
    }

    public static void e(final String tag, final String msg) {
        runOnLogThread(new Runnable() {
            @Override
            public void run() {
                TLog.loge("AliBC_UltimateTrade[5.0.1.9]", buildLogMessage(tag, msg));
            }
        });
    }

    /**
     * If either static field is null, the runnable is dropped and an error is written straight to
     * TLog on the calling thread instead.
     */
    public static void runOnLogThread(final Runnable runnable) {
        if (logThread != null && logHandler != null) {
            logHandler.post(runnable);
        } else {
            TLog.loge("Triver", "TLog线程未准备好");
        }
    }

    // Prefixes the message with the class, method and line found at stack depth 2.
    private static String buildLogMessage(String tag, String msg) {
        String caller = "";
        String methodName = "";
        int chainNumber = -1;
        try {
            // Index 0 is buildLogMessage and index 1 the frame that called it, so index 2 is one
            // frame further out; with three or fewer frames the defaults stay and the prefix reads
            // "[.:-1]".
            StackTraceElement[] traces = new Throwable().getStackTrace();
            if(traces != null && traces.length > 2){
                caller = traces[2].getClassName();
                methodName = traces[2].getMethodName();
                chainNumber = traces[2].getLineNumber();
            }
        } catch (Exception e) {
            // w posts a new task rather than formatting here, so a failure does not recurse on
            // this thread.
            w("AliBC_UltimateTrade[5.0.1.9]", Log.getStackTraceString(e));
        }

        return (tag == null ? "" : tag) + " -> " + "[" + caller + "." + methodName + ":" + chainNumber + "] \n" + String.format("%92s", " ") + (msg == null ? "" : msg);
    }


    public static void flowLog(String group, String eventId, String stage, String info, final Map<String, String> logs) {
        final JSONObject object = buildJsonLog(group, eventId, stage, info, logs, "normal");

        // Written to logcat synchronously on the caller's thread and again to TLog on the log
        // thread; the same JSON object is serialized in both places.
        Log.d("flowLog", object.toJSONString());
        runOnLogThread(new Runnable() {
            @Override
            public void run() {
                TLog.logd("flowLog", object.toJSONString());
            }
        });
    }

    /**
     * Same path as flowLog, but the record's status is "error" and both writes use the error
     * level.
     */
    public static void errorLog(String group, String eventId, String stage, String info, final Map<String, String> logs) {
        final JSONObject object = buildJsonLog(group, eventId, stage, info, logs, "error");

        Log.e("errorLog", object.toJSONString());

        runOnLogThread(new Runnable() {
            @Override
            public void run() {
                TLog.loge("errorLog", object.toJSONString());
            }
        });
    }

    /**
     * synchronized covers only handing the task to the IO executor; building, adding and writing
     * happen later on that executor's thread.
     */
    public static synchronized void saveLog(final String group, final String eventId, final String stage, final String info, final Map<String, String> logs, final String logStatus) {
        ExecutorManager.getTaskExecutor(ExecutorType.IO).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = buildJsonLog(group, eventId, stage, info, logs, logStatus);

                    // Because SDK_INIT_INFO is a Set, an identical JSON string already present is
                    // not added twice; the whole set is then written out again.
                    AlibcCommonUtils.SDK_INIT_INFO.add(object.toJSONString());
                    AlibcLogger.saveToDisk(AlibcTradeCommon.context, AlibcCommonUtils.SDK_INIT_INFO, "bc_log");
                } catch (Throwable e) {
                    AlibcLogger.e("AliBC_UltimateTrade[5.0.1.9]", "data parse exception: " + e.getMessage());
                }
            }
        });
    }

    private static JSONObject buildJsonLog(String group, String eventId, String stage, String info, Map<String, String> logs, String logStatus) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("group", group);
        jsonObject.put("eventId", eventId);
        jsonObject.put("stage", stage);
        jsonObject.put("info", info);
        jsonObject.put("status", logStatus);
        // Copying logs into a new HashMap detaches the record from later changes to the caller's
        // map; a null map throws NullPointerException here, which in flowLog and errorLog reaches
        // the caller.
        jsonObject.put("logs", new JSONObject(new HashMap<>(logs)));
        return jsonObject;
    }

    /**
     * Runs all file reading and network I/O on the calling thread; it returns without doing
     * anything when the URL is empty or no log files are found.
     */
    public final static void uploadLogFile(String logUrl, String sdk, int date) {
        if(TextUtils.isEmpty(logUrl)){
            return;
        }
        String[] days = TLogUtils.getDays(date);
        List<String> filesPath= TLogUtils.getFilePath(TLogInitializer.getInstance().getNameprefix(), 0, days);

        if(filesPath == null || filesPath.isEmpty()){
            return;
        }

        for (String path : filesPath) {
            try {
                List<String> fileData = readFileChunks(path);
                if(fileData != null){
                    // One uuid per file ties its chunks together; index is 1-based and total is
                    // the chunk count, so a 1,200,000-byte file gives chunks of 514,048, 514,048
                    // and 171,904 bytes, numbered 1 to 3 of 3.
                    String uuid = UUID.randomUUID().toString();
                    int totalSize = fileData.size();
                    int index = 0;
                    for (String info : fileData) {
                        JSONObject logContent = new JSONObject();
                        logContent.put("__topic__", TLogInitializer.getInstance().getNameprefix());
                        logContent.put("__source__", AlibcBaseTradeCommon.getUtdid());
                        JSONArray data = new JSONArray();
                        JSONObject content = new JSONObject();
                        content.put("content", info);
                        content.put("index",String.valueOf(++index));
                        content.put("total", String.valueOf(totalSize));
                        content.put("ds", pickDay(path, days));
                        content.put("uuid", uuid);
                        data.add(content);

                        logContent.put("__logs__", data);

                        URL url = new URL(logUrl);

                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setConnectTimeout(5 * 60 * 1000);
                        connection.setRequestMethod("POST");
                        connection.setReadTimeout(5 * 60 * 1000);
                        byte[] bytes = logContent.toJSONString().getBytes();
                        connection.setRequestProperty("x-log-bodyrawsize", String.valueOf(bytes.length));
                        connection.setDoOutput(true);
                        OutputStream outputStream = connection.getOutputStream();
                        outputStream.write(bytes);
                        int responseCode = connection.getResponseCode();
                        // The first non-200 response sends a failure alarm with errorCode and
                        // errorMessage from the error body and returns from the whole method,
                        // skipping remaining chunks and files; if that body cannot be parsed, the
                        // catch below logs it and the next file is tried.
                        if (responseCode != HttpURLConnection.HTTP_OK) {
                            InputStream in = connection.getErrorStream();
                            String err = readStreamAsString(in);
                            JSONObject error = JSONObject.parseObject(err);
                            AlibcUserTracker.getInstance().trackAlarm(false, "api_logUpload_aliTradesdk", error.getString("errorCode"), error.getString("errorMessage"), error);
                            return;
                        }
                    }
                }
                // Sent once for each file that finishes without error, including a file whose
                // chunks could not be read and came back null.
                AlibcUserTracker.getInstance().trackAlarm(true, "api_logUpload_aliTradesdk", "", "", new JSONObject());
            } catch (Throwable e) {
                AlibcLogger.e("AliBC_UltimateTrade[5.0.1.9]", Log.getStackTraceString(e));
            }
        }

    }

    /**
     * Returns the first day string contained in the path, falling back to the first requested day
     * when none matches.
     */
    private static String pickDay(String path, String[] days) {
        for (String day : days) {
            if(path.contains(day)){
                return day;
            }
        }
        return days[0];
    }

    /**
     * Decodes the bytes as UTF-8; if reading fails it returns whatever was read so far in the
     * platform charset. The stream is closed in every case, and a failing close is ignored.
     */
    private static String readStreamAsString(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buff = new byte[1024];
            int read = 0;

            while ((read = in.read(buff)) != -1) {
                out.write(buff, 0, read);
            }
            return out.toString("utf-8");
        } catch (Exception e) {
            return out.toString();
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * Returns null when the file cannot be opened or encoded; the stream is closed in encodeChunks
     * and again here by closeQuietly.
     */
    private static List<String> readFileChunks(String filePath) {
        List<String> fileData = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(filePath);
            fileData = encodeChunks(in);
        } catch (Exception e) {
            AlibcLogger.e("AliBC_UltimateTrade[5.0.1.9]", Log.getStackTraceString(e));
        } finally {
            AlibcLogger.closeQuietly(in);
        }
        return fileData;
    }

    // Splits the stream into Base64 chunks of a little over 500 KB each.
    private static List<String> encodeChunks(InputStream in) {
        List<String> data = new ArrayList<>();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[2048];
            int len = 0;
            while ((len = in.read(buf)) != -1) {
                byteArrayOutputStream.write(buf, 0, len);
                // A chunk is cut once the buffer exceeds 512,000 bytes; with 2048-byte reads that
                // happens at 514,048 bytes.
                if(byteArrayOutputStream.size() > 500 * 1024){
                    data.add(Base64.encodeBytes(byteArrayOutputStream.toByteArray()));
                    byteArrayOutputStream = new ByteArrayOutputStream();
                }
            }
            // The remainder is always added, so an empty file gives one empty chunk, and a file
            // that ends exactly on a cut also gets a trailing empty chunk.
            data.add(Base64.encodeBytes(byteArrayOutputStream.toByteArray()));
        } catch (Exception e) {
            // Any read error discards chunks already encoded and returns null.
            return null;
        }finally {
            try { in.close(); } catch (Exception ignored) {}
        }

        return data;
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            AlibcLogger.e("close stream exception", Log.getStackTraceString(e));
        }
    }

    private static void saveToDisk(Context app, Set<String> logInfo, String fileName){
        File cacheDir;
        try {
            // The directory name is the MD5 of a fixed string, so every call writes under the same
            // folder in the app's cache directory; a null context throws here and is caught below.
            cacheDir = new File(app.getCacheDir() + File.separator + AlibcCommonUtils.md5Digest("currentApp".getBytes("UTF-8")));
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            File aid_info = new File(cacheDir, fileName);
            if (!aid_info.exists()) {
                aid_info.createNewFile();
            }

            StringBuilder sb = new StringBuilder();

            for (String info : logInfo) {
                sb.append(info);
                sb.append("\n");
            }


            // FileOutputStream truncates the file, so each call replaces the earlier contents with
            // the full set. The text is written as one Java-serialized String, so reading it back
            // needs ObjectInputStream.
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(
                    aid_info));
            oos.writeObject(sb.toString());
            oos.flush();
            oos.close();
        }catch (Exception e){
            e("AliBC_UltimateTrade[5.0.1.9]", e.getMessage());
        }
    }
}
