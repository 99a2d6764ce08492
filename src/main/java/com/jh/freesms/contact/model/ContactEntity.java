/*
 * Models a contact as fixed profile fields plus otherFieldmap, which buckets ContactFieldEntity
 * objects by their ContactFieldEnum type. addContactFieldEntity fills the buckets and getFields
 * reads one of them. The group helpers read the GROUP_FIELD bucket, using each entry's fieldName
 * as the group's display name and its fieldValue as the group id passed to ContactBook. setName
 * keeps name and pinyinName in step, and clearOtherFieldMaps wipes every bucket except groups.
 */
package com.jh.freesms.contact.model;

import android.graphics.Bitmap;

import com.jh.util.PinYin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人数据结构,联系人基本信息
 * 
 */
public class ContactEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 联系人唯一ID
	 */
	private String id;

	/**
	 * 头像
	 */
	private String headthumb;
	/**
	 * 头像属性
	 */
	private transient Bitmap bitmapHeadthumb;
	/**
	 * Serializable copy of the avatar; unlike the transient Bitmap it survives serialization.
	 */
	private byte[] byteHeadthumb;
	/**
	 * 联系人名字
	 */
	private String name;

	/**
	 * 拼音名字
	 */
	private String pinyinName;
	/**
	 * 公司
	 */
	private String company;
	
	/**
	 * 职位
	 */
	private String duty;
	
	/**
	 * 创建时间
	 */
	private Long createTime;
	/**
	 * 上次修改时间
	 */
	private Long lastTime;
	/**
	 * 收藏状态
	 */
	private boolean collected;
	
	/**
	 * 生日
	 */
	private String birthday;
	
	/**
	 * 昵称
	 */
	private String nickName;
	
	/**
	 * 昵称语音地址
	 */
	private String nickNameAudioUrl;
	
	/**
	 * 签名
	 */
	private String signName;
	
	/**
	 * 签名语音地址
	 */
	private String signNameAudioUrl;
	
	/**
	 * 关系
	 */
	private String relation;
	
	/**
	 * 家乡
	 */
	private String homeTown;

	/**
	 * 其它域的MaP
	 */
	private Map<ContactFieldEnum, List<ContactFieldEntity>> otherFieldmap;

	public ContactEntity() {
		super();
		// Creating the map here lets addContactFieldEntity and getFields work on a fresh object;
		// if setOtherFieldmap later replaces it with null, both throw NullPointerException.
		otherFieldmap = new HashMap<ContactFieldEnum, List<ContactFieldEntity>>();
	}

	/**
	 * Null entries are ignored. Otherwise the entity is appended to its type's list, and that list
	 * is created on first use, so the order of addition is kept and duplicates are not filtered.
	 */
	public void addContactFieldEntity(ContactFieldEntity fieldEntity) {
		if (fieldEntity != null) {
			List<ContactFieldEntity> fieldList = otherFieldmap
					.get(fieldEntity.getField());
			if (fieldList == null) {
				fieldList = new ArrayList<ContactFieldEntity>();
				otherFieldmap.put(fieldEntity.getField(), fieldList);
			}
			fieldList.add(fieldEntity);
		}
	}

	/**
	 * Returns the live list, so changes the caller makes alter this contact; returns null, not an
	 * empty list, when no field of that type was added.
	 */
	public List<ContactFieldEntity> getFields(ContactFieldEnum fieldType) {
		return otherFieldmap.get(fieldType);
	}

	/**
	 * Uppercased first character of pinyinName, or "#" when it is null or empty; for example
	 * "zhangsan" gives "Z".
	 */
	public String getFirstPinyinChar() {
		return (getPinyinName() != null && getPinyinName().length() > 0) ? String
				.valueOf(getPinyinName().toUpperCase().charAt(0)) : "#";
	}

	/**
	 * 获取分组名称， 以逗号（，）分割
	 * 
	 * @return
	 */
	public String getGroupNames() {
		// Each group's fieldName is appended with a trailing comma, and one comma is cut after the
		// loop: two groups named A and B give "A,B", and no groups give "".
		StringBuffer buffer = new StringBuffer();
		List<ContactFieldEntity> groupNames = getFields(ContactFieldEnum.GROUP_FIELD);
		if (groupNames != null) {
			for (int i = 0; i < groupNames.size(); i++) {
				ContactFieldEntity groupFeildds = groupNames.get(i);
				buffer.append(groupFeildds.getFieldName()).append(",");
			}
			if (buffer.length() > 0) {
				buffer.setLength(buffer.length() - 1);
			}
		}
		return buffer.toString();
	}

	/**
	 * 获取包含的分组信息实体
	 * 
	 * @return
	 */
	public List<GroupEntity> getGroupEntitys() {
		// Groups whose id ContactBook does not resolve are skipped, so the result can be shorter
		// than the GROUP_FIELD list; it is empty, never null.
		List<GroupEntity> result = new ArrayList<GroupEntity>();
		List<ContactFieldEntity> groups = getFields(ContactFieldEnum.GROUP_FIELD);
		if (groups != null) {
			for (int i = 0; i < groups.size(); i++) {
				ContactFieldEntity groupFeildds = groups.get(i);
				String groupId = groupFeildds.getFieldValue();
				GroupEntity group = ContactBook.getInstance().getGroupById(
						groupId);
				if (group != null) {
					result.add(group);
				}
			}
		}
		return result;
	}

	public Bitmap getBitmapHeadthumb() {
		return bitmapHeadthumb;
	}

	public void setBitmapHeadthumb(Bitmap bitmapHeadthumb) {
		this.bitmapHeadthumb = bitmapHeadthumb;
	}

	public byte[] getByteHeadthumb() {
		return byteHeadthumb;
	}

	public void setByteHeadthumb(byte[] byteHeadthumb) {
		this.byteHeadthumb = byteHeadthumb;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Long getLastTime() {
		return lastTime;
	}

	public void setLastTime(Long lastTime) {
		this.lastTime = lastTime;
	}

	public Map<ContactFieldEnum, List<ContactFieldEntity>> getOtherFieldmap() {
		return otherFieldmap;
	}

	/**
	 * 清除OtherFieldMap数据结构中的数据，除了分组信息字段。
	 * 
	 */
	public void clearOtherFieldMaps() {
		/** 先获取分组信息 */
		List<ContactFieldEntity> groupLists = otherFieldmap
				.get(ContactFieldEnum.GROUP_FIELD);
		// Group entries are copied into a new list before clear() so they survive; the map then
		// holds that copy, not the original list object.
		List<ContactFieldEntity> groupTemps = null;
		if (groupLists != null) {
			groupTemps = new ArrayList<ContactFieldEntity>();
			groupTemps.addAll(groupLists);
		}
		otherFieldmap.clear();
		/** 放进分组信息数据 */
		if (groupTemps != null) {
			otherFieldmap.put(ContactFieldEnum.GROUP_FIELD, groupTemps);
		}
	}

	public void setOtherFieldmap(
			Map<ContactFieldEnum, List<ContactFieldEntity>> otherFieldmap) {
		this.otherFieldmap = otherFieldmap;
	}

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

	public String getHeadthumb() {
		return headthumb;
	}

	public void setHeadthumb(String headthumb) {
		this.headthumb = headthumb;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// A null name is ignored and leaves both name and pinyinName unchanged. Spaces are removed
		// from the stored name, but the pinyin is computed from the trimmed original, so inner
		// spaces still reach PinYin.
		if (name != null) {
			this.name = name.replaceAll(" ", "");
			this.pinyinName = PinYin.getPinYin(name.trim());
		}
	}

	public String getPinyinName() {
		return pinyinName;
	}

	/**
	 * Overrides the value that setName derived; call it after setName, or setName will replace it.
	 */
	public void setPinyinName(String pinyinName) {
		this.pinyinName = pinyinName;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getNickNameAudioUrl() {
		return nickNameAudioUrl;
	}

	public void setNickNameAudioUrl(String nickNameAudioUrl) {
		this.nickNameAudioUrl = nickNameAudioUrl;
	}

	public String getSignName() {
		return signName;
	}

	public void setSignName(String signName) {
		this.signName = signName;
	}

	public String getSignNameAudioUrl() {
		return signNameAudioUrl;
	}

	public void setSignNameAudioUrl(String signNameAudioUrl) {
		this.signNameAudioUrl = signNameAudioUrl;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getHomeTown() {
		return homeTown;
	}

	public void setHomeTown(String homeTown) {
		this.homeTown = homeTown;
	}

}
