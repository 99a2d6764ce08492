/*
 * Shows a list dialog of field item names and reports the choice through SelectItemDialogCallBack.
 * Picking any entry except the last returns that entry with isCustomized false. The last entry
 * opens a second dialog where the user types a new name. That name is rejected when empty or
 * already present in items; otherwise it is returned with isCustomized true. Cancelling the second
 * dialog reopens the list.
 */
package com.jh.freesms.contactmgn.ui.contact;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseToast;
import com.jh.freesms.activity.R;
import com.jh.common.utils.DialogUitls;

import java.util.List;

public class SelectFieldItemNameDialog {

	/**
	 * items must be non-empty, and its last entry acts as the custom-name option whatever its
	 * text; with three items, position 2 opens the name editor.
	 */
	public static void showFroCustomizePhoneType(
			final Context context,
			final SelectItemDialogCallBack callBack,
			final List<String> items) {

		final Dialog selectItemDialog = new Dialog(context, R.style.dialog);
		View textdefineView = LayoutInflater.from(context).inflate(
				R.layout.selectdefine, null);
		ListView listView = (ListView) textdefineView.findViewById(R.id.listView);
		final SelectItemNameAdapter selectItemAdapter = new SelectItemNameAdapter(
				context, items);

		
		
		selectItemDialog.setContentView(textdefineView);
		DialogUitls.getInstance().setDialogAttr(context, selectItemDialog);
		listView.setAdapter(selectItemAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The list dialog is dismissed before either branch runs, so the cancel button of
				// the custom-name dialog has to show it again.
				selectItemDialog.dismiss();
				// the last item opens the custom name dialog
				if (position == items.size() - 1) {
					final Dialog defineDialog = new Dialog(context, R.style.dialog);
					View textEntryView = LayoutInflater.from(context).inflate(
							R.layout.newdefinedialog, null);
					final EditText etUserName = (EditText) textEntryView
							.findViewById(R.id.etUserName);
					TextView txtsure = (TextView) textEntryView
							.findViewById(R.id.txtsure);
					TextView txtcancel = (TextView) textEntryView
							.findViewById(R.id.txtcancel);

					defineDialog.setContentView(textEntryView);
					DialogUitls.getInstance().setDialogAttr(context, defineDialog);

					
					txtsure.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String newItemName = etUserName.getText().toString().trim();


							if (!TextUtils.isEmpty(newItemName)){
								// The duplicate check uses List.contains, an exact, case-sensitive
								// match against every entry, including the last entry's own text.
								if(items.contains(newItemName)){
									BaseToast.getInstance(context, "该名字已经被定义过").show();
								}else{
									// The callback runs before the dialogs close; dismissing the
									// already dismissed list dialog again has no further effect.
									callBack.onSelectItem(true, newItemName);
									defineDialog.dismiss();
									selectItemDialog.dismiss();
								}
							
							} else {
								// A duration of 0 equals Toast.LENGTH_SHORT.
								Toast.makeText(context, R.string.toast_Content_is_null, 0)
										.show();
							}

						}
					});

					txtcancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							defineDialog.dismiss();
							// Cancelling returns the user to the original list, which has kept its
							// adapter and listener.
							selectItemDialog.show();
						}
					});

					defineDialog.show();
				} else {
					selectItemDialog.dismiss();
					callBack.onSelectItem(false, items.get(position));
				}

			}
		});
		
		selectItemDialog.show();
	}




	public static interface SelectItemDialogCallBack {
		public void onSelectItem(boolean isCustomized, String itemName);
	}

	/**
	 * Each row shows itemNames at its position and reuses convertView. getItem returns the
	 * position rather than the name, so onItemClick reads names from items directly.
	 */
	private static class SelectItemNameAdapter extends BaseAdapter {

		private List<String> itemNames;
		private LayoutInflater layoutinflater;

		public SelectItemNameAdapter(Context context, List<String> itemNames) {
			this.itemNames = itemNames;
			this.layoutinflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return this.itemNames.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutinflater.inflate(R.layout.listview_alteritem,
						null);
			}
			TextView textconView = (TextView) convertView.findViewById(R.id.txt);
			textconView.setText(itemNames.get(position));

			return convertView;
		}
	}
}
