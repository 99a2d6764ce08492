/*
 * Carries a contact card's display data: a name, a thumbnail url, lists of phone, mail, IM and
 * address fields, a company, a duty and a potrait string. copyCardBean pulls most of these from a
 * ContactCardBean. The thumbnail url and potrait are set only through their own setters.
 */
package com.jh.freesms.message.entity;

import com.jh.freesms.contact.model.ContactCardBean;
import com.jh.freesms.contact.model.ContactFieldEntity;

import java.util.List;

public class ExtendsCardBean
{
    private String name;
    private String headThumbUrl;
    private List<ContactFieldEntity> phones;
    private List<ContactFieldEntity> mails;
    private List<ContactFieldEntity> ims;
    private List<ContactFieldEntity> address;
    private String company;
    private String duty;
    /**
     * Starts as an empty string, unlike the other fields, which stay null until they are set or
     * copied.
     */
    private String potrait = "";

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getHeadThumbUrl()
    {
        return headThumbUrl;
    }

    public void setHeadThumbUrl(String headThumbUrl)
    {
        this.headThumbUrl = headThumbUrl;
    }

    public List<ContactFieldEntity> getPhones()
    {
        return phones;
    }

    public void setPhones(List<ContactFieldEntity> phones)
    {
        this.phones = phones;
    }

    public List<ContactFieldEntity> getMails()
    {
        return mails;
    }

    public void setMails(List<ContactFieldEntity> mails)
    {
        this.mails = mails;
    }

    public List<ContactFieldEntity> getIms()
    {
        return ims;
    }

    public void setIms(List<ContactFieldEntity> ims)
    {
        this.ims = ims;
    }

    public String getCompany()
    {
        return company;
    }

    public void setCompany(String company)
    {
        this.company = company;
    }

    public String getDuty()
    {
        return duty;
    }

    public void setDuty(String duty)
    {
        this.duty = duty;
    }

    public List<ContactFieldEntity> getAddress()
    {
        return address;
    }

    public void setAddress(List<ContactFieldEntity> address)
    {
        this.address = address;
    }

    /**
     * Assigns whatever the card's getters return, replacing the current name, phone, mail,
     * address, company, duty and IM values, even when a getter returns null. headThumbUrl and
     * potrait keep their values. A null card throws NullPointerException.
     */
    public void copyCardBean(ContactCardBean card)
    {
        this.name=card.getName();
        this.phones=card.getPhones();
        this.mails=card.getMails();
        this.address=card.getAddress();
        this.company=card.getCompany();
        this.duty=card.getDuty();
        this.ims=card.getIms();
    }

	public String getPotrait() {
		return potrait;
	}

	public void setPotrait(String potrait) {
		this.potrait = potrait;
	}
    
}
