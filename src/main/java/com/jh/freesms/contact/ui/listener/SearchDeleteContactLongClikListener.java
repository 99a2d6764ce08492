/*
 * Refreshes the search result list after a contact is deleted by long press, then lets
 * ContactLongClickListener do its own handling.
 */
package com.jh.freesms.contact.ui.listener;

import android.content.Context;
import android.text.TextUtils;

import com.jh.freesms.contact.ui.adapter.SearchContactBaseAdapter;

/**
 * 搜索结果中长按删除联系人后刷新搜索列表
 */
public class SearchDeleteContactLongClikListener extends ContactLongClickListener{
    private SearchContactBaseAdapter adapter;
    public SearchDeleteContactLongClikListener(Context context,SearchContactBaseAdapter adapter,DeleteFlushListener deleteListener) {
        super(context,deleteListener);
        this.adapter = adapter;
    }

    @Override
    protected void notifyDataChange(String contactId){
        // A non-empty ID refreshes only that contact through notifyDataSetChangedForLocal; a null
        // or empty ID makes the whole adapter refresh.
        if(!TextUtils.isEmpty(contactId)){
            adapter.notifyDataSetChangedForLocal(contactId);
        }else{
            adapter.notifyDataSetChanged();
        }
        super.notifyDataChange(contactId);
    }
}
