/*
 * Persists app state through paired static save and get methods: settings, login data, tokens,
 * push and unread-message data, per-campus agreement flags, menu counts and small counters, each
 * in a named SharedPreferences file opened in private mode. Writes use apply(), which updates the
 * in-memory values at once and saves to disk in the background, so a get right after a save sees
 * the new value. When nothing is stored, each getter returns its own default, which may be null,
 * "", 0, 1, -1, true or false. Some files hold several keys: both user-id keys share one file, and
 * the login params share the unread-message file.
 */
package com.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.util.BadgerUtil;
import com.util.MD5;
import com.util.Utils;

import org.json.JSONObject;

/**
 * These constants name the preference files; several also serve as the key inside their own file.
 */
public class SharedPreferenceHandler {
	static final String STRING_SAVESetting = "Setting";
	static final String STRING_SAVEDictionaryParamsTime = "DictionaryParamsTime";
	static final String STRING_SAVEDictionary = "Dictionary";
	static final String STRING_SAVELoginResult = "LoginResult";
	static final String STRING_SAVEUserInfo = "UserInfo";
	static final String STRING_SAVEUserId = "UserId";
	static final String STRING_SAVEToken = "Token";
	static final String STRING_SAVELoginParams = "LoginParams";
	static final String STRING_SAVEAdvertisePath = "AdvertisePath";
	static final String STRING_SAVESessionId = "SessionId";
	static final String STRING_SAVEUmengRegistrar = "UmengRegistrar";
	static final String STRING_SAVEUmengPush = "UmengPush";
	static final String STRING_SAVEMsgNotify = "MsgNotify";
	static final String STRING_PublishProtocol = "PublishProtocol";
	static final String STRING_PublishProtocolOneCard = "PublishProtocolOneCard";
	static final String STRING_PublishProtocolPost = "PublishProtocolPost";
	static final String Save_AppMenuBarMsg = "AppMenuBarMsg";
	static final String Save_Organization = "Organization";
	static final String Save_ShopcarNum = "ShopcarNum";
	static final String Save_AutoCleanCache = "AutoCleanCache";
	static final String Recycling_Compensate = "recyclingCompensate";
	private static final String is_Open_Shop = "isOpenShop";
	private static final String loginType = "loginType";
	private static final String CampusCode = "campusCode";
	private static final String Privacy = "Privacy";
	private static final String Privacy_Info = "Privacy_Info";
	private static final String ReadPrivacy = "ReadPrivacy";


	public static void saveSetting (Context context, String setting) throws Exception {
		SharedPreferences.Editor shareEditor = context.getSharedPreferences(STRING_SAVESetting, Context.MODE_PRIVATE).edit();
		// The whole setting is kept as one string under "setting"; its format is up to the
		// callers.
		shareEditor.putString("setting", setting);
		shareEditor.apply();
	}

	public static String getSetting (Context context) throws Exception {
		SharedPreferences shareData = context.getSharedPreferences(STRING_SAVESetting, Context.MODE_PRIVATE);
		return shareData.getString("setting", null);

	}

	public static void saveDictionaryParamsTime (Context context, long time, String key) {
		SharedPreferences.Editor shareEditor = context.getSharedPreferences(STRING_SAVEDictionaryParamsTime, Context.MODE_PRIVATE).edit();
		// Each dictionary key gets its own entry "updateTime_" + key, so several dictionaries keep
		// separate timestamps in one file.
		shareEditor.putLong("updateTime_" + key, time);
		shareEditor.apply();
	}

	public static long getDictionaryParamsTime (Context context, String key) throws Exception {
		SharedPreferences shareData = context.getSharedPreferences(STRING_SAVEDictionaryParamsTime, Context.MODE_PRIVATE);
		// Zero means no time has been saved for this key.
		return shareData.getLong("updateTime_" + key, 0);
	}

	public static void saveDictionary (Context context, String dictionary) {
		SharedPreferences.Editor shareEditor = context.getSharedPreferences(STRING_SAVEDictionary, Context.MODE_PRIVATE).edit();
		shareEditor.putString("dictionary", dictionary);
		shareEditor.apply();
	}

