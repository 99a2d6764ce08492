/*
 * Builds an abstract single-choice picker from stacked popup windows over the activity's decor
 * view. The constructor immediately shows a full-screen background window, and show() lays the
 * list window on top of it. Tapping a row only records selectedPosition and redraws the rows;
 * confirm passes the matching dataList entry to doSure and closes the windows. The custom-entry
 * button opens PopAutoDefinedView, and closing that window calls show() again. The windows
 * coordinate through three shared fields: selectedPosition, the dissmissBackgroundPopWindow flag
 * and autoDefinedPopWindow. Subclasses supply the titles, the row texts, the saving of custom
 * values and the result handling.
 */
package com.jh.freesms.contactmgn.ui.editcontact;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseToast;
import com.jh.common.app.util.CommonUtils;
import com.jh.freesms.activity.R;

import java.util.ArrayList;
import java.util.List;

public abstract class PopSingleSelectView {
    private BaseActivity activity;

    private PopupWindow selectSignPopWindow;
    private BaseAdapter adapter;

    private List<String> dataList;

    private ListView signListView;

    /**
     * -1 means nothing is chosen yet. While it is -1, the adapter takes the first bound row whose
     * text equals selectedValue.
     */
    private int selectedPosition = -1;

    /**
     * The list grows to at most this many rows before setListHeight caps its height.
     */
    private static final int DISPLAY_LIST_ITEM_NUM = 3;

    private PopupWindow autoDefinedPopWindow;

    /**
     * Read by the list window's dismiss listener, which closes the background only while this flag
     * is true.
     */
    private boolean dissmissBackgroundPopWindow;

    private PopupWindow backgroundPopWindow;

    private String selectedValue;

