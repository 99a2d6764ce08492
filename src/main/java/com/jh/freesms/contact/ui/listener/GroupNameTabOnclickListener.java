/*
 * Handles taps on group header tabs of an expandable contact list, where each header view's tag
 * holds its group position. Any group but the last opens or closes at once through the inherited
 * setGroupExp. The last group holds contacts without a group, stored under the key "un" in
 * ContactBook's group map, and may first need its contacts loaded or reloaded by a MyAsyncTask.
 * Both loader tasks show the progress bar and call setCheckVisivite(true, mView) before loading.
 * After loading they refresh the adapter, hide the progress bar, reset setCheckVisivite and toggle
 * the group, so the group opens with fresh data.
 */
package com.jh.freesms.contact.ui.listener;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.ui.adapter.GroupListBaseAdapter;
import com.jh.freesms.contact.utils.MyAsyncTask;

import java.util.List;

/**
 * 展开二级列表的按钮的事件监听器
 */
public class GroupNameTabOnclickListener extends GroupOnClickListener {
    /**
     * Shared ContactBook singleton that holds the group lists, the group map and the counts used
     * to decide whether loading is needed.
     */
    private ContactBook contactBook;
    private GroupListBaseAdapter groupListBaseAdapter;
    /**
     * Looked up only once, from the first view tapped for the last group, and reused on every
     * later tap.
     */
    private ProgressBar progressBar;
    /**
     * View last tapped for the last group; both loader tasks pass it to setCheckVisivite before
     * and after loading.
     */
    private View mView;

    public GroupNameTabOnclickListener(ExpandableListView listActivity, GroupListBaseAdapter groupListBaseAdapter) {
        super(listActivity);
        this.groupListBaseAdapter = groupListBaseAdapter;
        contactBook = ContactBook.getInstance();
    }

    @Override
    public void onClick(View v) {
        // The tag must be an Integer group position, or the cast throws; the value is kept in the
        // inherited field that setGroupExp reads.
        groupPosition = (Integer) v.getTag();
        loadNotKownGroupData(v);
    }

    /**
     * 点击最后一组（未分组）时异步加载未分组联系人的数据，其他组直接展开或折叠
     *
     * @param v
     */
    private void loadNotKownGroupData(View v) {
        // Only the last index takes the loading path; with 5 groups in getGroupLists, only
        // position 4 does.
        if (groupPosition == contactBook.getGroupLists().size() - 1) {
            mView = v;
            if (progressBar == null) {
                progressBar = (ProgressBar) v.findViewById(R.id.group_progressbar);
            }
            List<ContactShowEntity> notgroupContacts = contactBook.getGroupMaps().get("un");
            // A null list means the ungrouped contacts have never been loaded, so a first load
            // runs.
            if (notgroupContacts == null) {
                loadNotGroupContactInfos(v.getContext());
            } else if (notgroupContacts.size() != contactBook.getNotHaveGroupContactsCount()) {//未分组数据数量不相等时进行重新加载
                // Takes a different ContactBook call from the first load,
                // getNotGroupContactManagerByGroupId, to reload the list.
                startLoadNotGroupInfo(v.getContext());
            } else {
                // Data is current, so no task runs; the bar is hidden and the group toggles right
                // away.
                progressBar.setVisibility(View.GONE);
                setGroupExp();
            }
        } else {
            setGroupExp();
        }
    }

    /**
     * First-time load of ungrouped contacts; this task, not the click handler, toggles the group
     * once loading ends.
     */
    public void loadNotGroupContactInfos(final Context context) {
        MyAsyncTask<Void, Void, Void> asyncTask = new MyAsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // The result goes into ContactBook itself, so the task returns null and
                // onPostExecute only has to refresh views.
                contactBook.getNotGroupContactsByGroupId(context);
                return null;
            }

            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
                groupListBaseAdapter.setCheckVisivite(true, mView);
            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Refresh the adapter before toggling, so expansion shows the loaded children.
                groupListBaseAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                groupListBaseAdapter.setCheckVisivite(false, mView);
                setGroupExp();
            }

        };
        asyncTask.execute();
    }

    /**
     * Reload used when the stored ungrouped list size differs from getNotHaveGroupContactsCount;
     * its UI steps match loadNotGroupContactInfos.
     */
    public void startLoadNotGroupInfo(final Context context) {
        MyAsyncTask<Void, Void, Void> asyncTask = new MyAsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                contactBook.getNotGroupContactManagerByGroupId(context);
                return null;
            }

            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
                groupListBaseAdapter.setCheckVisivite(true, mView);
            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                groupListBaseAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                groupListBaseAdapter.setCheckVisivite(false, mView);
                // As with the first load, the group toggles only after the data and adapter are
                // updated.
                setGroupExp();
            }

        };
        asyncTask.execute();
    }


}
