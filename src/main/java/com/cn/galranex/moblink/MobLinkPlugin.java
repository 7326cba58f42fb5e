/*
 * Bridges MobLink to a Flutter method channel: getMobId asks the SDK for an ID for a path and
 * parameter map and replies asynchronously, while restoreScene hands back the last scene the SDK
 * restored. Scene data arrives through either onReturnSceneData or the nested SceneListener, and
 * both write the shared static map. restoreScene reads that map and clears it, so each scene is
 * returned only to the first restoreScene call after it arrives.
 */
package com.cn.galranex.moblink;

import android.app.Activity;
import android.util.Log;

import com.cn.galranex.interfaces.IMethodChannel;
import com.cn.galranex.utils.LogUtil;
import com.mob.moblink.ActionListener;
import com.mob.moblink.MobLink;
import com.mob.moblink.RestoreSceneListener;
import com.mob.moblink.Scene;
import com.mob.moblink.SceneRestorable;
import com.mob.tools.utils.Hashon;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class MobLinkPlugin implements IMethodChannel, SceneRestorable {
    private static MethodChannel.Result mResult;
    /**
     * Pending restored scene as "path" and "params"; static so the listener, the plugin instance
     * and restoreScene all see one value, and null when nothing is waiting.
     */
    private static HashMap<String, Object> onReturnSceneDataMap;
    private static final String TAG = MobLinkPlugin.class.getSimpleName() + ">>>";

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        LogUtil.printALogI(TAG, "call method-->" + call.method);
        // Arguments are logged only when present, since calling toString on null would throw.
        if (call.arguments != null) {
            LogUtil.printALogI(TAG, "call params-->" + call.arguments.toString());
        }
        mResult = result;
        switch (call.method) {
            case "getMobId":
                getMobId(call, result);
                break;
            case "restoreScene":
                restoreScene(result);
                break;
        }
    }

    private void getMobId(MethodCall call, final MethodChannel.Result result) {
        // Arguments must be a map; a missing "path" becomes the text "null" through
        // String.valueOf, and "params" is passed through as given, possibly null.
        HashMap<String, Object> map = call.arguments();
        HashMap<String, Object> sceneParams = (HashMap) map.get("params");
        String path = String.valueOf(map.get("path"));
        Scene scene = new Scene();
        scene.path = path;
        scene.params = sceneParams;
        MobLink.getMobID(scene, new ActionListener<String>() {
            @Override
            public void onError(Throwable t) {
                // The throwable's message is used as the error code of the reply.
                result.error(t.getMessage(), null, null);
            }

            @Override
            public void onResult(String data) {
                // The reply always pairs the ID with an empty domain.
                HashMap<String, String> mobIdResult = new HashMap<>();
                mobIdResult.put("mobid", data);
                mobIdResult.put("domain", "");
                result.success(mobIdResult);
            }
        });
    }

    private static void restoreScene(MethodChannel.Result result) {
        // Clearing after delivery means a second call with no new scene replies null instead of
        // repeating the old one.
        if (result != null && onReturnSceneDataMap != null) {
            result.success(onReturnSceneDataMap);
            onReturnSceneDataMap = null;
        } else if (result != null) {
            result.success(null);
        }
    }

    @Override
    public void onReturnSceneData(Scene scene) {
        Log.e(TAG, " onReturnSceneData==" + new Hashon().fromObject(scene));
        onReturnSceneDataMap = new HashMap<>();
        onReturnSceneDataMap.put("path", scene.getPath());
        onReturnSceneDataMap.put("params", scene.getParams());
    }

    public static class SceneListener implements RestoreSceneListener {
        @Override
        public Class<? extends Activity> willRestoreScene(Scene scene) {
            // Replaces any earlier undelivered scene, so only the latest one reaches restoreScene.
            MobLinkPlugin.onReturnSceneDataMap = new HashMap<>();
            MobLinkPlugin.onReturnSceneDataMap.put("path", scene.getPath());
            MobLinkPlugin.onReturnSceneDataMap.put("params", scene.getParams());
            Log.e(MobLinkPlugin.TAG, " willRestoreScene[onReturnSceneDataMap]==" + new Hashon().fromObject(MobLinkPlugin.onReturnSceneDataMap));
            return null;
        }

        @Override
        public void notFoundScene(Scene scene) {
            LogUtil.printALogI(MobLinkPlugin.TAG, " notFoundScene==" + new Hashon().fromObject(scene));
        }

        @Override
        public void completeRestore(Scene scene) {
            LogUtil.printALogI(MobLinkPlugin.TAG, " completeRestore==" + new Hashon().fromObject(scene));
        }
    }
}
