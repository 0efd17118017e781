/*
 * Host encryption of a string, with decryptString as the paired inverse.
 */
package com.alibaba.triver.kit.api.proxy;

import com.alibaba.ariver.kernel.common.Proxiable;

public interface ISecurityProxy extends Proxiable {

    String encryptString(String value);

    String decryptString(String value);

}
