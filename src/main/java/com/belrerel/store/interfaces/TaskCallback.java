/*
 * Callback that reports only whether a task succeeded or failed, with no result data.
 */
package com.belrerel.store.interfaces;

public interface TaskCallback {
	public void onSucceed();

	public void onFailed();
}
