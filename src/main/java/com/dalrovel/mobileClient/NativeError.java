package com.dalrovel.mobileClient;

/**
 * A crash of the native engine, as its crash handler reports it.
 */
public class NativeError extends Error {
	private static final long serialVersionUID = 1L;

	public int m_AccountID;

	public NativeError(String _szMessage, StackTraceElement[] _kStack, int _nAccountID) {
		super(_szMessage);
		setStackTrace(_kStack);
		m_AccountID = _nAccountID;
	}
}
