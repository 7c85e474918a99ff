package com.belrerel.store.network.task;

import com.belrerel.store.interfaces.TaskCallback;

/**
 * 获取失败信息后的处理
 * */

public class MsgResult {

	/** 是否执行成功 */
	public boolean successed;
	/** 用户显示提示对话框 */
	public String message;
	/** 发生异常时的异常信息 */
	public Exception exception;
	/** 成功后处理 */
	public TaskCallback taskCallback;
	/** 执行结束 */
	public Runnable finishRunnable;
}
