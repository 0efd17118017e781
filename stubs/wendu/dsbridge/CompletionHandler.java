// Stand-in for DSBridge-Android's CompletionHandler (not served on Maven Central).
package wendu.dsbridge;

/** Answers an asynchronous JS call. */
public interface CompletionHandler<T> {
    /**
     * DSBridge's version also has complete() and setProgressData; this stub has only complete(T).
     */
    void complete(T retValue);
}
