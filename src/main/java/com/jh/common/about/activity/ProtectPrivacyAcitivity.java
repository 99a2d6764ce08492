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
 * 隐私保护声明页面，根据语言环境从assets目录加载内容
 */
public class ProtectPrivacyAcitivity extends BaseCollectActivity {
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
                ProtectPrivacyAcitivity.this.getProgressDialog().setCanceledOnTouchOutside(false);
            }
            
            public void setCancle(boolean isFocucs){
                super.setCancle(false);
            }
            
            @Override
            public void doTask() throws JHException {
                final String USLANGUAGE="en";
                final String USLCOUNTRY="US";
                final String ZHCN="zh";
                final String ZHCOUNTRY="CN";
                final String ZHTWCOUNTRY="TW";
                String local_language = Locale.getDefault().getLanguage();
                String local_country = Locale.getDefault().getCountry();
                String filename; 
                if ((local_language.equals(USLANGUAGE) && local_country.equals(USLCOUNTRY))
                        || (local_language.equals(ZHCN) && local_country.equals(ZHCOUNTRY)) || 
                        (local_language.equals(ZHCN) && local_country.equals(ZHTWCOUNTRY))) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(Locale.getDefault().getLanguage());
                    builder.append("/");
                    builder.append(Locale.getDefault().getCountry());
                    builder.append("/protectPrivacyDeclare.txt");
                    filename = builder.toString();
                }else {
                    filename ="en/US/protectPrivacyDeclare.txt";
                }
                try {
                    InputStream inputStream= ProtectPrivacyAcitivity.this.getResources().getAssets().open(filename);
                    int lenght = inputStream.available();
                    byte[] buffer = new byte[lenght];
                    inputStream.read(buffer);
                     strContent = EncodingUtils.getString(buffer, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            };
            public void success() {
                ProtectPrivacyAcitivity.this.showLoading();
                super.success();
                ProtectPrivacyAcitivity.this.hideLoading();
                textView.setText(strContent);
            }

            
        };
        excuteTask(getBaseTask);
    }
}
