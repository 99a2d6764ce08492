/*
 * Builds and shows the share dialog, using one shared instance. The two shorter setShareContent
 * overloads read the share URL from the shareUrl entry of the shareAppId.xml asset and pass it to
 * the five-argument version. That version wraps a new ShareView in a new Dialog, fills it with the
 * caller's text plus a caption made from the app's label and version name, and shows it.
 * setShareImage does the same with no message text and without the support check. The inner
 * adapter binds resolved share targets to list items, and its click handler sends an explicit
 * ACTION_SEND intent to the chosen target.
 */
package com.jh.common.about.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.share.ShareView;
import com.jh.common.test.R;
import com.jh.common.utils.DialogUitls;

import java.util.List;

public class ShareToOthers {
    /**
     * Added as the EXTRA_STREAM of the send intent for every target except the two special-cased
     * ones in the adapter's click handler.
     */
    private Uri uri;
    private List<ResolveInfo> infos;
    private ShareAppAdapter adapter;
    /**
     * Wildcard text MIME type set on every send intent the adapter builds.
     */
    private static final String INTENT_TYPE = "text/*";

    /**
     * Created eagerly when the class loads; with the private constructor below, getInstance always
     * returns this single object.
     */
    private static ShareToOthers other = new ShareToOthers();

    private ShareToOthers() {
    }

    public static ShareToOthers getInstance() {
        return other;
    }

    /**
     * When the asset has no shareUrl, or it is empty, the call returns silently: no dialog and no
     * toast. The image URL passed on is null.
     */
    public void setShareContent(Context context, String message, String title) {

        String url = AppSystem.getInstance().readXMLFromAssets("shareAppId.xml",
                "shareUrl");
        if (!TextUtils.isEmpty(url)) {
            setShareContent(context, url, message, title, null);
        }

    }

    /**
     * Same as the overload above, but forwards the caller's image URL.
     */
    public void setShareContent(Context context, String message, String title,
                                String imageUrl) {
        String url = AppSystem.getInstance().readXMLFromAssets("shareAppId.xml",
                "shareUrl");
        if (!TextUtils.isEmpty(url)) {
            setShareContent(context, url, message, title, imageUrl);
        }
    }

