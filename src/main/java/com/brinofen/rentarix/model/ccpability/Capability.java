/*
 * A chat-panel feature entry built from a name and an icon; id stays 0 until setId is called.
 */
package com.brinofen.rentarix.model.ccpability;

/**
 * 聊天面板中的一个功能项（语音、图片、拍照、文件……）
 */
public class Capability {

	private int id;// 功能项名称的字符串资源ID
	private String name;
	private int icon;

	public Capability(String name, int icon) {
		this.name = name;
		this.icon = icon;
	}

	public void setId(int id) {
		this.id = id;
	}

}
