package com.alibaba.triver.embed.video.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.alibaba.triver.embed.video.video.RecordVideoActivity;
import com.alibaba.triver.embed.video.video.VideoConstants;

/**
 * Picks one video from the device's album and answers the request "VIDEO_SELECT_SEQ_ID" with a
 * "select_video_info" broadcast to this app carrying the VideoModel under "vedio_model". Nothing
 * picked answers a model without a path.
 */
public class SelectVideoActivity extends Activity {

    private static final int REQUEST_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker is launched only on first creation. After a recreation its result still
        // arrives, so it is not started twice.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), REQUEST_VIDEO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VIDEO) {
            // A cancelled pick or missing data passes a null uri, which answers the request with a
            // model without a path.
            RecordVideoActivity.answer(this, VideoConstants.SELECT_VIDEO_INFO, VideoConstants.VIDEO_SELECT_SEQ_ID,
                    resultCode == RESULT_OK && data != null ? data.getData() : null);
        }
    }
}
