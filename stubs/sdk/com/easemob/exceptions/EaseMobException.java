// Stand-in for the Easemob SDK's EaseMobException: a chat-service request that failed.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	private static final long serialVersionUID = 1L;

	public EaseMobException(String message) {
		super(message);
	}
}
