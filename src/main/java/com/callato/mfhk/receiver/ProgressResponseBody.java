/*
 * Wraps an OkHttp response body so that every read from its source also reports download progress.
 * A forwarding source keeps a running byte count and posts one ProgressModel message per read
 * call. A handler bound to the main looper unpacks each message and calls the listener, so the
 * listener runs on the UI thread whatever thread reads the body. Content type and length are
 * passed through from the wrapped body unchanged.
 */
package com.callato.mfhk.receiver;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.callato.mfhk.util.CommonUtil;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 1. 继承ResponseBody
 */

public class ProgressResponseBody extends ResponseBody {

    private static final int UPDATE = 0x01;

    private ResponseBody mResponseBody;

    private CommonUtil.ProgressListener mListener;

    private BufferedSource mBufferedSource;

    private Handler myHandler;

    public ProgressResponseBody(ResponseBody responseBody, CommonUtil.ProgressListener listener) {

        this.mResponseBody = responseBody;

        this.mListener = listener;

        myHandler = new MyHandler();
    }

    @Override
    public MediaType contentType() {

        return mResponseBody.contentType();
    }

    @Override
    public long contentLength() {

        return mResponseBody.contentLength();
    }

    /**
     * The buffered source is built once and cached, so repeated calls share one counting wrapper
     * instead of each starting its own count.
     */
    @Override
    public BufferedSource source() {

        if (mBufferedSource == null) {

            mBufferedSource = Okio.buffer(mySource(mResponseBody.source()));
        }

        return mBufferedSource;
    }


    private Source mySource(Source source) {

        return new ForwardingSource(source) {

            // Running total for this body; it lives in the anonymous source, so each body counts
            // separately.
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {

                long bytesRead = super.read(sink, byteCount);

                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;

                // Message.obtain takes a message from the shared pool rather than allocating a new
                // one.
                Message message = Message.obtain();

                message.what = UPDATE;

                // The second field takes contentLength(), which is -1 when the length is unknown,
                // and the running total once the source is exhausted, so completion is reported.
                message.obj = new ProgressModel(totalBytesRead, bytesRead == -1 ? totalBytesRead : contentLength());

                myHandler.sendMessage(message);

                return bytesRead;
            }
        };
    }

    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler {

        MyHandler() {

            // Binding to the main looper makes handleMessage run on the UI thread.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == UPDATE) {
                ProgressModel progressModel = (ProgressModel) msg.obj;
                if (mListener != null) {
                    // Done means read equals total. With a known length of 500, the read that
                    // brings the count to 500 reports done, and the final -1 read reports done
                    // again because both fields then carry 500. With an unknown length the total
                    // is -1, so only the final read reports done.
                    mListener.onProgress(progressModel.currentBytesRead, progressModel.totalBytes, progressModel.currentBytesRead == progressModel.totalBytes);
                }
            }
        }
    }

}