	public static String getDictionary (Context context) throws Exception {
		SharedPreferences shareData = context.getSharedPreferences(STRING_SAVEDictionary, Context.MODE_PRIVATE);
		return shareData.getString("dictionary", null);
	}

	public static void saveLoginResult (Context context, String loginResult) throws Exception {
		SharedPreferences.Editor shareEditor = context.getSharedPreferences(STRING_SAVELoginResult, Context.MODE_PRIVATE).edit();
		shareEditor.putString("loginResult", loginResult);
		shareEditor.apply();
	}

	public static String getLoginResult(Context context) throws Exception {
		SharedPreferences shareData = context.getSharedPreferences(STRING_SAVELoginResult, Context.MODE_PRIVATE);
		return shareData.getString("loginResult", null);
	}
	
	public static void saveUserInfo (Context context, String userInfo) throws Exception {
		SharedPreferences.Editor shareEditor = context.getSharedPreferences(STRING_SAVEUserInfo, Context.MODE_PRIVATE).edit();
		shareEditor.putString("userinfo", userInfo);
		shareEditor.apply();
	}
	
	public static String getUserInfo(Context context) {
		SharedPreferences shareData = context.getSharedPreferences(STRING_SAVEUserInfo, Context.MODE_PRIVATE);
		// Null when no user info has been saved, or after removeAllSharedPreference has cleared
		// it.
		return shareData.getString("userinfo", null);
	}
	
	public static void saveXPSUserId(Context context, String userId) {
		SharedPreferences.Editor shareEditor = context.getSharedPreferences(STRING_SAVEUserId, Context.MODE_PRIVATE).edit();
		shareEditor.putString("userId", userId);
		shareEditor.apply();
	}
	
	public static String getXPSUserId (Context context) {
		SharedPreferences shareData = context.getSharedPreferences(STRING_SAVEUserId, Context.MODE_PRIVATE);
		// Returns "" rather than null when no id is stored, unlike most string getters here.
		return shareData.getString("userId", "");
	}
	
	public static void saveXPSToken (Context context, String token) throws Exception {
		SharedPreferences.Editor shareEditor = context.getSharedPreferences(STRING_SAVEToken, Context.MODE_PRIVATE).edit();
		shareEditor.putString("token", token);
		shareEditor.apply();
	}
	
	public static String getXPSToken (Context context) {
		SharedPreferences shareData = context.getSharedPreferences(STRING_SAVEToken, Context.MODE_PRIVATE);
		return shareData.getString("token", "");
	}

	public static void saveRegisterUserId(Context context, String userId) {
		SharedPreferences.Editor shareEditor = context.getSharedPreferences(STRING_SAVEUserId, Context.MODE_PRIVATE).edit();
		// Kept under "re_userId" in the same file as the login id, so clearing "userId" leaves
		// this value in place.
		shareEditor.putString("re_userId", userId);
		shareEditor.apply();
	}

	public static String getRegisterUserId (Context context) {
		SharedPreferences data = context.getSharedPreferences(STRING_SAVEUserId, Context.MODE_PRIVATE);
		String id = data.getString("userId", "");
		// Prefers the login id and falls back to the registration id; for example, with "userId"
		// empty and "re_userId" set to "42", this returns "42".
		return !Utils.isTextEmpty(id) ? id : data.getString("re_userId", "");
	}

	/**
	 * A null string passed to putString removes that key. This therefore clears the login result,
	 * user info, user id and token, writes null account and password with type 1, and resets the
	 * cart count to 0. The registration id, session id, tokens for push and the other files are
	 * kept.
	 */
	public static void removeAllSharedPreference (Context context) throws Exception {
		saveLoginResult(context, null);
		saveUserInfo(context, null);
		saveXPSUserId(context, null);
		saveXPSToken(context, null);
		saveLoginParams(context, null);
		saveShopcarNum(context, 0);
	}
	
	
	public static void saveAdvertisePath (Context context, String path) throws Exception {
		SharedPreferences.Editor shareEditor = context.getSharedPreferences(STRING_SAVEAdvertisePath, Context.MODE_PRIVATE).edit();
		// Stores the MD5 digest of the path, not the path itself, so getAdvertisePath returns that
		// digest; a null path removes the entry.
		shareEditor.putString("advertisePath", path == null ? null : MD5.getStringMD5String(path));
		shareEditor.apply();
	}
	
