// Stand-in for the security module (com.alibaba.wireless.security), which is not served: static
// encryption (the manager hands out none).
package com.alibaba.wireless.security.open.staticdataencrypt;

import com.alibaba.wireless.security.open.SecException;

public interface IStaticDataEncryptComponent {
    String staticSafeEncrypt(int mode, String keyName, String data, String authCode) throws SecException;

    String staticSafeDecrypt(int mode, String keyName, String data, String authCode) throws SecException;
}
