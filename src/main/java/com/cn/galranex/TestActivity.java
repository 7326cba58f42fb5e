/*
 * Screen that shows activity_test and, on each creation, sends an asynchronous GET to a fixed
 * public address through OkHttpUtil. When the request answers it shows a Success toast and logs
 * the body; failures are ignored.
 */
package com.cn.galranex;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cn.galranex.http.tools.okhttp.CallBackUtil;
import com.cn.galranex.http.tools.okhttp.OkHttpUtil;

import okhttp3.Call;

public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        OkHttpUtil.okHttpGet("https://www.baidu.com/", new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                Toast.makeText(TestActivity.this, "Success", Toast.LENGTH_SHORT).show();
                Log.d("kwwl",response);
            }
        });
    }
}
