package com.brinofen.rentarix.consult.util.recommend.entity;

import android.graphics.Color;

import com.brinofen.rentarix.consult.util.recommend.PersonInfo;

/**
 * 
 * @Type ElementParams
 * @Desc 树结构参数实体类
 */
public class ElementParams {

	/**
	 * Background color, expected to be SHALLOW or DEEP.
	 */
	public int color; // 背景颜色
	public PersonInfo data; // 数据
	public int edge; // 高度
	public boolean isFloting = false; // 是否是拖拽出来的View

	/**
	 * Colors use #AARRGGBB. DEEP has a higher alpha than SHALLOW, so it is more opaque.
	 */
	public static final int SHALLOW = Color.parseColor("#19F0F4FB"); // 透明（浅）
	public static final int DEEP = Color.parseColor("#40F2F6FB"); // 阴影（深）

}
