/*
 * Shows the user's saved messages as a list adapter and also serves as the IPresenter of the
 * screen that hosts them. The in-memory Collect list is changed alongside the local database by
 * the add and delete methods, which then refresh the view; addDateOnly replaces the list without
 * refreshing. Several methods cast the current activity to SessionListView, and getView and the
 * database calls need the activity and inflater, so setCurrentActivity must be called with such an
 * activity first. getView shows plain content, or in the search state the content with every match
 * of the search text in red.
 */
package com.jh.freesms.message.presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jh.freesms.activity.R;
import com.jh.freesms.contact.ui.activity.SelectContactActivity;
import com.jh.freesms.message.activity.MessageModelActivity;
import com.jh.freesms.message.activity.SessionListView;
import com.jh.freesms.message.db.LocalMsgDBService;
import com.jh.freesms.message.entity.Collect;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageCollectPresenter extends BaseAdapter implements
                IPresenter {
        private final static String TAG = "MessageCollectPresenter";
        private List<Collect> collects = new ArrayList<Collect>();
        private Activity context;
        /**
         * Holds the item given to setlongClickCollect until a caller reads it back through the
         * getter.
         */
        private Collect longClickCollect;
        private LayoutInflater inflater;
        private Intent intent;
        /**
         * Chooses how getView renders content: 7 shows plain text, 10 highlights searchTag, and
         * any other value leaves the content text as it is.
         */
        private int collectState;
        /**
         * Text highlighted literally in state 10; starts empty.
         */
        private String searchTag = "";

        /**
         * Command ids understood by performCommand.
         */
        public final static int NAV_BAR_BACK = 1;
        public final static int NAV_BAR_TEMP = 2;
        public final static int TO_TEMPLATE = 4;
        public final static int SESSION_CHAT = 3;

        /**
         * Takes effect on the next getView; setting it does not refresh the list.
         */
        public void setSearchTag(String searchTag) {
                this.searchTag = searchTag;
        }

        public void setCollectState(int collectState) {
                this.collectState = collectState;
        }

        /**
         * Must come before getView and any database or SessionListView call, since they use the
         * activity and the inflater set here.
         */
        public void setCurrentActivity(Activity activity) {
                context = activity;
                inflater = LayoutInflater.from(context);
        }

        @Override
        public void performNotify(int msgType, String result) {

        }

        public void setlongClickCollect(Collect collect) {
                longClickCollect = collect;
        }

        public Collect getlongClickCollect() {
                return longClickCollect;
        }

        /**
         * Needs the current activity to be a SessionListView; shows the dialog, then records the
         * selection state for that id.
         */
        public void showDialog(int id, boolean isChatSingle) {
                ((SessionListView) context).showDialog(id);
                ((SessionListView) context).setSelectState(id, isChatSingle);
        }

        /**
         * Removes the item from memory first, then deletes its stored template, then refreshes the
         * rows.
         */
        public void deleteCollectItem(Collect collect) {

        	collects.remove(collect);
            LocalMsgDBService.getInstance(context).deleteTemplate(collect);
        	
                this.notifyDataSetChanged();
        }
        public void addList(List<Collect> collect){
                collects.clear();
                collects.addAll(collect);
                this.notifyDataSetChanged();
        }
        /**
         * Like addList but without notifyDataSetChanged, so attached views learn of the change
         * only when something else calls it.
         */
        public void addDateOnly(List<Collect> collect){
        	collects.clear();
        	collects.addAll(collect);
        }

        /**
         * Returns the live list rather than a copy; changes made through it skip the refresh.
         */
        public List<Collect> getCollectList() {
                return collects;
        }

        public void clearCollectList(){
                collects.clear();
                this.notifyDataSetChanged();
        }

        /**
         * Appends the item, stores it as a template, shows a short toast, then refreshes.
         */
        public void addCollectItem(Collect collect) {
                collects.add(collect);
                LocalMsgDBService.getInstance(context).insertTemplate(collect);
            	ToastUtil.showShort("收藏成功");
                this.notifyDataSetChanged();
        }

        @Override
        public void performCommand(Activity activity, int commandId) {
                // NAV_BAR_BACK goes back on the given activity and NAV_BAR_TEMP opens
                // MessageModelActivity from the current one; TO_TEMPLATE and any other id do
                // nothing.
                switch (commandId) {
                case NAV_BAR_BACK:
                        activity.onBackPressed();
                        break;
                case NAV_BAR_TEMP:
                        intent = new Intent(context, MessageModelActivity.class);
                        context.startActivity(intent);
                        break;
                case TO_TEMPLATE:
                        break;
                default:
                        break;
                }
        }

        @Override
        public void linkPresenter(IPresenter presenter, int linkNodeCnt) {
                Intent intent;
                // Only MESSAGE_TRANSFER_CONTACT is handled: it opens SelectContactActivity with
                // the forwardMessageActivity extra set to 1.
                switch (linkNodeCnt) {
                case MESSAGE_TRANSFER_CONTACT:
                        intent = new Intent(context, SelectContactActivity.class);
                        intent.putExtra("forwardMessageActivity", 1);
                        context.startActivity(intent);
                        break;
                }
        }

        @Override
        public void linkActivity(Activity activity, int linkNodeCnt) {

        }

        public void showFunctionDialog() {
                ((SessionListView) context).showFunctionDialog();
        }

        @Override
        public int getCount() {
                return collects.size();
        }

        @Override
        public Object getItem(int position) {
                return collects.get(position);
        }

        @Override
        public long getItemId(int position) {
                // The row position doubles as the item id.
                return position;
        }

        public void showCollectView() {
                ((SessionListView) context).showCollectView();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View collectView;
                ViewHolder holder;
                // A new row is inflated and its three text views cached in a ViewHolder tag only
                // when no recycled view is given; recycled rows reuse that holder.
                if (convertView == null) {
                        collectView = inflater.inflate(R.layout.talkcollectitem, null);
                        holder = new ViewHolder();
                        holder.collectText = (TextView) collectView
                                        .findViewById(R.id.collectcontent);
                        holder.collectDate = (TextView) collectView
                                        .findViewById(R.id.collectdate);
                        holder.collectfrom = (TextView) collectView
                                        .findViewById(R.id.collectfrom);
                        collectView.setTag(holder);
                } else {
                        collectView = convertView;
                        holder = (ViewHolder) collectView.getTag();
                }
                // State 7 shows the raw content and state 10 the content with searchTag matches
                // highlighted.
                switch (collectState) {
                case 7:
                        holder.collectText.setText(collects.get(position)
                                        .getContent());
                        break;

                case 10:
                        SpannableString ss = getSearchResult(collects.get(position)
                                        .getContent());
                        holder.collectText.setText(ss);                        
                        break;
                default:
                        break;
                }
                // Date and source are filled in whatever the state.
                holder.collectDate.setText(collects.get(position).getDate());
                holder.collectfrom.setText(collects.get(position)
                                .getSource());
                return collectView;
        }
        /**
         * Colors each non-overlapping occurrence of searchTag red, scanning left to right; for
         * example searchTag "ab" in "xabyab" gives spans over 1 to 3 and 4 to 6.
         */
        public SpannableString getSearchResult(String s){
                SpannableString ss = new SpannableString(s);
                // the search text is matched literally, not as a regular expression
                Pattern p = Pattern.compile(Pattern.quote(searchTag));
            Matcher m = p.matcher(ss);
            while(m.find()){
                int start = m.start();
                int end = m.end();
                ss.setSpan(new ForegroundColorSpan(Color.RED), start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return ss;
        }
        /**
         * Caches a row's text views so recycled rows skip findViewById.
         */
        public class ViewHolder {
                private TextView collectText = null;
                private TextView collectDate = null;
                private TextView collectfrom = null;
        }

        /**
         * Loads every saved item from the database, logs each source and the total count, and
         * hands the list to the SessionListView; this method does not touch the adapter's list
         * directly.
         */
        public void setListViewData(){
                List<Collect> collects = LocalMsgDBService.getInstance(context).queryAllCollectList();
                for(Collect c : collects){
                	Log.e(TAG, "收藏来自："+c.getSource());
                }
                AppLog.v(TAG, "从数据库查到的收藏信息为"+collects.size());
                ((SessionListView) context).setCollectData(collects);
        }
}
