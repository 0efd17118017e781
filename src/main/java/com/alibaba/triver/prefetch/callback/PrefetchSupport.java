/*
 * Declares no fields or methods, so it adds nothing beyond Object.
 */
package com.alibaba.triver.prefetch.callback;

public class PrefetchSupport {


}
