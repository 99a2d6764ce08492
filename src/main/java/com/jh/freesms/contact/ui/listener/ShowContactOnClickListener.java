/*
 * Opens LookContactActivity for the contact whose ID string is stored in the clicked view's tag,
 * passing the ID as the intent extra "ContactId".
 */
package com.jh.freesms.contact.ui.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jh.freesms.contactmgn.ui.activity.LookContactActivity;

/**
 * 点击联系人时打开联系人详情页面
 */
public class ShowContactOnClickListener implements View.OnClickListener {
    /**
     * 当前的环境对象
     */
    private Context context;

    /**
     * @param context
     */
    public ShowContactOnClickListener(Context context){
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The tag must be a String or null; any other type makes the cast throw.
        String contactId = (String)v.getTag();
        startActivtyByContactId(contactId);
    }

    /**
     * 根据传入的联系人ID跳转到显示该联系人详细信息的页面
     *
     * @param contactId
     */
    private void startActivtyByContactId(String contactId){
        // The intent is started from the Context given to the constructor.
        Intent show = new Intent(context, LookContactActivity.class);
        show.putExtra("ContactId", contactId);
        context.startActivity(show);
    }
}
