/*
 * Adds no fields or methods of its own; all data comes from EntityJson1.
 */
package com.brinofen.rentarix.consult.bean;

/**
 * 对方用户信息（queryOtherUser，Gson）
 */
public class OtherUserInfo extends EntityJson1 {

	private static final long serialVersionUID = 1L;

}
