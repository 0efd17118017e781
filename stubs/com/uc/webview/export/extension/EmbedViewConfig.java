// Stand-in for the vendor web core's embedded view config (com.uc.webview.export.extension), not served:
// nothing in the build reads it.
package com.uc.webview.export.extension;

public class EmbedViewConfig {
}
