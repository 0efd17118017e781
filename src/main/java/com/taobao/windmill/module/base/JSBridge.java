/*
 * Serializable base with empty hooks for page hide, destroy and activity results.
 */
package com.taobao.windmill.module.base;

import android.content.Intent;

import java.io.Serializable;

public class JSBridge implements Serializable {
    public void onPageHide(){

    }

    public void onDestroy(){

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){

    }
}
