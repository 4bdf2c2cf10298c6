// Stand-in for the Baidu LBS auth SDK's LBSAuthManagerListener: hears the result of a key check.
package com.baidu.lbsapi.auth;

public interface LBSAuthManagerListener {
	void onAuthResult(int status, String msg);
}
