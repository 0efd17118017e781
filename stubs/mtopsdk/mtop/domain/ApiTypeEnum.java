// Stand-in for the gateway client (mtopsdk), which is not served: the kind of API a call is.
package mtopsdk.mtop.domain;

public enum ApiTypeEnum {
    ISV_OPEN_API
}