	public static String getAdvertisePath (Context context) throws Exception {
		SharedPreferences shareData = context.getSharedPreferences(STRING_SAVEAdvertisePath, Context.MODE_PRIVATE);
		return shareData.getString("advertisePath", null);
	}
	


	public static void saveSessionId (Context context, String sessionId) throws Exception {
		SharedPreferences.Editor shareEditor = context.getSharedPreferences(STRING_SAVESessionId, Context.MODE_PRIVATE).edit();
		shareEditor.putString("sessionId", sessionId);
		shareEditor.apply();
	}


	public static String getSessionId (Context context) throws Exception {
		SharedPreferences shareData = context.getSharedPreferences(STRING_SAVESessionId, Context.MODE_PRIVATE);
		// Null when no session id has been saved.
		return shareData.getString("sessionId", null);
	}

	/**
	 * 友盟的 Registrak device token
	 * @param context
	 * @param registrar
	 * @throws Exception
	 */
	public static void saveUmengRegistrar (Context context, String registrar) throws Exception {
		SharedPreferences.Editor shareEditor = context.getSharedPreferences(STRING_SAVEUmengRegistrar, Context.MODE_PRIVATE).edit();
		// Each save replaces the single stored token.
		shareEditor.putString("device_token", registrar);
		shareEditor.apply();
	}

	public static String getUmengRegistrar (Context context) throws Exception {
		SharedPreferences shareData = context.getSharedPreferences(STRING_SAVEUmengRegistrar, Context.MODE_PRIVATE);
		// Returns "" when no device token has been saved.
		return shareData.getString("device_token", "");
	}

	/**
	 * 友盟推送的消息
	 * @param context
	 * @param pushMsg
	 * @throws Exception
	 */
	public static void savePushMsg (Context context, String pushMsg) throws Exception {
		SharedPreferences.Editor shareEditor = context.getSharedPreferences(STRING_SAVEUmengPush, Context.MODE_PRIVATE).edit();
		// Only the latest push message is kept; each save overwrites the previous one.
		shareEditor.putString("pushObj", pushMsg);
		shareEditor.apply();
	}

	public static String getPushMsg (Context context) throws Exception {
		SharedPreferences shareData = context.getSharedPreferences(STRING_SAVEUmengPush, Context.MODE_PRIVATE);
		return shareData.getString("pushObj", null);
	}

	/**
	 * 保存未读消息信息类
	 * @param context
	 * @param msgNotify
	 * @throws Exception
	 */
	public static void saveMsgNotify (Context context, String msgNotify) throws Exception {
		SharedPreferences.Editor shareEditor = context.getSharedPreferences(STRING_SAVEMsgNotify, Context.MODE_PRIVATE).edit();
		// The file name doubles as the key for the stored JSON string.
		shareEditor.putString(STRING_SAVEMsgNotify, msgNotify);
		shareEditor.apply();

		// The string is saved before it is parsed, so text that is not valid JSON is still stored
		// even though this method then throws.
		JSONObject json = new JSONObject(msgNotify);
		// optInt yields 0 when "msg" is missing, and that 0 is what gets passed on as the badge
		// count.
		int msg = json.optInt("msg");
		BadgerUtil.addBadger(context, msg);
	}

	public static String getMsgNotify (Context context) throws Exception {
		SharedPreferences shareData = context.getSharedPreferences(STRING_SAVEMsgNotify, Context.MODE_PRIVATE);
		return shareData.getString(STRING_SAVEMsgNotify, null);
	}

	public static void saveLoginParams (Context context, LoginParamsItem params) throws Exception {
		// Login credentials go into the same file as the unread-message JSON, under the separate
		// keys "account", "password" and "type".
		SharedPreferences.Editor shareEditor = context.getSharedPreferences(STRING_SAVEMsgNotify, Context.MODE_PRIVATE).edit();
		String account = null,password = null;
		// Type 1 is written when params is null, matching the default that getLoginParamsItem
		// reads back.
		int type = 1;
		if (params != null) {
			account = params.userAccount;
			password = params.userPassword;
			type = params.userType;
		}
		shareEditor.putString("account", account);
		shareEditor.putString("password", password);
		shareEditor.putInt("type", type);
		shareEditor.apply();
	}

