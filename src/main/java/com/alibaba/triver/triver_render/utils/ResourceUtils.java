/*
 * Turns an image URL into a Bitmap, choosing the source by the kind of URL. resolveResourceType
 * sorts URLs against the app's onlineHost start parameter. loadBitmap sends online and base64 URLs
 * to the image proxy and answers asynchronously, and passes everything else to loadResourceBitmap,
 * which loads bytes through the ResourceLoadPoint extension and decodes them on the calling
 * thread.
 */
package com.alibaba.triver.triver_render.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.extensions.resources.model.ResourceLoadContext;
import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.engine.api.resources.ResourceLoadPoint;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.kernel.common.utils.FileUtils;
import com.alibaba.ariver.kernel.common.utils.ImageUtil;
import com.alibaba.triver.kit.api.proxy.IImageProxy;

public class ResourceUtils {
    public enum ResourceType {
        ONLINE, BASE64, INTERNAL
    }

    private ResourceUtils() {}

    /**
     * Delivers the bitmap through the callback. A null app or empty url gets null at once, on the
     * calling thread. Online and base64 urls answer when the image proxy finishes. A drawable that
     * is not a BitmapDrawable lands in the catch, so the callback gets null for it.
     */
    public static void loadBitmap(App app, String url, final BitmapCallback callback) {
        if (app == null || url == null || url.isEmpty()) {
            callback.onBitmapLoaded(null);
            return;
        }
        String onlineHost = BundleUtils.getString(app.getStartParams(), "onlineHost");
        // loadResourceBitmap reads the same onlineHost again, so classification and lookup both
        // use the prefix from the app's start params.
        ResourceType type = resolveResourceType(url, onlineHost);

        if (type != ResourceType.INTERNAL) {
            RVProxy.get(IImageProxy.class).loadImage(url, null, new IImageProxy.ImageListener() {
                @Override
                public void onImageFinish(Drawable drawable) {
                    Bitmap bitmap = null;
                    try {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                        bitmap = bitmapDrawable.getBitmap();
                    } catch (Throwable ignore){}
                    callback.onBitmapLoaded(bitmap);
                }
            });
        } else {
            callback.onBitmapLoaded(loadResourceBitmap(app, url));
        }
    }

    /**
     * Synchronous; returns null for empty input, when no resource is found, or when the bytes do
     * not decode as an image.
     */
    public static Bitmap loadResourceBitmap(App app, String resourceUrl) {
        if (app == null || resourceUrl == null || resourceUrl.isEmpty()) {
            return null;
        }

        String onlineHost = BundleUtils.getString(app.getStartParams(), "onlineHost");

        // find local resource
        if (!resourceUrl.startsWith(onlineHost)) {
            resourceUrl = FileUtils.combinePath(onlineHost, resourceUrl);
        }

        Resource resource = ExtensionPoint
                .as(ResourceLoadPoint.class).node(app).create()
                .load(ResourceLoadContext.newBuilder()
                        .originUrl(resourceUrl)
                        .build());
        if (resource != null) {
            byte[] bytes = resource.getBytes();
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return null;
    }

    /**
     * The prefix check runs first, so an https URL that starts with localPrefix is INTERNAL, not
     * ONLINE. Anything that is neither http(s) nor base64 also falls back to INTERNAL.
     */
    public static ResourceType resolveResourceType(String url, String localPrefix) {
        if (url.startsWith(localPrefix)) {
            return ResourceType.INTERNAL;
        } else {
            if (url.startsWith("https:") || url.startsWith("http:")) {
                return ResourceType.ONLINE;
            } else if (ImageUtil.isBase64Url(url)) {
                return ResourceType.BASE64;
            } else {
                return ResourceType.INTERNAL;
            }
        }
    }

    public static abstract class BitmapCallback {
        public abstract void onBitmapLoaded(Bitmap Bitmap);
    }
}
