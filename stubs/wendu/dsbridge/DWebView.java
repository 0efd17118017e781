// Stand-in for DSBridge-Android's DWebView (not served on Maven Central): a WebView whose page
// calls the native objects added under a namespace as "namespace.method".
package wendu.dsbridge;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {

    private final Map<String, Object> mObjects = new HashMap<>();

    public DWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        mObjects.put(namespace == null ? "" : namespace, object);
    }

    /**
     * What the page's bridge script calls: runs "namespace.method" with the argument, the
     * asynchronous form with a handler that answers through the given one.
     */
    @JavascriptInterface
    public boolean call(String methodName, Object arg, CompletionHandler<Object> handler) {
        int dot = methodName.lastIndexOf('.');
        Object object = mObjects.get(dot < 0 ? "" : methodName.substring(0, dot));
        if (object == null) return false;
        String name = methodName.substring(dot + 1);
        try {
            for (Method method : object.getClass().getMethods()) {
                if (!method.getName().equals(name) || method.getAnnotation(JavascriptInterface.class) == null) continue;
                if (method.getParameterTypes().length == 2) {
                    method.invoke(object, arg, handler);
                } else {
                    Object result = method.invoke(object, arg);
                    if (handler != null) handler.complete(result);
                }
                return true;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return false;
    }
}
