/*
 * Stand-in for DSBridge's DWebView, which no registry serves: a WebView that keeps Java objects
 * under namespaces (addJavascriptObject), lets the page call their @JavascriptInterface methods
 * through the "_dsbridge" interface, and asks the page whether it defines a function.
 */
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    private final Map<String, Object> objects = new HashMap<>();

    public DWebView(Context context) {
        super(context);
        addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        objects.put(namespace == null ? "" : namespace, object);
    }

    public void removeJavascriptObject(String namespace) {
        objects.remove(namespace == null ? "" : namespace);
    }

    /** Asks the page whether window[handlerName] is a function and answers true or false. */
    public void hasJavascriptMethod(String handlerName, OnReturnValue<Boolean> existCallback) {
        String script = "typeof window[" + JSONObject.quote(handlerName) + "] === 'function'";
        onMain(() -> evaluateJavascript(script, value -> existCallback.onValue("true".equals(value))));
    }

    private void onMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    /** What the page calls as window._dsbridge. */
    public class Bridge {
        /**
         * Calls methodName ("method", or "namespace.method") with argStr's "data"; with a
         * "_dscbstub" (the page's callback name) the asynchronous form, whose CompletionHandler
         * answers the page by evaluating "callback({"data":value}.data);", then
         * "delete window.callback" once complete. Answers {"code":0,"data":result}
         * ({"code":0} when asynchronous), or {"code":-1} when there is no such method.
         */
        @JavascriptInterface
        public String call(String methodName, String argStr) {
            int dot = methodName.lastIndexOf('.');
            Object object = objects.get(dot < 0 ? "" : methodName.substring(0, dot));
            String name = methodName.substring(dot + 1);
            try {
                JSONObject args = new JSONObject(argStr);
                String callback = args.optString("_dscbstub", null);
                Method method = callback == null ? object.getClass().getMethod(name, Object.class)
                        : object.getClass().getMethod(name, Object.class, CompletionHandler.class);
                if (!method.isAnnotationPresent(JavascriptInterface.class)) {
                    throw new NoSuchMethodException(name);
                }
                Object result = callback == null ? method.invoke(object, args.opt("data"))
                        : method.invoke(object, args.opt("data"), new Answer(callback));
                return new JSONObject().put("code", 0).put("data", callback == null ? result : null).toString();
            } catch (Exception e) { // no object under that namespace, no such method, or it failed
                return "{\"code\":-1}";
            }
        }
    }

    private class Answer implements CompletionHandler<Object> {
        private final String callback;

        Answer(String callback) {
            this.callback = callback;
        }

        public void complete(Object retValue) {
            answer(retValue, true);
        }

        public void complete() {
            answer(null, true);
        }

        public void setProgressData(Object value) {
            answer(value, false);
        }

        private void answer(Object value, boolean complete) {
            String script = callback + "(" + new JSONObject(Collections.singletonMap("data", value)) + ".data);"
                    + (complete ? "delete window." + callback : "");
            onMain(() -> evaluateJavascript(script, null));
        }
    }
}
