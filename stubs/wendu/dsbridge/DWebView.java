/*
 * Stand-in for DSBridge's DWebView, which no registry serves: a WebView that exposes Java objects
 * to the page under a namespace (through addJavascriptInterface) and asks the page whether it
 * defines a function.
 */
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONObject;

public class DWebView extends WebView {
    private static final String DEFAULT_NAMESPACE = "_dsbridge";

    public DWebView(Context context) {
        super(context);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addJavascriptObject(Object object, String namespace) {
        addJavascriptInterface(object, nameOf(namespace));
    }

    public void removeJavascriptObject(String namespace) {
        removeJavascriptInterface(nameOf(namespace));
    }

    /** Asks the page whether window[handlerName] is a function and answers true or false. */
    public void hasJavascriptMethod(String handlerName, OnReturnValue<Boolean> existCallback) {
        String script = "typeof window[" + JSONObject.quote(handlerName) + "] === 'function'";
        Runnable ask = () -> evaluateJavascript(script, value -> existCallback.onValue("true".equals(value)));
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ask.run();
        } else {
            new Handler(Looper.getMainLooper()).post(ask);
        }
    }

    private static String nameOf(String namespace) {
        return namespace == null ? DEFAULT_NAMESPACE : namespace;
    }
}
