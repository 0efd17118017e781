// Stand-in for the gateway client (mtopsdk), which is not served: the typed output of a call.
package mtopsdk.mtop.domain;

public abstract class BaseOutDo {
    public abstract Object getData();
}
