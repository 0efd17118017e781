/*
 * Runs one video-capture round trip and replies to the requester. onCreate hands the request to
 * the system camera only on a fresh start, so a recreated activity keeps waiting for the same
 * result. onActivityResult and a failed launch both end in answer, which copies the video into the
 * cache, fills a VideoModel from the copy, broadcasts it with the request's sequence id and
 * finishes. answer takes the action and key as arguments, so other activities can reply the same
 * way.
 */
package com.alibaba.triver.embed.video.video;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Records a video with the device's camera (at most "maxDuration" seconds) and answers the request
 * "VIDEO_SEQ_ID" with a "get_vedio_info_action" broadcast to this app carrying the VideoModel
 * under "vedio_model". Nothing recorded answers a model without a path.
 */
public class RecordVideoActivity extends Activity {

    private static final String TAG = "RecordVideoActivity";
    private static final int REQUEST_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // The limit comes from the launching intent, or is 60 seconds when it carries none.
            capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, getIntent().getIntExtra(VideoConstants.MAX_DURATION, 60));
            try {
                startActivityForResult(capture, REQUEST_VIDEO);
            } catch (ActivityNotFoundException e) {
                RVLogger.w(TAG, "no app to record video: " + e);
                // Without a camera app the requester still gets a reply, with an empty model.
                answer(this, VideoConstants.GET_VIDEO_INFO_ACTION, VideoConstants.VIDEO_SEQ_ID, null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VIDEO) {
            answer(this, VideoConstants.GET_VIDEO_INFO_ACTION, VideoConstants.VIDEO_SEQ_ID,
                    resultCode == RESULT_OK && data != null ? data.getData() : null);
        }
    }

    /** Copies the video into the app's cache, describes it and broadcasts it for the request, then finishes. */
    public static void answer(Activity activity, String action, String seqKey, Uri video) {
        VideoModel model = new VideoModel();
        if (video != null) {
            File file = new File(activity.getCacheDir(), "video_" + System.currentTimeMillis() + ".mp4");
            try (InputStream in = activity.getContentResolver().openInputStream(video);
                 FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while (in != null && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                model.apFilePath = file.getAbsolutePath();
                // Size in kilobytes: 1,536,000 bytes gives 1500.0.
                model.size = file.length() / 1024.0;
                model.duration = VideoUtils.getVideoDuration(model.apFilePath) / 1000;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(model.apFilePath);
                    model.width = VideoUtils.toLongSafe(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    model.height = VideoUtils.toLongSafe(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                } catch (RuntimeException e) {
                    RVLogger.w(TAG, "no video metadata: " + e);
                } finally {
                    retriever.release();
                }
            } catch (Exception e) {
                // A failed copy clears the path, so the requester sees no video even if other
                // fields were filled.
                RVLogger.e(TAG, "can't read the video " + video, e);
                model.apFilePath = null;
            }
        }
        Intent result = new Intent(action);
        result.setPackage(activity.getPackageName());
        // The sequence id is read from this activity's launching intent and echoed back so the
        // receiver can match the reply to its request. setPackage above keeps the broadcast within
        // this app.
        result.putExtra(seqKey, activity.getIntent().getStringExtra(seqKey));
        result.putExtra(VideoConstants.VIDEO_MODEL, model);
        activity.sendBroadcast(result);
        activity.finish();
    }
}
