/*
 * Installs an APK with the shell pm install command when Flutter asks. handle takes the path from
 * the call arguments and replies with the outcome. installAppSilent checks that the file exists,
 * quotes the path, and runs the command through ShellUtils with a flag taken from isSystemApp. It
 * then reads success from the command output. isSystemApp looks up the package flags through the
 * current activity's PackageManager.
 */
package com.cn.galranex.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.cn.galranex.interfaces.IHandle;
import com.cn.galranex.utils.ActivityManagerUtil;
import com.cn.galranex.utils.FileUtils;
import com.cn.galranex.utils.LogUtil;
import com.cn.galranex.utils.ShellUtils;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.Map;

/**
 * Channel handler that installs the APK found at the "path" argument and answers whether the
 * install succeeded.
 */
public class AppUtils extends Api implements IHandle {
    @Override
    public <K, V> void handle(MethodChannel.Result result, Map<K, V> args) {
        String path = (String) args.get("path");
        LogUtil.printALogI("AppUtils", "获取flutter传过来的apk 路径为："+path);
        LogUtil.printALogI("AppUtils", "调用原生进行安装apk");
        // The reply to Flutter is a plain boolean, sent only after the shell command has returned.
        result.success(installAppSilent(path));
    }

    public static boolean installAppSilent(String filePath) {
        File file = FileUtils.getFileByPath(filePath);
        if (!FileUtils.isFileExists(file))
            return false;
        // quote the path so it is passed to the shell as a single argument
        String command = "LD_LIBRARY_PATH=/vendor/lib:/system/lib pm install "
                + "'" + filePath.replace("'", "'\\''") + "'";
        // With the quoting above, a path a'b.apk is sent as 'a'\''b.apk': each quote closes the
        // string, adds an escaped quote and reopens it. The second flag is true exactly when this
        // app is not a system app.
        ShellUtils.CommandResult commandResult = ShellUtils.execCmd(command,
                !isSystemApp(), true);
        // Success means the output contains success in any letter case; no output, or any other
        // text, gives false.
        return commandResult.successMsg != null
                && commandResult.successMsg.toLowerCase().contains("success");
    }

    /**
     * Needs a current activity, whose package name is this app's own.
     */
    public static boolean isSystemApp() {
        Context context = ActivityManagerUtil.getCurrentActivity();
        return isSystemApp(context.getPackageName());
    }


    /**
     * Blank or null names and packages that are not installed give false; otherwise the result is
     * whether FLAG_SYSTEM is set in the application flags.
     */
    public static boolean isSystemApp(final String packageName) {
        if (isSpace(packageName))
            return false;
        try {
            Context context = ActivityManagerUtil.getCurrentActivity();
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            return ai != null && (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True for null, for the empty string and for text made only of characters that
     * Character.isWhitespace accepts.
     */
    private static boolean isSpace(final String s) {
        if (s == null)
            return true;
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
