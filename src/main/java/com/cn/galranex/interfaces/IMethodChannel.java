package com.cn.galranex.interfaces;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public interface IMethodChannel {
    default void onMethodCall(MethodCall methodCall, MethodChannel.Result result) throws Exception {
        result.notImplemented();
    }

    /** The form the Application calls; handlers that report back on their channel override it. */
    default void onMethodCall(MethodChannel channel, MethodCall methodCall, MethodChannel.Result result) throws Exception {
        onMethodCall(methodCall, result);
    }
}
