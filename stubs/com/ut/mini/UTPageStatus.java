// Stand-in for the user-tracking SDK (com.ut.mini), not served: page status values.
package com.ut.mini;

public enum UTPageStatus {
    UT_H5_IN_WebView
}
