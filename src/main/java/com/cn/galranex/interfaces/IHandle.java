/*
 * Declares a generic callback that answers a Flutter channel result from a map.
 */
package com.cn.galranex.interfaces;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public interface IHandle {
    <K, V> void handle(MethodChannel.Result result, Map<K, V> map);
}
