/*
 * Holds a contact entry with its phone numbers and group memberships on top of ListItem. Both
 * lists are created lazily on the first add, so getPhoneList and getGroupMemberShipList return
 * null until something is added. The per-number methods run the given number through
 * TextUtil.formatPhone and compare the result by equals with each stored Phone's getPhoneNum().
 * They then read or write that Phone's state, SIP account or signature, so stored numbers must
 * already be in the formatted form to match. released() releases each element and empties both
 * lists.
 */
package com.brinofen.rentarix.model.list;

import com.brinofen.rentarix.model.contact.GroupMemberShip;
import com.brinofen.rentarix.model.contact.Phone;
import com.brinofen.rentarix.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactsListItem extends ListItem {
	private static final long serialVersionUID = 945069809950232622L;
	/**
	 * This stays null until addPhoneList or addPhone is called.
	 */
	private List<Phone> phoneList;
	private int timesContacted;
	private String simFlag;
	private ArrayList<GroupMemberShip> groupMemberShipList;
    /**
     * 默认构造方法
     */
    public ContactsListItem(){
    	
    }
    
    /**
     * 构造方法
     * @param id id 
     * @param head 头像ID
     * @param name 姓名
     * @param phoneNum 当前联系人的电话号码
     * @param photoId 头像Id
     */
	public ContactsListItem(long id, String head, String name,String phoneNum, long photoId) {
		super(id, head, name,phoneNum, photoId);
	}

	/**
	 * 获取SIM标识
	 * @return SIM标识
	 */
	public String getSimFlag() {
		return simFlag;
	}

	/**
	 * 设置SIM标识
	 * @param simFlag SIM标识
	 */
	public void setSimFlag(String simFlag) {
		this.simFlag = simFlag;
	}

	/**
	 * 获取联系人被联系的次数
	 * @return 联系人被联系的次数
	 */
	public int getTimesContacted() {
		return timesContacted;
	}

	/**
	 * 设置联系人被联系的次数
	 * @param timesContacted 次数
	 */
	public void setTimesContacted(int timesContacted) {
		this.timesContacted = timesContacted;
	}

	/**
	 * 获取手机号码列表
	 * @return 手机号码列表
	 */
	public List<Phone> getPhoneList() {
		return phoneList;
	}

	/**
	 * 添加手机号码列表，传入的手机号码列表会被clear。
	 * @param phone 手机列表
	 */
	public void addPhoneList(List<Phone> phone) {
		if(this.phoneList == null ){
			this.phoneList = new ArrayList<Phone>();
		}
		// Elements are moved rather than shared, because the caller's list is cleared right after
		// copying. That list must therefore be mutable, and a null argument throws
		// NullPointerException here.
		this.phoneList.addAll(phone);
		phone.clear();
	}

	/**
	 * 给当前用户加添一个电话号码
	 * @param phone  电话号码对象
	 */
	public void addPhone(Phone phone) {
		if(this.phoneList == null ){
			this.phoneList = new ArrayList<Phone>();
		}
		this.phoneList.add(phone);
	}
	
	/**
	 * 设置当前电话状态 
	 * @param phoneNum 电话号码
	 * @param state  电话状态
	 */
	public void setPhoneState(String phoneNum,String state){
		
	  // The number is formatted before the list null check. If there is no list, no formatted
	  // number, or no match, nothing changes.
	  String phnum = TextUtil.formatPhone(phoneNum);
	  if(phoneList == null)return;
	
	  if(phnum!=null){  
	      // Only the first matching Phone is updated because of the break, so a duplicate number
	      // later in the list keeps its old state.
	      for(Phone p: phoneList){
	        if(p != null && phnum.equals(p.getPhoneNum())) {
	          p.setxFriendNumState(state);
	          break;
	        }
	     }
	  }
	}
	
	/**
	 * This returns null when there is no list, when the formatted number is null, or when no Phone
	 * matches, so callers cannot tell those cases from a stored null state.
	 */
	public String  getPhoneState(String phoneNum){
	  String phnum = TextUtil.formatPhone(phoneNum);
	  if(phoneList == null){
	    return null;
	  }
	  if(phnum!= null ){
		  for (Phone p : phoneList) {
		    if (p != null && phnum.equals(p.getPhoneNum())) {
	         return p.getxFriendNumState();
	        }
	      }
	   }
	  return null;
	}
	/**
	 * 	设置号码所对应的sipaccount
	 * @param phoneNum
	 * @param SipAccount
	 */
	public void setPhoneSipaccount(String phoneNum, String SipAccount) {
		String phnum = TextUtil.formatPhone(phoneNum);
		if(phoneList == null){
			return;
		}
		if (phnum!=null) {
			for(Phone p: phoneList){
				if(p!=null && phnum.equals(p.getPhoneNum())){
					p.setSipaccount(SipAccount);
					break;
				}
			}
		}
	  
	}
	
	/**
	 * 
	 * @param phoneNum
	 * @param signature 他的个性签名
	 */
	public void setPhoneSignature(String phoneNum,String signature){
		// Here the null check is on the raw phoneNum, and formatting happens only after both
		// checks pass.
		if(phoneNum != null && phoneList!= null ){
			String phnum = TextUtil.formatPhone(phoneNum);
			for(Phone p : phoneList){
				if(p != null && phnum.equals(p.getPhoneNum())){
					p.setXFirendSignature(signature);
					break;
				}
			}
		}
	}
	
	/**
	 * 个性签名 
	 * @param phoneNum 得到他的个性签名
	 * @return
	 */
	public String getPhoneSignature(String phoneNum){
		// The result stays null when either argument check fails or no Phone matches; the first
		// match wins.
		String signature = null;
		if (phoneNum != null && phoneList != null) {
			String phnum = TextUtil.formatPhone(phoneNum);
			for (Phone p : phoneList) {
				if (p != null && phnum.equals(p.getPhoneNum())) {
					signature = p.getXFirendSignature();
					break;
				}
			}
		}
		return signature;
	}
	
	public ArrayList<GroupMemberShip> getGroupMemberShipList() {
		return groupMemberShipList;
	}

	public void addGroupMemberShipList(
			ArrayList<GroupMemberShip> groupMemberShipList) {
		if(this.groupMemberShipList == null) {
			this.groupMemberShipList = new ArrayList<GroupMemberShip>();
		}
		// Unlike addPhoneList, the caller's list is left intact and duplicates are kept.
		this.groupMemberShipList.addAll(groupMemberShipList);
	}
	
	/**
	 * 释放当前对象所引用的资源
	 */
    @Override
    public void released(){
    	super.released();
		simFlag = null;
		// Each Phone releases its own resources before the list is cleared. The list object stays
		// non-null and empty, so a later addPhone reuses it.
		if(phoneList != null) {
			for(Phone phone : phoneList) {
				if(phone != null) {
					phone.releaseResources();
				}
			}
			phoneList.clear();
		}
		
		if(groupMemberShipList != null) {
			for(GroupMemberShip groupMember : groupMemberShipList) {
				if(groupMember != null) {
					groupMember.releaseResources();
				}
			}
			groupMemberShipList.clear();
		}
    }
}
