package com.cn.galranex;

import android.app.Activity;

/**
 * The page that PageRouter opens for sample://flutterFragmentPage.
 */
public class FlutterFragmentPageActivity extends Activity {
}
