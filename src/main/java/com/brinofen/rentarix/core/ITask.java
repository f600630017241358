/*
 * Runnable contract for pooled tasks: a name, a state from the three constants, and release and
 * cancel hooks.
 */
package com.brinofen.rentarix.core;

/**
 * 任务状态规则
 * 
 * 1. Pending --> 表示此任务正在队列中排队等待 2. Running --> 表示此任务在资源充足的情况下已经执行
 * 3. Over --> 表示此任务已经执行完成
 */
public interface ITask extends Runnable {
	public final int PENDING = 160;
	public final int RUNNING = 161;
	public final int OVER = 162;

	public String getName();

	public int getState();

	public void released();

	public void cancel();

}
