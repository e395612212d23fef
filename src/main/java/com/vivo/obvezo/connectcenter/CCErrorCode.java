package com.vivo.obvezo.connectcenter;

/**
 * These values are reused HTTP status numbers, so they have gaps. Callers should compare against
 * the named constants, not ranges. 413 here means no account login, not the HTTP meaning.
 */
public class CCErrorCode
{
	/*
	 * 注意：
	 * Errorcode 主要沿用http错误码，番号不连
	 */

	/**
	  * 400, Bad request
	  * Syntax error, 服务端收不到完整的请求，一般是参数问题
	  */
	public final static int BAD_REQUEST = 400;

	/**
	  * 401, Unauthorized
	  * Role is wrong, 该请求需要用户认证
	  */
	public final static int UNAUTHORIZED = 401;

	/**
	  * 404, not found
	  * Cannot find request resource
	  */
	public final static int REQUEST_NOT_FOUND = 404;

	/**
	  * 406, Not acceptable
	  * Cannot find Not Acceptable following request's head
	  */
	public final static int NOT_ACCEPTABLE = 406;

	/**
	  * 408,  Time out
	  * It doesn't request in configurable period of time？
	  */
	public final static int TIME_OUT = 408;

	/**
	  * 412,  Precondition Failed
	  * 当服务端判断出现条件码的响应时返回
	  */
	public final static int PRECONDITION_FAILED = 412;

	/**
	 * 413, Account Not Login
	 * 当用户未登录帐号时，直接返回
	 */
	public final static int NOT_LOGIN = 413;

}
