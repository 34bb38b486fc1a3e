/*
 * Holds the strings shared by the C2DM code: intent extra names, the broadcast actions the
 * receiver sends after registration, and the registration error codes it compares against.
 */
package com.zalveria.c2dm;

public class C2DMConfig {

	public static final String C2DM_ACCOUNT_EXTRA = "account_name";
	public static final String C2DM_MESSAGE_EXTRA = "message";
	public static final String C2DM_BADGE_EXTRA = "badge";

	/**
	 * Broadcast action names sent by C2DMReceiver after registration, unregistration or errors.
	 */
	public static final String C2DM_REGISTRATION_SUCCESS = "C2DM_REGISTRATION_SUCCESS";
	public static final String C2DM_ERROR_REGISTRATION = "C2DM_ERROR_REGISTRATION";
	public static final String C2DM_NOTIFICATION_RECIEVED = "C2DM_NOTIFICATION_RECIEVED";
	public static final String C2DM_MESSAGE_SYNC = "sync";

	/**
	 * Error codes that C2DMReceiver compares against the incoming "error" extra, ignoring case.
	 */
	public static final String C2DM_REG_ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
	public static final String C2DM_REG_ERROR_ACCOUNT_MISSING = "ACCOUNT_MISSING";
	public static final String C2DM_REG_ERROR_AUTHENTICATION_FAILED = "AUTHENTICATION_FAILED";
	public static final String C2DM_REG_ERROR_INVALID_SENDER = "INVALID_SENDER";
	public static final String C2DM_REG_ERROR_PHONE_REGISTRATION_ERROR = "PHONE_REGISTRATION_ERROR";
	public static final String C2DM_REG_ERROR_TOO_MANY_REGISTRATIONS = "TOO_MANY_REGISTRATIONS";
}
