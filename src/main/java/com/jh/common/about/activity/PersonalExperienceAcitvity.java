package com.jh.common.about.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.jh.app.util.BaseActivityTask;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.exception.JHException;

import java.io.InputStream;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

/**
 * 用户体验改进计划页面，根据语言环境从assets目录加载计划说明
 */
public class PersonalExperienceAcitvity extends BaseCollectActivity {
    private TextView textView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {

    }

    public void initView(int viewId){
        textView=(TextView) findViewById(viewId);
        getContentFromAssects();
    }

    private void getContentFromAssects() {
        BaseActivityTask getBaseTask=new BaseActivityTask(this,"加载数据...") {
            private String strContent="";
            public void prepareTask(Void[] params) {
                super.prepareTask(params);
                PersonalExperienceAcitvity.this.getProgressDialog().setCanceledOnTouchOutside(false);
            }

            public void setCancle(boolean isFocucs){
                super.setCancle(false);
            }

            @Override
            public void doTask() throws JHException {
                String local_language = Locale.getDefault().getLanguage();
                String local_country = Locale.getDefault().getCountry();
                String filename;
                if ((local_language.equals("en") && local_country.equals("US"))
                        || (local_language.equals("zh") && local_country.equals("CN"))
                        || (local_language.equals("zh") && local_country.equals("TW"))) {
                    filename = local_language + "/" + local_country + "/userExperienceImprovePlan.txt";
                } else {
                    filename = "en/US/userExperienceImprovePlan.txt";
                }
                try {
                    InputStream inputStream = PersonalExperienceAcitvity.this.getResources().getAssets().open(filename);
                    int lenght = inputStream.available();
                    byte[] buffer = new byte[lenght];
                    inputStream.read(buffer);
                    inputStream.close();
                    strContent = EncodingUtils.getString(buffer, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void success() {
                super.success();
                textView.setText(strContent);
            }
        };
        excuteTask(getBaseTask);
    }
}
