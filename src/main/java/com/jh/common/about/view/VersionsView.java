/*
 * Shows the app's icon and name in the about screen. setVersionContent fills them from the app's
 * own package info. setResourcesContent instead uses the drawable id and title held by CommonView,
 * falling back to the launcher icon and the common app name resource. The public click listener
 * calls shwoVersionDialg, which is empty here.
 */
package com.jh.common.about.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.test.R;

/**
 * 关于 version
 * 显示应用名称
 */
public class VersionsView extends CommonView {

    private TextView appname;
    private ImageView appicon;
    /**
     * Root returned by the inflate call in initView; with attachToRoot true it is this view
     * itself.
     */
    private View view;

    public VersionsView(Context context) {
        super(context);
        initView();
    }

    public VersionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VersionsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @Override
    public void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContexts());
        view = inflater.inflate(
                R.layout.common_about_layout_about_versions, this, true);
        appname = (TextView) view
                .findViewById(R.id.layout_about_textview_appname);
        appicon = (ImageView) view
                .findViewById(R.id.layout_about_imageview_appicon);
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            shwoVersionDialg();
        }
    };

    /**
     * The name shown is the label followed directly by versionName, e.g. "Demo" and "2.1" give
     * "Demo2.1". If the package lookup fails, both stay null and the text becomes "nullnull". The
     * icon is taken from the application info's icon resource.
     */
    public void setVersionContent(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pInfo = null;
        String appName = null;
        String versionName = null;// 版本号
        try {
            pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            appName = (String) pInfo.applicationInfo.loadLabel(context
                    .getPackageManager());
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appname.setText(appName + versionName);
        appicon.setImageResource(context.getApplicationInfo().icon);

    }

    public void setResourcesContent() {
        // A zero drawable id falls back to ic_launcher, and a null title falls back to the
        // common_app_name string.
        if (getDrawIds() != 0) {
            appicon.setImageResource(getDrawIds());
        } else {
            appicon.setImageDrawable(getContexts().getResources()
                    .getDrawable(R.drawable.ic_launcher));
        }
        if (getTitles() != null) {
            appname.setText(getTitles());
        } else {
            appname.setText(getContexts().getResources().getString(
                    R.string.common_app_name));
        }
    }

    public void setBackGroupColor(int backgroupColor) {
        // view is null only before initView runs; each constructor calls initView.
        if (view != null) {
            view.setBackgroundColor(backgroupColor);
        }
    }


    /**
     * Called by the click listener, but has no body here.
     */
    public void shwoVersionDialg() {
    }

    public void setTextSize(float textsize) {
        appname.setTextSize(textsize);
    }

    public void setTextColor(int selectColor) {
        appname.setTextColor(selectColor);
    }

}