    /**
     * Shows the background window straight away; the caller still has to call show() to get the
     * list.
     */
    public PopSingleSelectView(List<String> dataList,BaseActivity activity) {
        this.activity = activity;
        this.dataList = dataList;
        View backgroundView = LayoutInflater.from(activity).inflate(R.layout.pop_single_select_view_background, null);
        backgroundPopWindow = new PopupWindow(backgroundView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        backgroundPopWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        backgroundPopWindow.setOutsideTouchable(false);
        backgroundPopWindow.setFocusable(true);
        backgroundPopWindow.setTouchable(true);
        backgroundPopWindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundPopWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Each call inflates and shows a fresh list window, replacing any earlier one.
     */
    public void show(){

        // The old window is dismissed with the flag false, so its listener leaves the background
        // up while the window is replaced.
        if (selectSignPopWindow != null) {
            dissmissBackgroundPopWindow = false;
            selectSignPopWindow.dismiss();
            selectSignPopWindow = null;
        }

        // Re-armed so that closing the new window also closes the background, unless the
        // custom-entry window is showing.
        dissmissBackgroundPopWindow = true;

        View popWindowView = LayoutInflater.from(activity).inflate(R.layout.pop_single_select_view, null);
        selectSignPopWindow = new PopupWindow(popWindowView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        selectSignPopWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        selectSignPopWindow.setOutsideTouchable(false);
        selectSignPopWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {

                // keep the background while the custom-entry window is showing
                if (dissmissBackgroundPopWindow && (autoDefinedPopWindow == null || !autoDefinedPopWindow.isShowing())) {
                    backgroundPopWindow.dismiss();
                }
            }
        });
        selectSignPopWindow.setFocusable(true);
        selectSignPopWindow.setTouchable(true);
        selectSignPopWindow.setBackgroundDrawable(new BitmapDrawable());
        selectSignPopWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);

        TextView  titleTextView = (TextView) popWindowView.findViewById(R.id.pop_single_Select_view_title);

        titleTextView.setText(getTitle());

        // The adapter must be assigned before setListHeight, which reads the adapter field rather
        // than the list's adapter.
        adapter = getAdapter();

        signListView = (ListView) popWindowView.findViewById(R.id.sign_list);
        setListHeight();
        signListView.setAdapter(adapter);
        View autDefined = (View) popWindowView.findViewById(R.id.pop_single_Select_view_autodefined);
        autDefined.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The custom window is shown before the list is dismissed, so
                // autoDefinedPopWindow.isShowing() is true when the list's listener runs and the
                // background stays.
                PopAutoDefinedView autoDefinedView = new PopAutoDefinedView();
                autoDefinedView.show();
                selectSignPopWindow.dismiss();
            }
        });

        signListView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Nothing is committed here; the checked box only moves on the redraw.
                selectedPosition = position;
                adapter.notifyDataSetChanged();
            }
        });

        Button ok = (Button) popWindowView.findViewById(R.id.auto_set_sign_confirm);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selection, a toast is shown and both windows stay open.
                if (selectedPosition == -1) {
                    BaseToast.getInstance(activity, "请选择选项").show();
                }
                else {

                    // Passes the raw dataList string, not the text from getShowText.
                    doSure(dataList.get(selectedPosition));
                    selectSignPopWindow.dismiss();
                    backgroundPopWindow.dismiss();
                }
            }

        });

        Button cancel = (Button) popWindowView.findViewById(R.id.auto_set_sign_cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doCancel();
                selectSignPopWindow.dismiss();
                backgroundPopWindow.dismiss();
            }
        });

        // Scrolls the new list to the remembered row.
        signListView.setSelection(selectedPosition);

    }

    /**
     * Replaces the list that getCount, getItem and confirm read; the rows refresh on the next
     * notify or show().
     */
    public void setDataList(List<String> dataList){
        this.dataList = dataList;
    }

    /**
     * Consulted by the adapter only while selectedPosition is still -1.
     */
    public void setSelectedValue(String selectedValue){
        this.selectedValue = selectedValue;
    }

    /**
     * Measures each row unconstrained and adds the divider height. If the sum exceeds three times
     * the last row's height, the height is capped at three rows. For example, five 40px rows with
     * 1px dividers give 205 > 123, so the height becomes 123; two rows give 82 and keep their
     * layout height. An empty adapter gives 0 > 0, so nothing changes.
     */
    private ListView setListHeight() {
        double totalHeight = 0;
        int list_child_item_height = 0;
        int len = adapter.getCount();

        for (int i = 0; i < len; i++) {
            View listItem = adapter.getView(i, null, signListView);
            listItem.measure(0, 0);
            list_child_item_height = listItem.getMeasuredHeight() + signListView.getDividerHeight();
            totalHeight = totalHeight + list_child_item_height;
        }

        if (totalHeight > list_child_item_height * DISPLAY_LIST_ITEM_NUM) {
            LayoutParams params = signListView.getLayoutParams();
            params.height = list_child_item_height * DISPLAY_LIST_ITEM_NUM;
            signListView.setLayoutParams(params);
        }

        return signListView;
    }

    /**
     * Overridable; the default rows show getShowText with a check box.
     */
    protected BaseAdapter getAdapter(){

        return new ListViewAdapter();
    }

    protected abstract  void doSure(String data);

    protected void doCancel(){

    }

    protected abstract String getAutoDefinedPopTitle();

    protected abstract String getAutoDefinedText();

    protected abstract String getShowText(int position);

    /**
     * Returning true closes every window and reports the value through doSure; false leaves the
     * custom window open.
     */
    protected abstract boolean saveAutoDefinedData(String newDate);

    protected abstract String getTitle();


    /**
     * Input window for a value not in the list; it stores its window in the outer
     * autoDefinedPopWindow field.
     */
    private class PopAutoDefinedView {

        private View view;

        private void show() {

            view = LayoutInflater.from(activity).inflate(R.layout.pop_autodefined_view, null);

            autoDefinedPopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            autoDefinedPopWindow.setOutsideTouchable(false);
            autoDefinedPopWindow.setFocusable(true);
            // Any dismissal of this window rebuilds the list window through show().
            autoDefinedPopWindow.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss() {

                    PopSingleSelectView.this.show();

                }
            });
            autoDefinedPopWindow.setTouchable(true);
            autoDefinedPopWindow.setBackgroundDrawable(new BitmapDrawable());
            autoDefinedPopWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);

            TextView title = (TextView) view.findViewById(R.id.pop_autodefined_title);
            title.setText(getAutoDefinedPopTitle());

            TextView text = (TextView) view.findViewById(R.id.pop_autodefined_text);
            text.setText(getAutoDefinedText());

            final EditText editText = (EditText) view.findViewById(R.id.pop_autodefined_edittext);

            Button ok = (Button) view.findViewById(R.id.pop_autodefined_edittext_sure);
            ok.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String newData = editText.getText().toString().trim();
                    // A blank or whitespace-only entry shows a toast and keeps the window open.
                    if (TextUtils.isEmpty(newData)) {
                        BaseToast.getInstance(activity, "请填写数据").show();
                        return;
                    }

                    if (saveAutoDefinedData(newData)) {
                        CommonUtils.hideSoftInputFromWindow(editText);
                        adapter.notifyDataSetChanged();
                        // This dismissal runs the listener above, so show() rebuilds a list window
                        // first. The next line closes that new window, and with the flag true its
                        // listener, together with the explicit call, closes the background.
                        autoDefinedPopWindow.dismiss();
                        selectSignPopWindow.dismiss();
                        backgroundPopWindow.dismiss();
                        setListHeight();
                        doSure(newData);
                    }
                }
            });
            Button cancel = (Button) view.findViewById(R.id.pop_autodefined_edittext_cancel);
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.hideSoftInputFromWindow(editText);
                    adapter.notifyDataSetChanged();
                    // The dismiss listener has already called show() at this point. The explicit
                    // show() then replaces that window while the flag is false, so the background
                    // stays under the final list.
                    autoDefinedPopWindow.dismiss();
                    PopSingleSelectView.this.show();
                }
            });
        }

    }

    /**
     * Each row shows getShowText(position) and a check box that reflects the current selection.
     */
    protected class ListViewAdapter extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View viewv = null;
            if (convertView == null) {
                viewv = View.inflate(activity, R.layout.auto_set_sign_list_popup, null);
            } else {
                viewv = convertView;
            }
            TextView textview = (TextView) viewv.findViewById(R.id.auto_sign_set_left);
            String leftText = getShowText(position);
            textview.setText(leftText);
            CheckBox right = (CheckBox) viewv.findViewById(R.id.auto_sign_set_right);

            // Once a selection exists, only that row is checked; recycled rows are always reset.
            if(selectedPosition != -1){
                if (selectedPosition == position) {
                    right.setChecked(true);
                }
                else {
                    right.setChecked(false);
                }

            }else {
                // Rows are also bound by setListHeight while it measures them, so this match can
                // fix selectedPosition before the list is ever drawn.
                if(leftText.equals(selectedValue)){
                    selectedPosition = position;
                    right.setChecked(true);
                }else {
                    right.setChecked(false);
                }

            }

            return viewv;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row has id 0; the click listener relies on the position instead.
            return 0;
        }
    }

    /**
     * Collects every descendant of the decor view; the decor view itself is not included.
     */
    public List<View> getAllChildViews() {
        View view = this.activity.getWindow().getDecorView();
        return getAllChildViews(view);
    }

    private List<View> getAllChildViews(View view) {

        List<View> allchildren = new ArrayList<View>();
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;

            // Pre-order: each child is added before its own descendants.
            for (int i = 0; i < vp.getChildCount(); i++) {
                View viewchild = vp.getChildAt(i);
                allchildren.add(viewchild);
                allchildren.addAll(getAllChildViews(viewchild));
            }
        }
        return allchildren;
    }
}
