/*
 * Keeps a static, process-wide map from a key to a list of contacts, with lookup, clearing and two
 * ways to remove a contact by id. Every method shares this one HashMap without synchronisation.
 */
package com.jh.freesms.contact.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchContactSelectEntity {

    private static Map<String, List<ContactShowEntity>> searchListMaps = new HashMap<String, List<ContactShowEntity>>();

    public static void addMapItem(String contactId, List<ContactShowEntity> list) {
        // Putting under an existing key replaces its list; the given list itself is stored, so
        // later edits to it show here.
        searchListMaps.put(contactId, list);
    }

    public static List<ContactShowEntity> getMapItem(String contactId) {
        return searchListMaps.get(contactId);
    }

    public static void clearMap() {
        searchListMaps.clear();
    }

    /**
     * 删除联系人
     * 
     * @param contactId
     */
    public static void deleteContact(String contactId) {
        // Walks every stored list and removes at most the first entry with the given id from each;
        // lists are changed in place through the map's live values view.
        Collection<List<ContactShowEntity>> values = searchListMaps.values();
        for (Iterator<List<ContactShowEntity>> iterator = values.iterator(); iterator.hasNext();) {
            List<ContactShowEntity> list = iterator.next();
            if (list != null) {
                for (Iterator<ContactShowEntity> iterator2 = list.iterator(); iterator2.hasNext();) {
                    ContactShowEntity contactEntity = iterator2.next();
                    // contactId is the receiver here, so a null id throws, while entries with a
                    // null id simply do not match.
                    if (contactId.equals(contactEntity.getContactId())) {
                        iterator2.remove();
                        break;
                    }
                }
            }
        }

    }

    /**
     * Removes at most one entry, and only within the list stored under currentKey; an unknown key
     * does nothing.
     */
    public static void deleteEntity(String currentKey, String contactId) {
        List<ContactShowEntity> list = searchListMaps.get(currentKey);
        if (list != null) {
            for (Iterator<ContactShowEntity> iterator1 = list.iterator(); iterator1.hasNext();) {
                ContactShowEntity contactEntity1 = iterator1.next();
                // Here the entry's id is the receiver, so an entry with a null id throws.
                if (contactEntity1.getContactId().equals(contactId)) {
                    iterator1.remove();
                    break;
                }
            }
        }
    }

}
