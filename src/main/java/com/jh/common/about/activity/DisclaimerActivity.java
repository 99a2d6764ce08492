package com.jh.common.about.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.test.R;

/**
 * 免责声明页面
 */
public class DisclaimerActivity extends BaseCollectActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disclaimer_state);
        Button back = (Button) findViewById(R.id.disclaimer_back);
        back.setOnClickListener(this);
    }

    @Override
    public void init() {

    }

    public void onClick(View v) {
        if (v.getId() == R.id.disclaimer_back) {
            finish();
        }
    }
}
