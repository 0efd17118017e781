/*
 * Records audio through the platform MediaRecorder into an .m4a file and exposes start, stop,
 * pause and resume as bridge calls. A start call first checks the storage and microphone
 * permissions. Once they are granted, it builds a recorder, prepares and starts it, and schedules
 * two timers: one samples loudness and one stops the recording after the duration. A recording
 * ends through the stop call, the recorder's max-duration or max-filesize info, or the duration
 * timer. All three go through synchronized stopRecording, which releases the recorder, answers
 * with the file's ap URL, sends recordStop and cancels the timers. The recorder, the recording
 * flag and the timers are shared across the UI thread, Timer threads and the recorder listener.
 */
package com.alibaba.triver.audio;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingRequest;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.AutoCallback;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.embed.video.R;
import com.alibaba.triver.embed.video.storage.StorageUtils;
import com.alibaba.triver.kit.api.utils.FileUtils;
import com.alibaba.triver.kit.api.utils.InternationalUtil;
import com.alibaba.triver.kit.api.utils.TriverToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each instance holds at most one MediaRecorder at a time: mediaRecorder is only created when it
 * is null, and it is nulled again by releaseRecorder.
 */
public class AudioRecorderBridgeExtension implements BridgeExtension {

    /**
     * Passed to requestPermissions and matched in PerReceiver, so that results for other requests
     * do not trigger this extension's callback.
     */
    public static final int REQUEST_AUDIO_RECORD_PERMISSION_CODE = 111;
    private static final String MP3_FORMAT = "mp3";
    private static final String AAC_FORMAT = "aac";
    private static final String SILK_FORMAT = "silk";
    private static final String AUTO_FORMAT = "auto";

    private static final String MIC_SOURCE = "mic";
    private static final String CAMCORDER_SOURCE = "camcorder";
    private static final String VOICE_COMMUNICATION_SOURCE = "voice_communication";
    private static final String VOICE_RECOGNITION_SOURCE = "voice_recognition";

    private static final String TEXT_TYPE = "text";

    private static final String RECORD_START_EVENT = "recordStart";
    private static final String RECORD_STOP_EVENT = "recordStop";
    private static final String RECORD_ERROR_EVENT = "recordError";
    private static final String RECORD_PAUSE_EVENT = "recordPause";
    private static final String RECORD_FRAME_EVENT = "recordFrameRecorded";
    private static final String RECORD_RESUME_EVENT = "recordResume";

    private static final String ERROR_KEY = "error";
    private static final String AP_FILE_PATH_KEY = "apFilePath";
    private static final String IDENTIFIER_KEY = "identifier";
    private static final String DURATION_KEY = "duration";
    private static final String ERROR_MESSAGE_KEY = "errorMessage";

    private static final int SUCCESS_CODE = 0;
    private static final int FAILURE_CODE = -1;
    private static final int NOT_RECORDING_CODE = -2;

    /**
     * Divisor in the decibel formula. With a value of 1 it reduces to 20*log10(amplitude), so an
     * amplitude of 1000 gives 60 dB.
     */
    private static int REFERENCE_AMPLITUDE = 1;