    /**
     * 设置分享内容项
     *
     * @param content 分享的消息内容
     */
    public void setShareContent(Context context, String url, String content,
                                String title, String imageUrl) {
        // A new dialog and view are built on every call; the dialog is final so the cancel
        // callback below can dismiss it.
        final Dialog dialog = new Dialog(context, R.style.dialog);
        final ShareView shareView = new ShareView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        shareView.setLayoutParams(params);
        // The view's cancel button is the usual way to close the dialog, since outside taps are
        // turned off below.
        shareView.setCancleButton(new ShareView.cancleButton() {

            @Override
            public void click() {
                dialog.dismiss();
            }
        });
        // When ShareView reports no share support, a toast is shown instead and no dialog is
        // built.
        if (shareView.checkSupportShare()) {

            {
                // Builds the caption from the app's own package info. For label "Demo" and
                // versionName "2.1" the two strings are "Demo2.1版推广" and "消息来自：Demo2.1版". A null
                // versionName is joined as the text "null".
                PackageManager pm = context.getPackageManager();
                PackageInfo pInfo = null;
                String appName = null;
                String versionName = null;// 版本号
                try {
                    pInfo = pm.getPackageInfo(context.getPackageName(), 0);
                    appName = (String) pInfo.applicationInfo
                            .loadLabel(context.getPackageManager());
                    versionName = pInfo.versionName;
                    shareView.setShareContent(url, title, content, imageUrl, appName
                            + versionName + "版推广", "消息来自：" + appName + versionName + "版");
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // Taps outside the dialog do not close it; only the cancel callback or other dialog
            // code does.
            dialog.setCanceledOnTouchOutside(false);
            // DialogUitls applies its dialog attributes before the share view becomes the content.
            DialogUitls.getInstance().setDialogAttr(context, dialog);
            dialog.setContentView(shareView);
            // The dialog is shown only for an Activity context that is not finishing. With any
            // other Context, such as the application context, nothing is shown and no error is
            // raised.
            if (!dialog.isShowing() && context instanceof Activity
                    && !((Activity) context).isFinishing()) {
                dialog.show();
            }
        } else {
            Toast.makeText(context,
                    "您手机上没有安装支持分享的软件", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Like the five-argument setShareContent, but the message content passed to ShareView is null.
     * It does not check checkSupportShare and does not check the context type before showing.
     */
    public void setShareImage(Context context, String imageUrl, String title,
                              String url) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        final ShareView shareView = new ShareView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        shareView.setLayoutParams(params);
        shareView.setCancleButton(new ShareView.cancleButton() {

            @Override
            public void click() {
                dialog.dismiss();
            }
        });

        {
            PackageManager pm = context.getPackageManager();
            PackageInfo pInfo = null;
            String appName = null;
            String versionName = null;// 版本号
            try {
                pInfo = pm.getPackageInfo(context.getPackageName(), 0);
                appName = (String) pInfo.applicationInfo
                        .loadLabel(context.getPackageManager());
                versionName = pInfo.versionName;
                shareView.setShareContent(url, title, null, imageUrl, appName
                        + versionName + "版推广", "消息来自：" + appName + versionName + "版");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        dialog.setCanceledOnTouchOutside(false);
        DialogUitls.getInstance().setDialogAttr(context, dialog);
        dialog.setContentView(shareView);
        // Unlike setShareContent, the context is not checked for a live Activity before show is
        // called.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 分享程序的适配器
     */
    private class ShareAppAdapter extends BaseAdapter {

        /**
         * Resolved share targets to list; getCount and getItem read it directly, so a null list
         * throws on the first call.
         */
        private List<ResolveInfo> shareApps;
        /**
         * Holder of whichever row getView bound most recently; it is replaced on every call.
         */
        private ViewHolder mHolder;
        private Context mContext;

        public ShareAppAdapter(Context context, List<ResolveInfo> apps) {
            mContext = context;
            shareApps = apps;
        }

        @Override
        public int getCount() {
            return shareApps.size();
        }

        @Override
        public Object getItem(int arg0) {
            return shareApps.get(arg0);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position in the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A new row is inflated and its holder stored as the plain tag; a recycled row reuses
            // the holder read back from that tag.
            if (view == null) {
                LayoutInflater inflate = LayoutInflater.from(mContext);
                view = inflate.inflate(R.layout.share_list_item, null);
                mHolder = new ViewHolder();
                mHolder.btnShare = (Button) view
                        .findViewById(R.id.btn_share_grid);
                mHolder.textName = (TextView) view
                        .findViewById(R.id.text_share_name);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }
            // Rows are bound only when the list has entries.
            if (shareApps.size() != 0) {
                ResolveInfo info = shareApps.get(position);
                // Stores the ResolveInfo under the layout id as a keyed tag, kept apart from the
                // holder tag, so the click handler can read it back from the view.
                view.setTag(R.layout.share_list_item, info);
                // The target app's icon is used as the button background and its label as the row
                // text.
                mHolder.btnShare.setBackgroundDrawable(info.activityInfo
                        .loadIcon(mContext.getPackageManager()));
                mHolder.textName.setText(info
                        .loadLabel(mContext.getPackageManager()));
            }

            return view;
        }

        /**
         * Reads the ResolveInfo back from the clicked view's keyed tag and sends an explicit
         * ACTION_SEND to that exact activity. A view without that tag gives a null info and
         * throws.
         */
        private android.view.View.OnClickListener clicker = new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ResolveInfo info = (ResolveInfo) v
                        .getTag(R.layout.share_list_item);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setComponent(new ComponentName(
                        info.activityInfo.packageName, info.activityInfo.name));
                // For the named activity class or the named resolve package, no stream extra is
                // added. Every other target also gets uri as EXTRA_STREAM. Both branches use the
                // same text type.
                if ("com.tencent.mm.ui.tools.ShareImgUI"
                        .equalsIgnoreCase(info.activityInfo.name)
                        || "com.android.mms"
                        .equalsIgnoreCase(info.resolvePackageName)) {
                    intent.setType(INTENT_TYPE);
                } else {
                    intent.setType(INTENT_TYPE);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                }
                // Subject and text are fixed strings, not the dialog's share content.
                intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                intent.putExtra(Intent.EXTRA_TEXT, "内容");

                // NEW_TASK lets startActivity succeed when the view's context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);
            }
        };

        /**
         * Caches the button and label found in one inflated row, so recycled rows skip
         * findViewById.
         */
        class ViewHolder {
            private Button btnShare;
            private TextView textName;
        }
    }

}
