/*
 * Stand-in for FlutterBoost's BoostFlutterActivity, which no registry serves: the container of
 * one Flutter page. The Flutter renderer is not rebuilt; the page shows its route and params in a
 * plain view. withNewEngine()...build(context) gives the Intent that opens it.
 */
package com.idlefish.flutterboost.containers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BoostFlutterActivity extends Activity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_PARAMS = "params";

    public enum BackgroundMode {opaque, transparent}

    public static NewEngineIntentBuilder withNewEngine() {
        return new NewEngineIntentBuilder();
    }

    public static class NewEngineIntentBuilder {
        private String url = "";
        private Map params;
        private BackgroundMode backgroundMode = BackgroundMode.opaque;

        public NewEngineIntentBuilder url(String url) {
            this.url = url;
            return this;
        }

        public NewEngineIntentBuilder params(Map params) {
            this.params = params;
            return this;
        }

        public NewEngineIntentBuilder backgroundMode(BackgroundMode backgroundMode) {
            this.backgroundMode = backgroundMode;
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, BoostFlutterActivity.class)
                    .putExtra(EXTRA_URL, url)
                    .putExtra("background_mode", backgroundMode.name());
            if (params != null) {
                intent.putExtra(EXTRA_PARAMS, (Serializable) new HashMap<>(params));
            }
            return intent;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getClass() == BoostFlutterActivity.class) {
            TextView page = new TextView(this);
            page.setText(getIntent().getStringExtra(EXTRA_URL) + " " + getIntent().getSerializableExtra(EXTRA_PARAMS));
            setContentView(page);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
