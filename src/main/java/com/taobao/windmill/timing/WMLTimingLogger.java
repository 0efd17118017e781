package com.taobao.windmill.timing;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records how long each named step took since the previous one, along with free-form string
 * properties. Dumps them to logcat or appends them as markdown to a file.
 */
public class WMLTimingLogger {

    private static final String DIR_NAME = "wml.timing.logger";
    private static final String LOG_FILE_NAME = "timing.log";
    private int logLevel;
    private long lastTime;
    /**
     * Copy-on-write list, so a dump that is iterating sees a snapshot and does not throw if
     * recordStep runs on another thread meanwhile.
     */
    private List<Pair<String, Long>> entries = new CopyOnWriteArrayList<>();
    /**
     * ConcurrentHashMap rejects null keys and values, so setProperty or addProperties with a null
     * throws NullPointerException.
     */
    private Map<String, String> properties = new ConcurrentHashMap<>();
    private String tag;
    private long startTime = 0;
    private long totalTime = 0;

    /**
     * Initialize a named TimingLogger instance.
     *
     * @param logLevel the level of log print
     * @param tag      The name of the entire TimingLogger object.
     */
    public WMLTimingLogger(int logLevel, String tag) {
        this.logLevel = logLevel;
        this.tag = tag;
        // Both the total time and the first step's duration are measured from construction.
        startTime = System.currentTimeMillis();
        lastTime = startTime;
    }

    /**
     * Set Property
     *
     * @param name  property name
     * @param value property value
     */
    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    /**
     * Add Property
     */
    public void addProperties(Map<String, String> properties) {
        this.properties.putAll(properties);
    }

    /**
     * Adds a new log entry and computes the delay since the previous entry.
     * This will be dumped to the log output stream later.
     *
     * @param name name of step
     */
    public void recordStep(String name) {
        // The first step is measured from construction, later ones from the previous step. Created
        // at 1000 with steps at 1250 and 1400, the entries are 250 and 150.
        long duration = System.currentTimeMillis() - lastTime;
        lastTime = System.currentTimeMillis();
        entries.add(new Pair<>(name, duration));
    }

    /**
     * Dumps the current TimingLogger object into the log.
     */
    public void dumpLog() {
        try {
            // dumpLog always recomputes the total. dumpToFile and getTotalTime reuse whatever
            // value is already set here.
            totalTime = System.currentTimeMillis() - startTime;
            printLog("WMLTimingLogger start");
            if (!entries.isEmpty()) {
                for (Pair<String, Long> entry : entries) {
                    printLog(entry.first + ":" + entry.second);
                }
            }
            printLog("WMLTimingLogger end:" + totalTime);
        } catch (Exception e) {
            Log.e(tag, "WMLTimingLogger dumpLog error", e);
        }
    }


    /**
     * Appends the current TimingLogger object as markdown to a file in the external cache dir.
     */
    public void dumpToFile(Context context) {
        try {
            // The total is computed only if no earlier dump or getTotalTime set it, so a later
            // dump repeats the earlier total.
            if (totalTime <= 0) {
                totalTime = System.currentTimeMillis() - startTime;
            }
            StringBuilder markdown = new StringBuilder();
            markdown.append("## ").append(tag).append(" \n \n");

            if (!properties.isEmpty()) {
                markdown.append("### properties \n \n");
                markdown.append("| name | value | \n");
                markdown.append("|:-:|:-:| \n");

                Set<String> keys = properties.keySet();
                for (String key : keys) {
                    markdown.append("| ").append(key).append(" | ").append(properties.get(key)).append("| \n");
                }
                markdown.append("\n");
            }

            if (!entries.isEmpty()) {
                markdown.append("### log content \n \n");
                markdown.append("| name | cost(ms) | \n");
                markdown.append("|:-:|:-:| \n");

                for (Pair<String, Long> entry : entries) {
                    markdown.append("| ").append(entry.first).append(" | ").append(entry.second).append("| \n");
                }
            }

            // The total row is always written, even when there are no step entries or properties.
            markdown.append("| total | ").append(totalTime).append("| \n");
            markdown.append("\n \n");

            File logFile = getLogFile(context);
            // An existing file that cannot be written is skipped with a log line. A missing file
            // is created by the append stream.
            if (logFile.exists()) {
                if (logFile.canWrite()) {
                    writeToFile(logFile, markdown.toString());
                } else {
                    Log.e(tag, "WMLTimingLogger dumpToFile error");
                }
            } else {
                writeToFile(logFile, markdown.toString());
            }
        } catch (Exception e) {
            Log.e(tag, "WMLTimingLogger dumpToFile error", e);
        }
    }

    /**
     * Get the entries for the TimingLogger object.
     *
     * @return The list of entries in this TimingLogger
     */
    public List<Pair<String, Long>> getEntries() {
        return entries;
    }

    /**
     * Get the total time of the TimingLogger object, computing it now if it is not set yet.
     *
     * @return The total time in milliseconds
     */
    public long getTotalTime() {
        if (totalTime <= 0) {
            totalTime = System.currentTimeMillis() - startTime;
        }
        return totalTime;
    }

    /**
     * Get the properties for the TimingLogger object.
     *
     * @return properties
     */
    public Map<String, String> getProperties() {
        return properties;
    }

    /**
     * Maps the android.util.Log level constants to the matching Log call. Any other value falls
     * back to debug.
     */
    private void printLog(String msg) {
        switch (logLevel) {
            case android.util.Log.DEBUG:
                Log.d(tag, msg);
                break;
            case android.util.Log.ERROR:
                Log.e(tag, msg);
                break;
            case android.util.Log.INFO:
                Log.i(tag, msg);
                break;
            case android.util.Log.VERBOSE:
                Log.v(tag, msg);
                break;
            case android.util.Log.WARN:
                Log.w(tag, msg);
                break;
            default:
                Log.d(tag, msg);
                break;
        }
    }


    private File getLogFile(Context context) {
        // getExternalCacheDir returns null when external storage is unavailable. The resulting
        // NullPointerException is caught in dumpToFile.
        String filePath = context.getExternalCacheDir().getAbsolutePath() + File.separator + DIR_NAME;
        File tempFile = new File(filePath);
        if (!tempFile.exists()) {
            // The result of mkdirs is ignored. A failure only shows up when the stream is opened.
            tempFile.mkdirs();
        }
        filePath = filePath + File.separator + LOG_FILE_NAME;
        return new File(filePath);
    }

    private String writeToFile(File tempFile, String content) {
        OutputStream os = null;
        try {
            // Opened in append mode, so every dumpToFile adds another section to the same
            // timing.log.
            os = new FileOutputStream(tempFile, true);
            BufferedOutputStream bw = new BufferedOutputStream(os);
            // Encoded with the platform default charset.
            bw.write(content.getBytes());
            bw.flush();
            bw.close();
        } catch (Exception e) {
            Log.e("WMLTimingLogger", "writeString2LocalFile", e);
        }
        // Returns the path whether or not the write succeeded.
        return tempFile.getAbsolutePath();
    }
}
