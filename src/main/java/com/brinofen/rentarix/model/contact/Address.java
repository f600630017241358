/*
 * One postal address of a contact, with three constructors for three sources. The first takes
 * type, formatted address and postal code only, with no row ids. The second takes the ids, every
 * part and a custom label, but no type. The third takes the ids, the type and every part, but no
 * label. Fields a constructor leaves out stay 0 or null. Street, city and region can be changed
 * later; everything else is fixed at construction. Contact.released calls releaseResources on each
 * address it holds.
 */
package com.brinofen.rentarix.model.contact;

/**
 * 联系人的一个地址（ContactsContract postal-address_v2）
 */
public class Address {

	private long id;
	private long rawContactId;
	private int type;
	private String formattedAddress;
	private String poBox;
	private String street;
	private String city;
	private String region;
	private String postalCode;
	private String country;
	private String customLabel;
	private int operate;// 3 删除，2 添加，1 更新

	/**
	 * Builds an address without row ids, so getId and getrawContactId return 0.
	 */
	public Address(int type, String formattedAddress, String postalCode) {
		this.type = type;
		this.formattedAddress = formattedAddress;
		this.postalCode = postalCode;
	}

	/**
	 * rawContactId comes before id, and both are long, so swapping the two arguments still
	 * compiles.
	 */
	public Address(long rawContactId, long id, String formattedAddress, String poBox, String street,
			String city, String region, String postalCode, String country, String customLabel) {
		this.rawContactId = rawContactId;
		this.id = id;
		this.formattedAddress = formattedAddress;
		this.poBox = poBox;
		this.street = street;
		this.city = city;
		this.region = region;
		this.postalCode = postalCode;
		this.country = country;
		this.customLabel = customLabel;
	}

	public Address(long rawContactId, long id, int type, String formattedAddress, String poBox,
			String street, String city, String region, String postalCode, String country) {
		this.rawContactId = rawContactId;
		this.id = id;
		this.type = type;
		this.formattedAddress = formattedAddress;
		this.poBox = poBox;
		this.street = street;
		this.city = city;
		this.region = region;
		this.postalCode = postalCode;
		this.country = country;
	}

	public long getId() {
		return id;
	}

	public long getrawContactId() {
		return rawContactId;
	}

	public int getType() {
		return type;
	}

	public String getFormattedAddress() {
		return formattedAddress;
	}

	public String getPoBox() {
		return poBox;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getCountry() {
		return country;
	}

	public String getCustomLabel() {
		return customLabel;
	}

	public int getOperate() {
		return operate;
	}

	/**
	 * 释放当前对象所引用的资源
	 */
	public void releaseResources() {
		// Only the strings are dropped; ids and type keep their values.
		formattedAddress = null;
		poBox = null;
		street = null;
		city = null;
		region = null;
		postalCode = null;
		country = null;
		customLabel = null;
	}

}