    private MediaRecorder mediaRecorder;
    private Timer frameTimer = null;
    /**
     * Length of a recording in milliseconds. It is overwritten only when a start request carries
     * "duration", so later starts without that key reuse the last value set on this instance.
     */
    private int duration = 10000;
    private int channelCount = 1;
    private int sampleRate = 8000;
    private int outputFormat = 2;
    private int bitRate = 48000;
    private String encoderName = "acc";
    /**
     * Only the presence of the "frameSize" key matters, not its value. Once set, it is never
     * cleared, and it gates whether AmplitudeSampler sends frame events.
     */
    private boolean frameSizeSpecified;
    /**
     * Volatile because the UI thread writes it and the AmplitudeSampler Timer thread reads it.
     */
    private volatile boolean recording;
    private Timer durationTimer;
    private String outputFilePath;

    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public BridgeResponse startAudioRecord(@BindingApiContext final ApiContext apiContext, @BindingRequest final
    JSONObject params, @BindingCallback final BridgeCallback bridgeCallback) {
        RVLogger.d("AudioRecord",
                "startAudioRecord, apiContext=" + apiContext + ", params=" + params + ", bridgeCallback="
                        + bridgeCallback);

        // A second start while a recording runs fires recordError and answers with an error,
        // leaving the current recording untouched.
        if (recording) {
            apiContext.sendEvent(RECORD_ERROR_EVENT, null, null);
            bridgeCallback.sendBridgeResponse(BridgeResponse.Error.UNKNOWN_ERROR);
            return BridgeResponse.Error.UNKNOWN_ERROR;
        }

        // The success response is sent later from onGranted (the returned value is not sent: no
        // @AutoCallback). If permission has to be requested, the grant arrives asynchronously
        // through PerReceiver.
        checkAndRequestPermissions(apiContext.getActivity(), new PermissionCallback() {

            @Override
            public void onGranted() {
                // With null or empty params, the duration and frameSize settings from earlier
                // calls stay in effect.
                if (params != null && params.size() != 0) {
                    if (params.containsKey(DURATION_KEY)) {
                        duration = params.getInteger(DURATION_KEY);
                    }
                    if (params.containsKey("frameSize")) {
                        frameSizeSpecified = true;
                    }
                }

                // Setup only happens when no recorder is held, so the recorder fields are never
                // overwritten mid-recording.
                if (mediaRecorder == null) {
                    startRecording(apiContext, bridgeCallback);
                    try {
                        // prepare must run after every setter in startRecording and before start.
                        // On IOException the recorder is released and an error response is sent,
                        // so a later start can try again.
                        mediaRecorder.prepare();
                        mediaRecorder.start();

                        // Cancels any leftover sampler timer before creating a new one, so two
                        // samplers never feed frame events at once.
                        if (frameTimer != null) {
                            frameTimer.cancel();
                            frameTimer = null;
                        }
                        frameTimer = new Timer();
                        // The first sample comes after 100 ms, then one every 33 ms, which is
                        // roughly 30 frame events per second.
                        frameTimer.schedule(new AmplitudeSampler(apiContext, bridgeCallback), 100, 33);
                        apiContext.sendEvent(RECORD_START_EVENT, null, null);
                        // The flag is set only after start() succeeded, so the sampler stays
                        // silent until the recorder is actually running.
                        recording = true;
                        JSONObject result = new JSONObject();
                        result.put("success", true);
                        bridgeCallback.sendJSONResponse(result);
                        // This timer fires after the requested duration even when setMaxDuration
                        // was clamped. For example, duration 500 sets the recorder maximum to
                        // 10000, but this task stops the recording at 500 ms.
                        durationTimer = new Timer();
                        durationTimer.schedule(new DurationTimeoutTask(apiContext, bridgeCallback), duration);
                    } catch (IOException e) {
                        RVLogger.w(Log.getStackTraceString(e));
                        releaseRecorder();
                        bridgeCallback.sendBridgeResponse(BridgeResponse.Error.UNKNOWN_ERROR);
                    }

                }
            }

            @Override
            public void onDenied(String s) {
                // On denial the user sees a toast and the call is answered with a forbidden error;
                // no recorder is created.
                TriverToastUtils.showLongToast(apiContext.getActivity(),
                        InternationalUtil.getString(apiContext, R.string.triver_video_permissions_denied_msg));
                bridgeCallback.sendBridgeResponse(BridgeResponse.FORBIDDEN_ERROR);
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);

        return BridgeResponse.SUCCESS;
    }

    @ActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.UI)
    public void stopAudioRecord(@BindingApiContext final ApiContext apiContext,
            @BindingCallback final BridgeCallback bridgeCallback) {
        RVLogger.d("AudioRecord",
                "stopAudioRecord, apiContext=" + apiContext
                        + ", bridgeCallback=" + bridgeCallback);
        // Without a recorder there is nothing to stop, and this branch only logs.
        if (mediaRecorder != null) {
            stopRecording(apiContext, bridgeCallback);
        } else {
            RVLogger.e("AudioRecord", "stopAudioRecord called when RecordService NULL!");
        }
    }

    @ActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.UI)
    public BridgeResponse resumeAudioRecord(@BindingApiContext final ApiContext apiContext,
            @BindingCallback final BridgeCallback bridgeCallback) {
        RVLogger.d("AudioRecord",
                "cancelRecord, apiContext=" + apiContext + ", bridgeCallback=" + bridgeCallback);
        // Pause and resume never touch the recorder; both return an unknown error every time.
        RVLogger.e("AudioRecord", "Android platform do not support Pause and Resume Record operation ");
        return BridgeResponse.Error.UNKNOWN_ERROR;
    }

