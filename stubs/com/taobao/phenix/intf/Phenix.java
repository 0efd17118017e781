// Stand-in for the image library (com.taobao.phenix), not served: loads an image from a local file
// path, on a worker thread, and tells the success listener, or the fail listener when the path holds
// no image. There is no network: other paths fail.
package com.taobao.phenix.intf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.taobao.phenix.intf.event.FailPhenixEvent;
import com.taobao.phenix.intf.event.IPhenixListener;
import com.taobao.phenix.intf.event.SuccPhenixEvent;

import java.io.File;

public class Phenix {

    private static final Phenix INSTANCE = new Phenix();

    private Context context;

    public static Phenix instance() {
        return INSTANCE;
    }

    public Phenix with(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
        return this;
    }

    /**
     * In this stub build() sets nothing up; in Phenix, with(context).build() initialises the
     * library before any load.
     */
    public void build() {
    }

    public PhenixCreator load(String url) {
        return new PhenixCreator(url);
    }

    public class PhenixCreator {
        private final String url;
        private IPhenixListener<SuccPhenixEvent> succListener;
        private IPhenixListener<FailPhenixEvent> failListener;

        PhenixCreator(String url) {
            this.url = url;
        }

        public PhenixCreator succListener(IPhenixListener<SuccPhenixEvent> listener) {
            this.succListener = listener;
            return this;
        }

        public PhenixCreator failListener(IPhenixListener<FailPhenixEvent> listener) {
            this.failListener = listener;
            return this;
        }

        public void fetch() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = url == null || !new File(url).isFile() ? null : BitmapFactory.decodeFile(url);
                    if (bitmap == null) {
                        if (failListener != null) {
                            failListener.a(new FailPhenixEvent(url));
                        }
                    } else if (succListener != null) {
                        BitmapDrawable drawable = context == null ? new BitmapDrawable(bitmap)
                            : new BitmapDrawable(context.getResources(), bitmap);
                        succListener.a(new SuccPhenixEvent(url, drawable, false));
                    }
                }
            }, "Phenix").start();
        }
    }
}
