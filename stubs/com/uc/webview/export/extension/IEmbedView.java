// Stand-in for the vendor web core's embedded view (com.uc.webview.export.extension), not served:
// a native view the page embeds, and its snapshot.
package com.uc.webview.export.extension;

import android.graphics.Bitmap;
import android.view.View;

public interface IEmbedView {

    View getView();

    Bitmap getSnapShot();
}
