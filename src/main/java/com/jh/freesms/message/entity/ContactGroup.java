/*
 * Holds a named group of contact entities in an ArrayList, kept in insertion order with duplicates
 * allowed. Lookup and removal match by comparing each contact's getId() with the given string id.
 */
package com.jh.freesms.message.entity;

import com.jh.freesms.contact.model.ContactEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactGroup {
	private long id;
	private String name;
	private List<ContactEntity> contacts = new ArrayList<ContactEntity>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addContact(ContactEntity contact) {
		contacts.add(contact);
	}
	
	/**
	 * Removes only the first contact whose id equals the argument, then stops. If nothing matches,
	 * the list is left unchanged.
	 */
	public void deleteContact(String id) {
		Iterator<ContactEntity> it = contacts.iterator();
		while(it.hasNext()) {
			ContactEntity con = it.next();
			if(con.getId().equals(id)) {
				it.remove();
				return;
			}
		}
	}
	
	public int getCount() {
		return contacts.size();
	}

	public ContactEntity getContact(String id) {
		Iterator<ContactEntity> it = contacts.iterator();
		while(it.hasNext()) {
			ContactEntity con = it.next();
			if(con.getId().equals(id)) {
				return con;
			}
		}
		
		return null;
	}

	public void addContacts(List<ContactEntity> contacts){
		this.contacts.addAll(contacts);
	}
	
	/**
	 * Returns the internal list itself, so edits made through it change this group and what
	 * getCount reports.
	 */
	public List<ContactEntity> getContacts(){
		return this.contacts;
	}
}
