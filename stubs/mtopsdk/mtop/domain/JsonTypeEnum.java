// Stand-in for the gateway client (mtopsdk), which is not served: the JSON form of an answer.
package mtopsdk.mtop.domain;

public enum JsonTypeEnum {
    JSON, ORIGINALJSON
}
