/*
 * Loads images for the mini-app container in two steps: a file cache under the app's files
 * directory, keyed by the MD5 of the URL, then the container's HTTP transport. Both public entry
 * points run fetchBitmap on the URGENT executor and then hand the result to the UI executor, so
 * disk and network work stay off the UI thread. A downloaded body is written to the cache only
 * after it decodes to a bitmap.
 */
package com.alibaba.alibctriver;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.network.RVTransportService;
import com.alibaba.ariver.kernel.common.network.download.RVDownloadRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpRequest;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.proxy.IImageProxy;
import com.alibaba.triver.utils.CommonUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AlibcImageProxy implements IImageProxy {
    private static final String CACHE_DIR_NAME = "AlibcImage";
    @Override
    public void setImageUrl(final ImageView view, final String url, ImageStrategy strategy) {
        final RVExecutorService executor = RVProxy.get(RVExecutorService.class);
        executor.getExecutor(ExecutorType.URGENT).execute(new Runnable() {
            @Override
            public void run() {
                // This runs on the URGENT pool. A null result still reaches the UI step, where
                // setImageBitmap(null) clears the view.
                final Bitmap bitmap = fetchBitmap(url);
                executor.getExecutor(ExecutorType.UI).execute(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        });

    }

    @Override
    public void loadImage(final String url, ImageStrategy strategy, final ImageListener listener) {
        final RVExecutorService executor = RVProxy.get(RVExecutorService.class);
        executor.getExecutor(ExecutorType.URGENT).execute(new Runnable() {
            @Override
            public void run() {
                // With no listener, nothing is fetched or cached.
                if (listener != null) {
                    final Bitmap bitmap = fetchBitmap(url);
                    executor.getExecutor(ExecutorType.UI).execute(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null) {
                                // Wrapping the bitmap with the application's resources gives the
                                // drawable the device's display density; a failed fetch is
                                // delivered as null.
                                listener.onImageFinish(new BitmapDrawable(RVProxy.get(RVEnvironmentService.class).getApplicationContext().getResources(), bitmap));
                            } else {
                                listener.onImageFinish(null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns a cached bitmap when a cache file exists, otherwise downloads, decodes and caches
     * the image; an IOException from the transport or the stream yields null.
     */
    private Bitmap fetchBitmap(String url) {
        File cacheFile = getCacheFile(url);
        if (cacheFile.exists()) {
            try {
                // The decode result of an existing file is returned without touching the network;
                // only an exception here deletes the file and falls through to a fresh download.
                return BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
            } catch (Exception e) {
                cacheFile.delete();
                RVLogger.w(Log.getStackTraceString(e));
            }
        }

        RVHttpRequest request = RVHttpRequest.newBuilder().url(url).build();
        RVDownloadRequest downloadRequest = new RVDownloadRequest();
        downloadRequest.setDownloadUrl(url);
        try {
            // The whole response is buffered in memory before decoding. The bytes are cached only
            // if they decode to an image.
            InputStream resStream = RVProxy.get(RVTransportService.class).httpRequest(request).getResStream();
            byte[] data;
            try {
                data = readStream(resStream);
            } finally {
                // Closing in finally releases the response stream even when reading fails, and the
                // IOException still reaches the outer catch.
                resStream.close();
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) {
                // A body that does not decode is not cached, so the next call for that URL goes to
                // the network again.
                writeToFile(data, cacheFile);
            }
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the bytes to the cache file, replacing any earlier contents. Write and close failures
     * are logged, not thrown, so the caller still returns its bitmap.
     */
    protected void writeToFile(byte[] bytes, File cacheFile) {
        BufferedOutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(cacheFile));
            os.write(bytes);
            os.flush();
        } catch (IOException e) {
            RVLogger.w(Log.getStackTraceString(e));
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    RVLogger.w(Log.getStackTraceString(e));
                }
            }
        }
    }

    private File getCacheFile(String url) {
        Application applicationContext = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        // The MD5 of the URL gives a fixed-length file name that is the same for every request of
        // that URL.
        return new File(getImageDir(applicationContext), CommonUtils.MD5(url));
    }

    private String getImageDir(Context context) {
        File imageDir = new File(context.getFilesDir() + File.separator + CACHE_DIR_NAME);
        if (!imageDir.exists()) {
            // The directory is recreated whenever it is missing at the time of a call; the mkdirs
            // result is not checked.
            imageDir.mkdirs();
        }
        return imageDir.getAbsolutePath();
    }


    /**
     * Drains the stream into memory in 4 KB reads until read returns -1; a 10,000-byte body takes
     * reads of 4096, 4096 and 1808 bytes.
     */
    private byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024*4];
        int n = 0;
        while ( (n = inputStream.read(buffer)) != -1 ) {
            baos.write(buffer, 0, n );
        }
        return baos.toByteArray();
    }

}
