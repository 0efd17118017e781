// Stand-in for the member login SDK (com.taobao.login4android), not served: it starts signed out,
// so there is no head picture.
package com.taobao.login4android.api;

public class Login {

    public static String getHeadPicLink() {
        return null;
    }
}
