/*
 * Plain MTOP request object whose public fields hold the API name, version, encode and session
 * flags, a variable map left null, and a fixed floor id.
 */
package com.taobao.alimama.bc.net.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class BCCpsTraceSendRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.alimama.union.xt.biz.open.api.entry.up";
    public String VERSION = "1.0";

    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;
    public String variableMap = null;
    public String floorId = "29308";

}