	public static LoginParamsItem getLoginParamsItem (Context context) throws Exception {
		SharedPreferences shareData = context.getSharedPreferences(STRING_SAVEMsgNotify, Context.MODE_PRIVATE);

		LoginParamsItem params = new LoginParamsItem();
		params.userAccount = shareData.getString("account", null);
		params.userPassword = shareData.getString("password", null);
		params.userType = shareData.getInt("type", 1);

		// Returns null unless both account and password are stored, so after
		// removeAllSharedPreference this yields null; a stored type alone never produces a result.
		return (LoginParamsItem) (params.userAccount != null && params.userPassword != null ? params : (LoginParamsItem) null);
	}

	/**
	 * 发布协议
	 */
	public static void savePublishProtocol (Context context, String campusCode) {
		SharedPreferences.Editor shareEditor = context.getSharedPreferences(STRING_PublishProtocol, Context.MODE_PRIVATE).edit();
		// The flag is keyed per campus, e.g. "protocol_abc" for code "abc"; no method here writes
		// false back.
		shareEditor.putBoolean("protocol_" + campusCode, true);
		shareEditor.apply();
	}

	public static boolean getPublishProtocol (Context context, String campusCode) {
		SharedPreferences shared = context.getSharedPreferences(STRING_PublishProtocol, Context.MODE_PRIVATE);
		return shared.getBoolean("protocol_" + campusCode, false);
	}

	public static void savePublishProtocolOneCard (Context context, String campusCode) {
		SharedPreferences.Editor shareEditor = context.getSharedPreferences(STRING_PublishProtocolOneCard, Context.MODE_PRIVATE).edit();
		// Kept in its own file with the "protocolOnecard_" prefix, so it is independent of the
		// general protocol flag for the same campus.
		shareEditor.putBoolean("protocolOnecard_" + campusCode, true);
		shareEditor.apply();
	}

	public static boolean getPublishProtocolOneCard (Context context, String campusCode) {
		SharedPreferences shared = context.getSharedPreferences(STRING_PublishProtocolOneCard, Context.MODE_PRIVATE);
		return shared.getBoolean("protocolOnecard_" + campusCode, false);
	}

	public static void savePublishProtocolPost (Context context, String campusCode) {
		SharedPreferences.Editor shareEditor = context.getSharedPreferences(STRING_PublishProtocolPost, Context.MODE_PRIVATE).edit();
		// Same per-campus pattern, with the "protocolPost_" prefix in a third file.
		shareEditor.putBoolean("protocolPost_" + campusCode, true);
		shareEditor.apply();
	}

	public static boolean getPublishProtocolPost (Context context, String campusCode) {
		SharedPreferences shared = context.getSharedPreferences(STRING_PublishProtocolPost, Context.MODE_PRIVATE);
		return shared.getBoolean("protocolPost_" + campusCode, false);
	}

	public static void saveAppMenuBarMsg (Context context, String menuBarId, String menuBarNum) {
		SharedPreferences.Editor shareEditor = context.getSharedPreferences(Save_AppMenuBarMsg, Context.MODE_PRIVATE).edit();
		// menuBarId itself is the key, so each menu entry keeps its own count string in this file.
		shareEditor.putString(menuBarId, menuBarNum);
		shareEditor.apply();
	}

	public static String getAppMenuBarMsg (Context context, String menuBarId) {
		SharedPreferences shared = context.getSharedPreferences(Save_AppMenuBarMsg, Context.MODE_PRIVATE);
		// Null for any menu id that has never been saved.
		return shared.getString(menuBarId, null);
	}

	public static void saveOrganization (Context context, String organization) {
		SharedPreferences.Editor shareEditor = context.getSharedPreferences(Save_Organization, Context.MODE_PRIVATE).edit();
		shareEditor.putString("organization", organization);
		shareEditor.apply();
	}

	public static String getOrganization (Context context) {
		SharedPreferences shared = context.getSharedPreferences(Save_Organization, Context.MODE_PRIVATE);
		return shared.getString("organization", null);
	}


