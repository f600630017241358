/*
 * Mutable bean of seven int values with a getter and setter for each; every value stays 0 until
 * its setter is called. Implementing Serializable lets the whole object travel as a single
 * serializable value.
 */
package com.brinofen.rentarix.consult.util.recommend.entity;

import java.io.Serializable;

/**
 * 
 * @Type Params
 * @Desc 拖拽动画参数（起点、终点、颜色、边长、状态栏高度），随广播传给悬浮窗
 */
public class Params implements Serializable {

	/**
	 * A fixed serialVersionUID keeps objects written before a compatible field change readable,
	 * instead of Java deriving a new id from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private int fromX; // 起点X
	private int fromY; // 起点Y
	private int toX; // 终点X
	private int toY; // 终点Y
	private int color; // 背景颜色
	private int edge; // 边长
	private int statusHeight; // 状态栏高度

	public int getFromX() {
		return fromX;
	}

	public void setFromX(int fromX) {
		this.fromX = fromX;
	}

	public int getFromY() {
		return fromY;
	}

	public void setFromY(int fromY) {
		this.fromY = fromY;
	}

	public int getToX() {
		return toX;
	}

	public void setToX(int toX) {
		this.toX = toX;
	}

	public int getToY() {
		return toY;
	}

	public void setToY(int toY) {
		this.toY = toY;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getEdge() {
		return edge;
	}

	public void setEdge(int edge) {
		this.edge = edge;
	}

	public int getStatusHeight() {
		return statusHeight;
	}

	public void setStatusHeight(int statusHeight) {
		this.statusHeight = statusHeight;
	}

}
