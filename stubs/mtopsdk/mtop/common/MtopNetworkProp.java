// Stand-in for the gateway client (mtopsdk), which is not served: the per-call settings of a
// gateway call.
package mtopsdk.mtop.common;

import mtopsdk.mtop.domain.ApiTypeEnum;

public class MtopNetworkProp {
    public ApiTypeEnum apiType;
    public boolean isInnerOpen;
    public String openAppKey;
    public String accessToken;
    /** The account the call is made for; "DEFAULT" is the signed-in user. */
    public String userInfo = "DEFAULT";
    public String customOnlineDomain;
    public String customPreDomain;
    public String customDailyDomain;
}
