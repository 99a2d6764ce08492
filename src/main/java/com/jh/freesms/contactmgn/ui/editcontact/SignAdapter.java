/*
 * Binds contact rows for signature editing. Each row shows a head image, the name, company and
 * duty, and an auto-complete field for the signature. Row views are recycled through HolderView,
 * which keeps the found views and a single text watcher per row. On each bind, the watcher is
 * detached while the field is refilled and then re-attached. The field is tagged with its
 * position, page, edit type, entity, context, adapter, watcher and touch listener, and the shared
 * listeners inherited from BaseEditAdapter read these tags.
 */
package com.jh.freesms.contactmgn.ui.editcontact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.jh.common.headview.HeadImageView;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.ui.adapter.EditArrayAdapter;

import java.util.List;

public class SignAdapter extends BaseEditAdapter{

    public SignAdapter(Context context, List<ContactShowEntity> lists , List<List<String>> arrayAdapters) {

        super(context, lists , arrayAdapters );
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View contentView = convertView;
        HolderView holderView;
        // The holder and its OwnTextWatcher are created only when a new row is inflated, so each
        // row view keeps one watcher across rebinds.
        if (contentView == null) {
            holderView = new HolderView();
            contentView = inflater.inflate(R.layout.edit_sign_item, null);

            holderView.headView = (HeadImageView) contentView.findViewById(R.id.modify_sign_contact_icon);

            holderView.headView.setTextViewSize(24f);
            holderView.contackName = (TextView) contentView.findViewById(R.id.edit_sign_name);
            holderView.contackCompany = (TextView) contentView.findViewById(R.id.edit_sign_company);
            holderView.contackDuty = (TextView) contentView.findViewById(R.id.edit_sign_duty);
            holderView.contackSignEditText = (AutoCompleteTextView) contentView.findViewById(R.id.edit_sign_editText);

            holderView.signTextWatcher = new OwnTextWatcher(20, this.editContext, holderView.contackSignEditText);

            contentView.setTag(holderView);
        }else {
            holderView = (HolderView)contentView.getTag();
        }

        // Detached so that setText below, filling a recycled row with this contact's signature,
        // does not reach the watcher as an edit; it is re-attached after the tags are updated.
        holderView.contackSignEditText.removeTextChangedListener(holderView.signTextWatcher);

        ContactShowEntity contactShowEntity = editContactShowLists.get(position);
        holderView.contackSignEditText.setText(contactShowEntity.getSignName());
        // Focus is restored only on page 2, the page tagged below. The row at the current focus
        // position requests focus and the others clear it, so a recycled view does not keep focus
        // for a different row.
        if(!isLoadHeadImage){
            if(onTouchListenr.getPageIndex() == 2){
                int curFocusPosition = onTouchListenr.getCurFoucsPosition();
                if(curFocusPosition == position){
                    holderView.contackSignEditText.requestFocus();
                }else {
                    holderView.contackSignEditText.clearFocus();
                }
            }
            // A new suggestion adapter is built on every bind, always from the first list in
            // arrayAdapters.
            EditArrayAdapter signAdapter = new EditArrayAdapter(this.editContext, arrayAdapters.get(0), holderView.contackSignEditText);
            holderView.contackSignEditText.setAdapter(signAdapter);
        }

        holderView.contackName.setText(contactShowEntity.getName());
        holderView.contackCompany.setText(contactShowEntity.getCompany());
        holderView.contackDuty.setText(contactShowEntity.getDuty());

        // Tags are overwritten on every bind because the view may be recycled from another
        // position; the shared touch and focus listeners read them to find this row's data.
        holderView.contackSignEditText.setTag(R.id.cur_foucs_position, position);
        holderView.contackSignEditText.setTag(R.id.cur_foucs_position_per_por,true);
        holderView.contackSignEditText.setTag(R.id.editText_view_position_page,2);//签名单声明
        holderView.contackSignEditText.setTag(R.id.editText_view_position_type,EditStatus.sign);
        holderView.contackSignEditText.setTag(R.id.editText_view_position_data,contactShowEntity);
        holderView.contackSignEditText.setTag(R.id.editText_view_position_editactivity,this.editContext);
        holderView.contackSignEditText.setTag(R.id.editText_view_position_editadapter,this);
        holderView.contackSignEditText.setTag(R.id.editText_view_position_textwatcher,holderView.signTextWatcher);
        holderView.contackSignEditText.setTag(R.id.editText_view_position_ontouch,onTouchListenr);

        holderView.contackSignEditText.setOnTouchListener(onTouchListenr);
        holderView.contackSignEditText.setOnFocusChangeListener(onfocusChangeListener);
        holderView.contackSignEditText.addTextChangedListener(holderView.signTextWatcher);

        // The head image is set last, using the same entity as the text fields.
        setHeadImageContent(editContext,holderView.headView,contactShowEntity);

        return contentView;
    }



}
