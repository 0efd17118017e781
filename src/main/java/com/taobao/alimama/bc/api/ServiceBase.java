/*
 * Empty abstract base class with no members.
 */
package com.taobao.alimama.bc.api;

public abstract class ServiceBase {

}
