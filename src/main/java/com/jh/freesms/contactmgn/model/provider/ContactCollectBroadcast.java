/*
 * Handles a broadcast that collects or uncollects one contact by id and updates the shared
 * ContactBook to match. Inside one block locked on ContactBook.class, it changes the collect list
 * and the collect counter through resetCollectContactInfos. It then rebuilds the combined list as
 * the collected entries followed by the full contact list, stores that list back and sends a
 * "com.jh.freesms.activity.contactCollect" broadcast with result code 2.
 */
package com.jh.freesms.contactmgn.model.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.utils.SortUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactCollectBroadcast extends BroadcastReceiver {
    public static final int COLLECT = 1;
    public static final int UNCOLLECT = 2;
    public static final String CONTACTCOLLECTSTATUS = "contactCollectStatus";
    public static final String CONTATCCOLLECTID = "contatcCollectId";
    public static final String INTENTFILTER = "com.jh.freesms.activity.contact.collect";

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing status extra reads as -1, which matches neither COLLECT nor UNCOLLECT, so no
        // entry changes, but the combined list is still rebuilt and the broadcast still sent.
        int collectChange = intent.getIntExtra(CONTACTCOLLECTSTATUS, -1);
        String contactId = intent.getStringExtra(CONTATCCOLLECTID);
        // Every read and edit of the ContactBook lists happens in this one block, so other code
        // locking the same class object sees the lists either before or after the whole update.
        synchronized (ContactBook.class) {
            ContactBook contactBook = ContactBook.getInstance();
            List<ContactShowEntity> allCollectedContactLists = contactBook
                    .getAllCollectedContactsLists();
            List<ContactShowEntity> collectContactLists = contactBook.getCollectContactLists();
            Map<String, ContactShowEntity> allContactMaps = contactBook.getDeferContactMaps();

            Intent data = new Intent();
            if (collectChange == COLLECT) {
                resetCollectContactInfos(contactId, collectContactLists, allContactMaps, true,
                        contactBook);

            } else if (collectChange == UNCOLLECT) {
                resetCollectContactInfos(contactId, collectContactLists, allContactMaps, false,
                        contactBook);
            }

            if (allCollectedContactLists != null) {
                allCollectedContactLists.clear();
            }
            // Order matters here: collected entries come first, then the entire contact list is
            // appended after them.
            allCollectedContactLists.addAll(collectContactLists);
            allCollectedContactLists.addAll(contactBook.getAllContactList());
            contactBook.setAllCollectContactLists(allCollectedContactLists);
            data.setAction("com.jh.freesms.activity.contactCollect");
            // 通知广播
            data.putExtra("collect_contact_result_code", 2);
            context.sendBroadcast(data);
        }
    }

    /**
     * Does nothing when the id is not a key of the map. Uncollect removes only the first list
     * entry whose contact id matches and decrements the counter even if no entry was found.
     * Collect inserts and increments only when contains() finds no equal entity, so repeating a
     * collect adds no duplicate and does not count twice.
     */
    private void resetCollectContactInfos(String contactId, List<ContactShowEntity> entityLists,
                                          Map<String, ContactShowEntity> allLists, boolean isCollect, ContactBook contactBook) {
        ContactShowEntity contactShowEntity = allLists.get(contactId);
        if (contactShowEntity != null && allLists != null) {
            if (!isCollect) {
                Iterator<ContactShowEntity> iterator = entityLists.iterator();
                while (iterator.hasNext()) {
                    ContactShowEntity contact = iterator.next();
                    if (contactId.equals(contact.getContactId())) {
                        iterator.remove();
                        break;
                    }
                }

                contactShowEntity.setCollect(false);
                contactBook.setResultCollect(contactBook.getResultCollect() - 1);

            } else if (!entityLists.contains(contactShowEntity)) {
                pinyinSortLists(entityLists, contactShowEntity);
                contactShowEntity.setCollect(true);
                contactBook.setResultCollect(contactBook.getResultCollect() + 1);
            }
        }
    }

    /**
     * Inserts at the index SortUtil returns for the contact's name instead of appending, so the
     * list's order is kept when a new entry is added.
     */
    private void pinyinSortLists(List<ContactShowEntity> entityLists,
                                 ContactShowEntity contactShowEntity) {
        int updateIndex = SortUtil.getInstance().getIndexForAdd(entityLists, contactShowEntity.getName());
        entityLists.add(updateIndex, contactShowEntity);
    }

}
