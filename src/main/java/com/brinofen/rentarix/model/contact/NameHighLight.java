/*
 * A mutable name span; callers read and write begin and end directly.
 */
package com.brinofen.rentarix.model.contact;

/**
 * 姓名中需要高亮显示的一段：[begin, end)
 */
public class NameHighLight {

	public int begin;
	public int end;

	public NameHighLight(int begin, int end) {
		this.begin = begin;
		this.end = end;
	}

}
