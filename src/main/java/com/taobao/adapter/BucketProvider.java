/*
 * Declares a lookup that returns a bucket string for a space and key.
 */
package com.taobao.adapter;

public interface BucketProvider {

    public String getBucket(String space, String key);
}