	public static void saveShopcarNum (Context context, int shopcarNum) {
		SharedPreferences.Editor shareEditor = context.getSharedPreferences(Save_ShopcarNum, Context.MODE_PRIVATE).edit();
		shareEditor.putInt("shopcarNum", shopcarNum);
		shareEditor.apply();
	}

	public static int getShopcarNum (Context context) {
		SharedPreferences shared = context.getSharedPreferences(Save_ShopcarNum, Context.MODE_PRIVATE);
		// 0 when no count has been saved; removeAllSharedPreference also writes 0.
		return shared.getInt("shopcarNum", 0);
	}

	public static void saveAutoCleanCache (Context context, long time) {
		SharedPreferences.Editor shareEditor = context.getSharedPreferences(Save_AutoCleanCache, Context.MODE_PRIVATE).edit();
		shareEditor.putLong("time", time);
		shareEditor.apply();
	}

	public static long getAutoCleanCache (Context context) {
		SharedPreferences shared = context.getSharedPreferences(Save_AutoCleanCache, Context.MODE_PRIVATE);
		// -1 marks that no clean time has ever been saved, which keeps it distinct from a stored
		// 0.
		return shared.getLong("time", -1);
	}

	public static void saveRecycleCompensate (Context context, String content) {
		SharedPreferences.Editor shareEditor = context.getSharedPreferences(Recycling_Compensate, Context.MODE_PRIVATE).edit();
		shareEditor.putString(Recycling_Compensate, content);
		shareEditor.apply();
	}

	public static String getRecycleCompensate (Context context) {
		SharedPreferences shared = context.getSharedPreferences(Recycling_Compensate, Context.MODE_PRIVATE);
		// Returns "" rather than null when nothing has been saved.
		return shared.getString(Recycling_Compensate, "");
	}

	public static void saveIsOpenShop (Context context, boolean isOpen) {
		SharedPreferences.Editor shareEditor = context.getSharedPreferences(is_Open_Shop, Context.MODE_PRIVATE).edit();
		shareEditor.putBoolean(is_Open_Shop, isOpen);
		shareEditor.apply();
	}

	public static int getLoginType (Context context) {
		SharedPreferences shared = context.getSharedPreferences(loginType, Context.MODE_PRIVATE);
		// Defaults to 1, the same default used for the login params type.
		return shared.getInt(loginType, 1);
	}

	public static void saveLoginType (Context context, int type) {
		SharedPreferences.Editor shareEditor = context.getSharedPreferences(loginType, Context.MODE_PRIVATE).edit();
		shareEditor.putInt(loginType, type);
		shareEditor.apply();
	}



	public static boolean getIsOpenShop (Context context) {
		SharedPreferences shared = context.getSharedPreferences(is_Open_Shop, Context.MODE_PRIVATE);
		// Defaults to true, so the shop counts as open until false is saved.
		return shared.getBoolean(is_Open_Shop, true);
	}

	public static void savePrivacy (Context context, boolean isPrivacy) {
		SharedPreferences.Editor shareEditor = context.getSharedPreferences(Privacy, Context.MODE_PRIVATE).edit();
		shareEditor.putBoolean(Privacy, isPrivacy);
		shareEditor.apply();
	}

	public static boolean getPrivacy (Context context) {
		SharedPreferences shared = context.getSharedPreferences(Privacy, Context.MODE_PRIVATE);
		// False until a value has been saved.
		return shared.getBoolean(Privacy, false);
	}

	public static void saveReadPrivacy (Context context, boolean isReadPrivacy) {
		// Kept in the Privacy_Info file under the ReadPrivacy key, apart from the Privacy flag's
		// own file.
		SharedPreferences.Editor shareEditor = context.getSharedPreferences(Privacy_Info, Context.MODE_PRIVATE).edit();
		shareEditor.putBoolean(ReadPrivacy, isReadPrivacy);
		shareEditor.apply();
	}

	public static boolean getReadPrivacy (Context context) {
		SharedPreferences shared = context.getSharedPreferences(Privacy_Info, Context.MODE_PRIVATE);
		return shared.getBoolean(ReadPrivacy, false);
	}

}
