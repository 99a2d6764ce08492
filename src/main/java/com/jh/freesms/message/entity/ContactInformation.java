/*
 * Tracks a title, a sign and a state for each of three phone slots; each state is CONTACT_DEFAULT,
 * CONTACT_SELECT or CONTACT_NO_SELECT_ITEM. The constructor fills the three-slot array.
 * setMobilePhone(col) then switches a slot between default and selected, but only when
 * canCancelPhoneNum reports that one of the other slots is already selected.
 */
package com.jh.freesms.message.entity;

public class ContactInformation {
	public static final int CONTACT_DEFAULT = 0;
	public static final int CONTACT_SELECT = 1;
	public static final int CONTACT_NO_SELECT_ITEM = 2;
	public static final int MAX_PHONE_SELECT_COUNT = 3;
	
	public static final int FIRST = 0;
	public static final int SECOND = 1;
	public static final int THIRD = 2;
	
	private int title;
	private int sign;
	/**
	 * Its length is fixed at MAX_PHONE_SELECT_COUNT and it is indexed by FIRST, SECOND and THIRD.
	 * The index-taking getter and setter throw ArrayIndexOutOfBoundsException outside 0..2.
	 */
	private int mobilePhone[];
	
	public ContactInformation(int title, int sign, int mobilePhone1, int mobilePhone2, int mobilePhone3){
		super();
		this.title = title;
		this.sign = sign;
		this.mobilePhone =  new int[MAX_PHONE_SELECT_COUNT];
		this.mobilePhone[FIRST] = mobilePhone1;
		this.mobilePhone[SECOND] = mobilePhone2;
		this.mobilePhone[THIRD] = mobilePhone3;
	}

	public int getTitle() {
		return title;
	}

	public void setTitle(int title) {
		this.title = title;
	}

	public int getSign() {
		return sign;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}
	
	public void setMobilePhone(int index, int state)
	{
		this.mobilePhone[index] = state;
	}
	
	public int getMobilePhone(int col){
		return mobilePhone[col];
	}
	
	public int getMobilePhone1(){
		return getMobilePhone(FIRST);
	}
	
	public int getMobilePhone2(){
		return getMobilePhone(SECOND);
	}
	
	public int getMobilePhone3(){
		return getMobilePhone(THIRD);
	}
	
	/**
	 * Example: with states {1,0,2}, col 1 gives {1,1,2}, while col 0 does nothing because no other
	 * slot is selected. A slot holding CONTACT_NO_SELECT_ITEM is written back unchanged.
	 */
	public void setMobilePhone(int col){
		boolean flag = canCancelPhoneNum(col);
		
		if(flag == true){
			int s =  getMobilePhone(col);
			if(s == CONTACT_DEFAULT){
				s = CONTACT_SELECT;
			}else if(s == CONTACT_SELECT){
				s = CONTACT_DEFAULT;
			}
			setMobilePhone(col,s);
		}
	}
	
	/**
	 * Returns true only if one of the two other slots is CONTACT_SELECT. A col outside
	 * FIRST..THIRD yields false, so the toggle is skipped instead of throwing.
	 */
	public boolean canCancelPhoneNum(int col){
		boolean flag = false;
		if(col == FIRST){
			if(mobilePhone[SECOND] == CONTACT_SELECT || mobilePhone[THIRD] == CONTACT_SELECT){
				flag = true;
			}
		}else  if(col == SECOND){
			if(mobilePhone[FIRST] == CONTACT_SELECT || mobilePhone[THIRD] == CONTACT_SELECT){
				flag = true;
			}
		}else if(col == THIRD){
			if(mobilePhone[FIRST] == CONTACT_SELECT || mobilePhone[SECOND] == CONTACT_SELECT){
				flag = true;
			}
		}
		
		return flag;
	}
	
}
