package com.cn.galranex.interfaces;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public interface IMethodChannel {
    void onMethodCall(MethodCall methodCall, MethodChannel.Result result) throws Exception;
}