    @ActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.UI)
    public BridgeResponse pauseAudioRecord(@BindingApiContext final ApiContext apiContext,
            @BindingCallback final BridgeCallback bridgeCallback) {
        RVLogger.d("AudioRecord",
                "pauseRecord, apiContext=" + apiContext + ", bridgeCallback=" + bridgeCallback);
        RVLogger.e("AudioRecord", "Android platform do not support Pause and Resume Record operation ");
        return BridgeResponse.Error.UNKNOWN_ERROR;
    }

    /**
     * Runs from the bridge call, the recorder's info listener, or the duration Timer thread, so
     * callers are on different threads. The method is synchronized, so the null check makes repeat
     * calls no-ops.
     */
    private synchronized void stopRecording(final ApiContext apiContext, final BridgeCallback callback) {
        if (mediaRecorder != null) {
            try {
                // An IllegalStateException from stop() is only logged, so recording is still
                // cleared and the recorder still released.
                mediaRecorder.stop();
            } catch (IllegalStateException e) {
                RVLogger.w(Log.getStackTraceString(e));
            }
            recording = false;
            releaseRecorder();
            JSONObject jsonObject = new JSONObject();
            // The response carries the recorded file as an ap URL built from outputFilePath with
            // the "audio" type.
            jsonObject.put("tempFilePath",
                    FileUtils.filePathToApUrl(outputFilePath, "audio"));
            // The caller's response goes out before the recordStop event, and both carry the same
            // tempFilePath object.
            callback.sendBridgeResponse(new BridgeResponse(jsonObject));
            JSONObject broadcastResult = new JSONObject();
            broadcastResult.put("data", jsonObject);
            apiContext.sendEvent(RECORD_STOP_EVENT, broadcastResult, null);
            // Timer.cancel is harmless on an already cancelled timer, so repeated stops are fine
            // here.
            if (durationTimer != null) {
                durationTimer.cancel();
            }
            if (frameTimer != null) {
                frameTimer.cancel();
                frameTimer = null;
            }
        }
    }

    private void startRecording(final ApiContext apiContext, final BridgeCallback callback) {
        // MediaRecorder requires this order: audio source, then output format, then encoder and
        // output file, all before prepare() in the caller.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        outputFilePath = buildOutputPath(apiContext);
        mediaRecorder.setOutputFile(outputFilePath);
        // Durations of 1000 ms or less are replaced by 10000. For example, 60000 stays 60000,
        // while 800 becomes 10000.
        mediaRecorder.setMaxDuration(duration > 1000 ? duration : 10000);
        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
                // Reaching the recorder's own duration or file-size limit ends the recording the
                // same way as a manual stop.
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecording(apiContext, callback);
                    RVLogger.e(RECORD_STOP_EVENT, "Yes");
                } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                    stopRecording(apiContext, callback);
                    RVLogger.e(RECORD_STOP_EVENT, "Yes1");
                } else {
                    // Any other info code is only logged as a JSON object with the code under
                    // errorMessage; no event is sent.
                    JSONObject broadcastResult = new JSONObject();
                    broadcastResult.put(ERROR_MESSAGE_KEY, what);
                    RVLogger.e(RECORD_STOP_EVENT, broadcastResult.toJSONString());
                }
            }
        });
    }

    /**
     * The file name is the current time in milliseconds plus ".m4a", placed in the storage
     * directory or, failing that, the app cache directory.
     */
    private String buildOutputPath(final ApiContext apiContext) {
        String dir = StorageUtils.getStorageDir(apiContext.getAppContext());
        if (dir == null) {
            // fall back to the app cache directory
            dir = apiContext.getAppContext().getCacheDir().getAbsolutePath();
        }
        return dir + File.separator + System.currentTimeMillis() + ".m4a";
    }

    /**
     * Releasing and then nulling the recorder makes repeat calls no-ops and lets a later start
     * create a fresh recorder.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * The three permissions checked are fixed in code, while the request uses the passed array;
     * startAudioRecord passes the same three. Below API 23 it grants at once when a callback is
     * present. Any throwable is logged, and then neither callback fires.
     */
    private void checkAndRequestPermissions(Activity activity, PermissionCallback permissionCallback,
            String... permissions) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PermissionChecker.PERMISSION_GRANTED
                        || PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PermissionChecker.PERMISSION_GRANTED
                        || PermissionChecker.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                        != PermissionChecker.PERMISSION_GRANTED) {

                    // The result comes back as a local broadcast named
                    // "actionRequestPermissionsResult". PerReceiver reads the requestCode,
                    // grantResults and permissions extras from it.
                    ActivityCompat.requestPermissions(activity, permissions,
                            REQUEST_AUDIO_RECORD_PERMISSION_CODE);
                    LocalBroadcastManager.getInstance(activity).registerReceiver(new PerReceiver(permissionCallback),
                            new IntentFilter("actionRequestPermissionsResult"));
                } else {
                    // When everything is already granted, onGranted runs synchronously on the
                    // calling thread, before startAudioRecord returns.
                    permissionCallback.onGranted();
                }
            } else if (permissionCallback != null) {
                permissionCallback.onGranted();
            }
        } catch (Throwable throwable) {
            RVLogger.e("Bridge", Log.getStackTraceString(throwable));
        }
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {
        // Releases any recorder still held when the extension is finalized.
        releaseRecorder();
    }

    @Override
    public Permission permit() {
        return null;
    }

    /**
     * For each permission result, exactly one of the two methods is called: onDenied for the first
     * refused permission, otherwise onGranted.
     */
    private interface PermissionCallback {

        void onGranted();

        void onDenied(String permission);
    }

    /**
     * A fresh receiver is registered for each permission request, and it handles a single
     * broadcast.
     */
    private static class PerReceiver extends BroadcastReceiver {

        PermissionCallback permissionCallback;

        PerReceiver(PermissionCallback permissionCallback) {
            this.permissionCallback = permissionCallback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                boolean isGranted = true;
                // A missing requestCode extra defaults to 0, so the broadcast is treated as
                // another request: no callback fires, but the receiver still unregisters.
                int requestCode = intent.getIntExtra("requestCode", 0);
                if (requestCode == REQUEST_AUDIO_RECORD_PERMISSION_CODE) {
                    int[] results = intent.getIntArrayExtra("grantResults");
                    String[] perStrArr = intent.getStringArrayExtra("permissions");
                    // Stops at the first refused permission and reports the name at the same
                    // index. For example, results {0, -1, 0} call onDenied(perStrArr[1]). If
                    // grantResults is absent, isGranted stays true and onGranted runs.
                    for (int i = 0; results != null && i < results.length; i++) {
                        if (results[i] != PackageManager.PERMISSION_GRANTED) {
                            isGranted = false;
                            permissionCallback.onDenied(perStrArr[i]);
                            break;
                        }
                    }
                    if (isGranted) {
                        permissionCallback.onGranted();
                    }
                }
                //收到一次后，注销吧
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

            } catch (Throwable throwable) {
                RVLogger.e("Bridge", Log.getStackTraceString(throwable));
            }
        }

    }

    /**
     * Runs on the frameTimer thread and reads the outer recorder and flags directly; each run
     * sends at most one recordFrameRecorded event.
     */
    private class AmplitudeSampler extends TimerTask {

        private BridgeCallback callback;
        private ApiContext apiContext;

        public AmplitudeSampler(ApiContext apiContext, BridgeCallback callback) {
            this.apiContext = apiContext;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                // No events are sent unless a frameSize was requested and recording has begun.
                if (!frameSizeSpecified) {
                    return;
                }
                if (!recording) {
                    return;
                }
                if (mediaRecorder == null || apiContext == null) {
                    return;
                }
                // getMaxAmplitude returns the peak since its previous call, so each run sees
                // roughly the last 33 ms. A zero reading is skipped rather than sent.
                int amplitude = mediaRecorder.getMaxAmplitude();
                if (amplitude == 0) {
                    return;
                }
                double db = 0;
                // An amplitude of 1 is reported as 0 dB. For example, the 16-bit maximum 32767
                // gives 20*log10(32767), about 90.3 dB.
                if (amplitude > 1) {
                    db = 20 * Math.log10((double)amplitude / (double)REFERENCE_AMPLITUDE);
                }

                JSONObject result = new JSONObject();
                result.put("db", db);
                JSONObject broadcastResult = new JSONObject();
                broadcastResult.put("data", result);
                apiContext.sendEvent(RECORD_FRAME_EVENT, broadcastResult, null);
            } catch (Exception e) {
                // Any failure stops further sampling by cancelling the frame timer; the recording
                // itself keeps running.
                RVLogger.w(Log.getStackTraceString(e));
                if (frameTimer != null) {
                    frameTimer.cancel();
                    frameTimer = null;
                }
            }
        }
    }

    /**
     * Fires once on durationTimer's thread. Because stopRecording is synchronized and checks for
     * null, a race with a manual stop produces only one response.
     */
    private class DurationTimeoutTask extends TimerTask {

        private BridgeCallback callback;
        private ApiContext apiContext;

        public DurationTimeoutTask(ApiContext apiContext, BridgeCallback callback) {
            this.apiContext = apiContext;
            this.callback = callback;
        }

        @Override
        public void run() {
            stopRecording(apiContext, callback);
        }
    }
}
