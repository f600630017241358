/*
 * Holds a contact entry used for searching and display on top of ContactsListItem. It adds
 * spelling forms of the name (qpName, qpNameStr, jpName), number forms (jpNumber, qpNumber), name
 * and phone highlight ranges, email and IM lists, and status fields such as friend state, online
 * and privilege_blue. As a Predicate, evaluate treats another SimpleContact as equal when
 * ContactsManager.checkSIMContactEqual says so. released() runs the parent's release and then
 * drops the search and highlight data.
 */
package com.brinofen.rentarix.model.list;

import com.brinofen.rentarix.core.contact.ContactsManager;
import com.brinofen.rentarix.model.contact.Email;
import com.brinofen.rentarix.model.contact.IM;
import com.brinofen.rentarix.model.contact.NameHighLight;
import com.brinofen.rentarix.utils.CheckUtil;
import com.brinofen.rentarix.utils.Predicate;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SimpleContact extends ContactsListItem implements Predicate{
	private static final long serialVersionUID = -787064304911924747L;
	public String letter;//首字母
	public String pinyin;//全拼
	/**
	 * This is this class's own SIP account and is separate from the per-Phone SIP account set
	 * through setPhoneSipaccount. isVoipUser reads only this field.
	 */
	private String sipaccount;
	
	private String[] qpName;  //联系人名字的全拼
	private String qpNameStr;
	private List<Email> emaiList;
	private List<IM> imList;
	private String jpName;
	
	/**
	 * 姓名高亮范围
	 *用于标识姓名属性的 一个字符序列中需要高亮显示的第一个字符的下标
	 */
	private transient List<NameHighLight> namehlList = new ArrayList<NameHighLight>();
	/**
	 * A value of -1 in the begin and end fields means no range is set.
	 */
	private int phoneBegin = -1;
	private int phoneEnd = -1;
	private int nameBegin = -1;
	private int nameEnd = -1;
	private String jpNumber;
	private String[] qpNumber;
	/**
	 * phoneIndex defaults to 0, not -1.
	 */
	private int phoneIndex;
	private String xFirendState;//好友状态
	private String xPhotoTag;//头像标签名
	/**
	 * 1 表示更新联系人
	 */
	private boolean hasUpdate;
	/**
	 * 最新的一份情况（0离线，1在线） 
	 */
	private String online = null;//网页上是否在线
	private String privilege_blue;//是否是加v用户    
	public String[] getQpName() {
		return qpName;
	};
	public void setQpName(String[] qpName) {
		this.qpName = qpName;
	}
	public String getQpNameStr() {
		return qpNameStr;
	}
	public void setQpNameStr(String qpNameStr) {
		this.qpNameStr = qpNameStr;
	}
	public String getJpName() {
		return jpName;
	};
	public void setJpName(String jpName) {
		this.jpName = jpName;
	}
	public List<NameHighLight> getNamehlList() {
		return namehlList;
	}
	public void setNamehlList(List<NameHighLight> namehlList) {
		this.namehlList = namehlList;
	}
	public int getPhoneBegin() {
		return phoneBegin;
	}
	public void setPhoneBegin(int phoneBegin) {
		this.phoneBegin = phoneBegin;
	}
	public int getPhoneEnd() {
		return phoneEnd;
	}
	public void setPhoneEnd(int phoneEnd) {
		this.phoneEnd = phoneEnd;
	}
	public int getPhoneIndex() {
		return phoneIndex;
	}
	public void setPhoneIndex(int phoneIndex) {
		this.phoneIndex = phoneIndex;
	};
	public String getJpNumber() {
		return jpNumber;
	};
	public void setJpNumber(String jpNumber) {
		this.jpNumber = jpNumber;
	}
	public String[] getQpNumber() {
		return qpNumber;
	}
	public void setQpNumber(String[] qpNumber) {
		this.qpNumber = qpNumber;
	}
	public int getNameBegin() {
		return nameBegin;
	};
	public void setNameBegin(int nameBegin) {
		this.nameBegin = nameBegin;
	};
	public int getNameEnd() {
		return nameEnd;
	}
	public void setNameEnd(int nameEnd) {
		this.nameEnd = nameEnd;
	}
	public String getxFirendState() {
		return xFirendState;
	}
	public void setxFirendState(String xFirendState) {
		this.xFirendState = xFirendState;
	}
	public String getxPhotoTag() {
		return xPhotoTag;
	}
	public void setxPhotoTag(String xPhotoTag) {
		this.xPhotoTag = xPhotoTag;
	}
	
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public List<Email> getEmaiList() {
		return emaiList;
	}
	/**
	 * The email list is a LinkedList created on the first add, so getEmaiList returns null before
	 * any email is added; the IM list works the same way.
	 */
	public void addEmail(Email email){
		if (emaiList==null) {
			emaiList = new LinkedList<Email>();
		}
		emaiList.add(email);
	}
	public List<IM> getImList() {
		return imList;
	}
	public void addIM(IM im) {
		if(imList == null) {
			imList = new LinkedList<IM>();
		}
		imList.add(im);
	}
	public boolean isHasUpdate() {
		return hasUpdate;
	}
	
	public void setHasUpdate(boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}
	
	public String getPrivilege_blue() {
		return privilege_blue;
	}
	public void setPrivilege_blue(String privilege_blue) {
		this.privilege_blue = privilege_blue;
	}
	public String getSipaccount() {
		return sipaccount;
	}
	public void setSipaccount(String sipaccount) {
		this.sipaccount = sipaccount;
	}
	
	public boolean isVoipUser(){
		// This is true only when sipaccount is non-null and passes CheckUtil.checkEmailValid. A
		// null or failing account gives false.
		return sipaccount != null && CheckUtil.checkEmailValid(sipaccount);
	}
	
	public String getOnline() {
		return online;
	}
	
	public void setOnline(String online) {
		this.online = online;
	}

	/**
	 * 释放当前对象所引用的资源
	 */
	@Override
	public void released(){
		// The parent release runs first and releases and empties the phone and group lists. Only
		// the search fields are cleared here; emaiList, imList, sipaccount, online and the
		// highlight indices are left as they are.
		super.released();
		releaseStringArray(qpName);
		qpNameStr = null;
		jpName = null;
		if(namehlList!=null){
			namehlList.clear();
			namehlList = null;
		}
		jpNumber = null;
		releaseStringArray(qpNumber);
		
	}

	@Override
	public boolean evaluate(Object object) {
		// Any non-SimpleContact object, including null, is never a match.
		if(object == null || !(object instanceof SimpleContact)) return false;
		SimpleContact otherItem = (SimpleContact)object;
		// Equality is decided entirely by the ContactsManager singleton, so its rule decides which
		// contacts count as the same.
		return ContactsManager.getInstance().checkSIMContactEqual(this, otherItem);
	}
	
}
