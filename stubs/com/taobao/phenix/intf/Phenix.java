// Stand-in for the image library (com.taobao.phenix), not served: loads an image from a local file
// path, on a worker thread, and tells the success listener. There is no network: other paths never
// succeed.
package com.taobao.phenix.intf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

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

    public void build() {
    }

    public PhenixCreator load(String url) {
        return new PhenixCreator(url);
    }

    public class PhenixCreator {
        private final String url;
        private IPhenixListener<SuccPhenixEvent> succListener;

        PhenixCreator(String url) {
            this.url = url;
        }

        public PhenixCreator succListener(IPhenixListener<SuccPhenixEvent> listener) {
            this.succListener = listener;
            return this;
        }

        public void fetch() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (url == null || !new File(url).isFile()) {
                        return;
                    }
                    Bitmap bitmap = BitmapFactory.decodeFile(url);
                    if (bitmap != null && succListener != null) {
                        BitmapDrawable drawable = context == null ? new BitmapDrawable(bitmap)
                            : new BitmapDrawable(context.getResources(), bitmap);
                        succListener.a(new SuccPhenixEvent(url, drawable, false));
                    }
                }
            }, "Phenix").start();
        }
    }
}
