// Stand-in for the Easemob SDK's EMCallBack: hears how a chat-service request ended.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
