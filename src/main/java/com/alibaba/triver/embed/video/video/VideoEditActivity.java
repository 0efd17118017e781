/*
 * Shows a video with a horizontal strip of frame thumbnails and a range bar for choosing a
 * segment. onCreate reads the limits and path from the Intent, prepares a thumbnail folder for
 * this launch, queues frame extraction on a three-thread pool and then wires the views. Background
 * tasks save one JPEG per half second into that folder and hand list changes back to the UI
 * thread, which owns the thumbnail list shared with the adapter. Range changes and scroll stops
 * recompute a start point in half-second units and seek the preview there. The cut button queues a
 * task that broadcasts metadata for a file in the cache directory, then closes the screen.
 */
package com.alibaba.triver.embed.video.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.embed.video.R;
import com.alibaba.triver.embed.video.util.VideoFileUtils;
import com.alibaba.triver.kit.api.utils.TriverToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoEditActivity extends Activity implements RangeBar.OnRangeBarChangeListener {

    private static final String TAG = "VideoEditActivity";
    /**
     * 帧缩略图的RecyclerView
     */
    RecyclerView recyclerView;
    /**
     * 裁剪的新视频，长度不能大于maxDuration
     */
    RangeBar rangeBar;
    FrameLayout frameLayout;
    /**
     * 预览新视频的时间从rangeBar的起始点开始播放
     */
    VideoView videoView;
    private LinearLayoutManager layoutManager;
    private Adapter adapter;
    /**
     * Cap for recycled views of type 0 in the strip's pool.
     */
    private final int maxRecycledViews = 15;
    /**
     * 以此向RecyclerView中塞ImageView
     */
    private List<FrameItem> thumbnails;

    private String videoPath;//需要裁剪的视频路径
    private String tempDir; //缩略图保存在此目录
    private String outputDir;//输出路径
    private String cutDir; // 裁剪之后保存在此目录
    private int maxDuration;
    private long duration;

    private TextView cutButton;
    private TextView durationText;
    private String durationSuffix;

    private int tempIndex = 0;
    private int firstVisible = 0;
    private int lastVisible = 0;

    private int rangeStart = 0;
    private int rangeEnd = 15;
    private int playStart;
    private int playEnd;

    private long videoLength;

    /**
     * Shared by frame extraction and the cut task; up to three tasks run at once, so extractions
     * started by scrolling may overlap.
     */
    ExecutorService executor = Executors.newFixedThreadPool(3);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.triver_activity_edit_video);
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave both at 0.
            maxDuration = intent.getIntExtra("maxDuration",0);
            duration = intent.getLongExtra("duration",0);
        }
        durationSuffix = "/"+duration+"s";
        playEnd = maxDuration;

        thumbnails = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.trv_recyclerview);
        rangeBar = (RangeBar) findViewById(R.id.trv_rangeBar);
        frameLayout = (FrameLayout) findViewById(R.id.trv_fram);
        videoView = (VideoView) findViewById(R.id.trv_uVideoView);
        cutButton = (TextView) findViewById(R.id.trv_bt_cut_video);
        rangeBar.setMaxDuration(maxDuration);
        //视频地址
        videoPath = getIntent().getStringExtra("path");

        // Returning here skips folder creation and extraction, so no background work starts for a
        // missing file.
        if(TextUtils.isEmpty(videoPath) || !(new File(videoPath).exists()) ){
            TriverToastUtils.showLongToast(this,getString(R.string.triver_video_not_exist));
            VideoEditActivity.this.finish();
            return;
        }

        File file;

        // The folder name carries the launch time in seconds, so each launch normally gets fresh
        // thumbnails; two launches within one second share a folder.
        String dirName = "temp" + System.currentTimeMillis() / 1000;
        tempDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "test" + File.separator + dirName + File.separator;
        cutDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +"test" + File.separator + "clicp";
        file = new File(tempDir);
        if(!file.exists()){
            file.mkdirs();
        }

        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        recycledViewPool.setMaxRecycledViews(0,maxRecycledViews);
        recyclerView.setRecycledViewPool(recycledViewPool);

        videoLength = VideoUtils.getVideoDuration(videoPath);
        // Extraction only queues work here. Its results are posted to the UI thread and run after
        // onCreate returns, by which time setupViews has created the adapter.
        prepareThumbnails();
        setupViews();
    }

    private void setupViews() {

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new Adapter(this, thumbnails);
        adapter.setTempDir(tempDir);
        recyclerView.setAdapter(adapter);

                recyclerView.addOnScrollListener(scrollListener);

        rangeBar.setOnRangeBarChangeListener(this);
        videoView.setVideoPath(videoPath);
        videoView.start();

        // finish() runs in the finally block right after the task is queued, so the task keeps
        // running after the screen closes. Any failure inside the task, such as unreadable
        // metadata, is logged and shown as a toast.
        cutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String outputFile = VideoFileUtils.getCacheDir(getApplicationContext())
                                        + VideoFileUtils.createFileName(VideoFileUtils.DEFAULT_NAME);
                                sendVideoInfo("get_vedio_info_from_album_action",outputFile);
                            } catch (Exception ex) {
                                RVLogger.e(TAG, "视频裁剪出问题了");
                                TriverToastUtils.showLongToast(getApplicationContext(),getString(R.string.triver_video_cut_failed));
                            }
                        }
                    });
                } catch (Exception ex) {
                    RVLogger.w(Log.getStackTraceString(ex));
                } finally {
                    VideoEditActivity.this.finish();
                }

            }
        });

        durationText = (TextView) findViewById(R.id.trv_tv_duration);
        // Shows the selected length over the total; for example, maxDuration 15 and duration 60
        // give 15s/60s.
        durationText.setText(maxDuration + "s"+durationSuffix);

    }

    private void prepareThumbnails() {
        File file = new File(tempDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // With the list still empty, scheduleExtraction takes its whole-video path, so 0 and 30
        // are not used for this first run.
        scheduleExtraction(0, 30);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // After a scroll stops, the first visible thumbnail whose file is missing starts a
            // refill up to lastVisible. With items 4 to 12 visible and item 7 missing, frames 7 to
            // 12 (count 6) are queued.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                firstVisible = layoutManager.findFirstVisibleItemPosition();
                lastVisible = layoutManager.findLastVisibleItemPosition();
                List<FrameItem> thums = adapter.getItems();
                for (int i = firstVisible; i <= lastVisible; i++) {
                    String filePath = tempDir + thums.get(i).getFileName();
                    if (!(VideoUtils.fileExists(filePath))) {
                        // 从第一个缺失的缩略图开始重新抽帧
                        scheduleExtraction(i, lastVisible - i + 1);
                        break;
                    }
                }
            }

            // Runs on every scroll-state change, not only when idle, so the preview seeks again
            // whenever scrolling starts or stops.
            updatePlayback();
        }
    };


    public void click2(View view) {
        finish();
    }

    /**
     * Two entries per whole second: 10,500 ms gives length 10 and 20 items named temp0.jpg to
     * temp19.jpg.
     */
    public List<FrameItem> buildThumbnailList(long videoDuration) {
        List<FrameItem> thumbnailList = new ArrayList<>();
        int length = (int) (videoDuration / 1000);
        for (tempIndex = 0; tempIndex < length * 2; tempIndex++) {
            thumbnailList.add(new FrameItem(tempIndex, "temp" + tempIndex + ".jpg"));
        }
        return thumbnailList;
    }

    @Override
    public void onRangeChanged(RangeBar bar, int start, int end) {
        rangeStart = start;
        rangeEnd = end;
        updatePlayback();
    }

    private void updatePlayback() {
        int duration = rangeEnd - rangeStart;

        // Positions count half seconds: firstVisible 4 and rangeStart 2 give playStart 6, and the
        // seek below goes to 6 * 1000 / 2 = 3000 ms.
        playStart = firstVisible + rangeStart;
        playEnd = playStart + duration;

        if (!videoView.isPlaying()) {
            videoView.start();
        }
        videoView.seekTo(playStart * 1000 / 2);
        durationText.setText(duration + "s"+durationSuffix); //时长
    }

    private void scheduleExtraction(final int start, final int count) {
        // Read on the calling thread when the task is queued, not when it runs. An empty list
        // means the whole video is extracted and start and count are ignored.
        final boolean initial = thumbnails.isEmpty();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (initial) {
                    extractFrames(videoPath, 100, 2, null);
                } else {
                    extractRange(start, count);
                }
            }
        });
    }

    private void extractRange(int start, int count) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(videoPath);
            for (int i = start; i < start + count; i++) {
                saveFrame(media, i);
            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        } finally {
            try {
                media.release();
            } catch (IOException e) {
                RVLogger.w(Log.getStackTraceString(e));
            }
        }
        // One refresh after the whole range, posted even when extraction stopped on an exception.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Each thumbnail is one fifteenth of the range bar's measured width; for example, 900
            // px gives 60 px, and integer division drops any remainder.
            int itemPadding = rangeBar.getMeasuredWidth() / 15;
            adapter.setItemWidth(itemPadding);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    interface FrameCallback {
        void onFrame(Bitmap bitmap, int frameIndex);
    }

    public void extractFrames(String pathName, int targetWidth, int targetKind, final FrameCallback callback) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(pathName);
            String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Only whole seconds count: a duration of 7400 ms gives 7, so 14 frames are saved, the
            // last at 6.5 s. Missing metadata makes parsing throw, and the catch logs it.
            int step = Integer.parseInt(duration) / 1000;
            for (int i = 0; i < step * 2; i++) {
                saveFrame(media, i);
                final FrameItem frameItem = new FrameItem(i, "temp" + i + ".jpg");
                // The list changes only on the UI thread, one item per saved frame, so the adapter
                // sees each addition as it is made.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        thumbnails.add(frameItem);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        } finally {
            try {
                media.release();
            } catch (IOException e) {
                RVLogger.w(Log.getStackTraceString(e));
            }
        }
    }

    /** Saves the frame at i half-seconds as temp<i>.jpg into tempDir. */
    private void saveFrame(MediaMetadataRetriever media, int i) {
        // Time is in microseconds: i = 3 gives 1,500,000, that is 1.5 s. The long literal keeps
        // the product from overflowing int, and the closest sync frame to that time is taken.
        Bitmap b = media.getFrameAtTime(1000L * 1000 * i / 2, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        BitmapUtils.saveBitmap(b, tempDir, "temp" + i + ".jpg");
        // The bitmap is freed once saved; the null check covers times for which no frame is
        // returned.
        if (b != null && !b.isRecycled()) {
            b.recycle();
        }
    }

    /**
     * Shrinks the image so its longer side equals ratio, keeping proportions: 1920x1080 with ratio
     * 100 scales by about 0.052 to 100x56. Smaller images and a ratio of zero or less come back
     * unchanged.
     */
    public static Bitmap scaleBitmap(Bitmap origin, int ratio) {
        if (ratio <= 0) {
            return origin;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        int newWidth = width;
        int newHeight = height;
        int max = Math.max(width, height);

        if (max > ratio) {
            float scale = ratio * 1.0f / max;
            newWidth = Math.round(width * scale);
            newHeight = Math.round(height * scale);
            origin = Bitmap.createScaledBitmap(origin, newWidth, newHeight, true);
        }
        return origin;
    }

    public void sendVideoInfo(String action,String result)
            throws IOException {
        Intent intent = new Intent(action);
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(result);
        VideoModel videoModel = new VideoModel();
        videoModel.apFilePath = result;
        // Duration arrives in ms and is cut to whole seconds. Size is bytes over 1024, so
        // 2,048,000 bytes gives 2000.0 KB. A missing metadata value makes parsing throw before the
        // broadcast.
        videoModel.duration =  Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))/1000;
        videoModel.height = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        videoModel.width = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        videoModel.size = (double) new File(videoModel.apFilePath).length() / 1024;
        intent.putExtra("vedio_model", videoModel);
        // The model travels as a Serializable extra through an in-process broadcast.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        mmr.release();
    }

}
