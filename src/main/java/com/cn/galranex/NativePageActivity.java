package com.cn.galranex;

import android.app.Activity;

/**
 * The native sample page that PageRouter opens for sample://nativePage.
 */
public class NativePageActivity extends Activity {
}
