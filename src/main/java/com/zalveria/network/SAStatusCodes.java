/*
 * Shared string keys, intent actions and int codes that the request, handler and broadcast code
 * use to name Bundle entries and intents. The class is abstract, so it holds only constants and is
 * not instantiated.
 */
package com.zalveria.network;

public abstract class SAStatusCodes {
	
	/**
	 * Extra keys
	 */
	//Header
	public static final String HEADER_KEY_DEVICE_ID = "deviceId";
	public static final String HEADER_KEY_USERNAME = "userName";
	/**
	 * Same text as DATA_KEY_PASSWORD, so both name one entry if put in the same Bundle or Intent.
	 */
	public static final String HEADER_KEY_PASSWORD = "password";
	public static final String HEADER_KEY_ENABLE_PUSH = "enablePush";
		
	//Message 
	public static final String MESSAGE_KEY_OK = "OK";
	public static final String MESSAGE_KEY_ERROR = "ERROR";
	public static final String MESSAGE_KEY_REFRESH = "REFRESH";
	public static final String MESSAGE_KEY_REVOKE_BY_ADMIN = "ADMIN";
	public static final String MESSAGE_KEY_REVOKE_BY_USER = "USER";
	
	//Actions
	public static final String ACTION_UPDATE = "com.zalveria.mdm.ACTION_UPDATE";
	/**
	 * Actions share the com.zalveria.mdm. prefix also used by the literal LOGIN_FINISHED,
	 * LOGOUT_FINISHED and REQUEST_FAILED broadcasts in the network and handler code.
	 */
	public static final String ACTION_LOGIN = "com.zalveria.mdm.ACTION_LOGIN";
	public static final String ACTION_ACK = "com.zalveria.mdm.ACTION_ACK";
	public static final String ACTION_POLICY = "com.zalveria.mdm.ACTION_POLICY";
	public static final String ACTION_CHECKIN = "com.zalveria.mdm.ACTION_CHECKIN";
	public static final String ACTION_TEXT = "com.zalveria.mdm.ACTION_TEXT";
	public static final String ACTION_WIPE = "com.zalveria.mdm.ACTION_WIPE";
	public static final String ACTION_LOCK = "com.zalveria.mdm.ACTION_LOCK";
	public static final String ACTION_DISABLE_ADMIN = "com.zalveria.mdm.ACTION_DISABLE_ADMIN";
	public static final String ACTION_RESET_PASS = "com.zalveria.mdm.ACTION_RESET_PASS";
	
	public static final String ACTION_REFRESH = "com.zalveria.mdm.ACTION_REFRESH";
	
	/**
	 * Push command codes
	 */
	public static final int PUSH_COMMAND_UPDATE = 812;
	/**
	 * Codes are distinct ints, so a switch can tell them apart; each shares its suffix with an
	 * ACTION_ constant above.
	 */
	public static final int PUSH_COMMAND_LOGIN = 799;
	public static final int PUSH_COMMAND_ACK = 798;
	public static final int PUSH_COMMAND_POLICY = 813;
	public static final int PUSH_COMMAND_CHECKIN = 797;
	public static final int PUSH_COMMAND_TEXT = 811;
	public static final int PUSH_COMMAND_WIPE = 814;
	public static final int PUSH_COMMAND_LOCK = 815;
	public static final int PUSH_COMMAND_DISABLE_ADMIN = 817;
	public static final int PUSH_COMMAND_RESET_PASS = 816;
	
	public static final int PUSH_COMMAND_REFRESH = 850;
	
	/**
	 * Push keys
	 */
	public static final String MESSAGE_KEY_PUSH_COMMAND = "message_key_push_command";
	public static final String MESSAGE_KEY_PUSH_DATA = "message_key_push_data";
	public static final String MESSAGE_KEY_UPDATE_TIME = "message_key_update_time";
	
	/**
	 * Extra keys
	 */
	public static final String DATA_KEY_URL = "data_key_url";
	/**
	 * Login bundles carry the URL, username, password, domain and manual flag under these keys;
	 * SALoginHandler saves the first four back on a successful manual login.
	 */
	public static final String DATA_KEY_USERNAME = "data_key_username";
	public static final String DATA_KEY_PASSWORD = "password";
	public static final String DATA_KEY_DEVICE_INFO = "data_key_device_info";
	public static final String DATA_KEY_APP_INFO = "data_key_app_info";
	public static final String DATA_KEY_POLICIES = "data_key_policies";
	/**
	 * Added by the worker to each parsed response, holding the request's type.
	 */
	public static final String DATA_KEY_REQ_TYPE = "data_key_req_type";
	/**
	 * True for a login the user started; it is set from the negated auto-login flag and echoed
	 * into LOGIN_FINISHED.
	 */
	public static final String DATA_KEY_MANUAL_LOGIN = "data_key_manual_login";
	public static final String DATA_KEY_OLD_VERSION = "data_key_old_version";
	public static final String DATA_KEY_DOMAIN = "data_key_domain";
	public static final String DATA_KEY_STATUS_CODE = "data_key_status_code";
	public static final String DATA_KEY_STATUS_MESSAGE = "data_key_status_message";
	public static final String DATA_KEY_PAYLOAD = "data_key_payload";
	
	
	/**
	 * Response keys
	 */
	public static final String RESPONSE_KEY_STATUS = "response_key_status";
	/**
	 * Its value reads response_code_error, unlike the response_key_ prefix of its neighbours, so
	 * only the constant matches it.
	 */
	public static final String RESPONSE_KEY_ERROR = "response_code_error";
	/**
	 * Read with default true by the keep-alive handler but false by the login handler, so a
	 * response lacking this key counts as OK for one and as failed for the other.
	 */
	public static final String RESPONSE_KEY_OK = "response_key_ok";
	public static final String RESPONSE_KEY_SERVER_VERSION = "response_key_server_version";
	
	/**
	 * GCM Keys
	 */
	public static final String GCM_KEY_REGISTER = "gcm_key_register";
	public static final String GCM_KEY_UPDATE = "gcm_key_update";
}
