/*
 * The callback pair that CBaseService.postSuccess and postFail call on every registered listener.
 */
package com.quararen.base;

public interface IBaseServiceListener {
	void OnSuccess(Object object);
	void OnFail(String errorDescription);
}
