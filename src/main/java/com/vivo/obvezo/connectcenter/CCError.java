/*
 * Enum pairing each error with a numeric code from CCErrorCode and a fixed English message.
 * getCode and getMsg return these two values unchanged, for example 408 and "Time out!" for
 * TimeOut.
 */
package com.vivo.obvezo.connectcenter;

public enum CCError
{
	BadRequest(CCErrorCode.BAD_REQUEST, "Syntax error!"),
	Unauthorized(CCErrorCode.UNAUTHORIZED, "Unauthorized!"),
	NotFound(CCErrorCode.REQUEST_NOT_FOUND, "Not found!"),
	NotAcceptable(CCErrorCode.NOT_ACCEPTABLE, "Resource not acceptable!"),
	TimeOut(CCErrorCode.TIME_OUT, "Time out!"),
	PreConditionFailed(CCErrorCode.PRECONDITION_FAILED, "Precondition Failed!"),
	NotLogin(CCErrorCode.NOT_LOGIN, "Account Not login.");

	private final int code;
	private final String msg;

	CCError(int code, String msg)
	{
		this.code = code;
		this.msg = msg;
	}

	public int getCode()
	{
		return code;
	}

	public String getMsg()
	{
		return msg;
	}
}
