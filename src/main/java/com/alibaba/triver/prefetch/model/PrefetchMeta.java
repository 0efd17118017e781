/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.alibaba.triver.prefetch.model;

public class PrefetchMeta {
}
