/*
 * Turns codes found in server data into local enums, drawables and counts. Native service codes
 * and center-page display styles are looked up in two static maps. Newcomer step codes are matched
 * against NewcomersType constant names. Unread counts are read from the JSON saved in shared
 * preferences. Enum lookups fall back to an Unknown or None constant and counts fall back to 0, so
 * none of these methods returns null.
 */
package com.model;

import android.content.Context;

import com.model.http.DataLoader;
import com.bellavo.gky.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 接口中各种 code 与本地类型的对应：原生服务、问答类型、证件中心页面、迎新环节、未读消息
 */
public class DefineHandler {

	/*************** 问答类型(在线咨询/常见问题的 typeNum) ***************/
	/** 通用办事 */
	public static final String QAType_TYBS = "TYBS";
	/** 在线报修 */
	public static final String QAType_ZXBX = "ZXBX";
	/** 离校办理 */
	public static final String QAType_LXBL = "LXBL";
	/** 入学办理 */
	public static final String QAType_RXBL = "RXBL";
	/** 考试报名 */
	public static final String QAType_KSBM = "KSBM";
	/** 选课咨询 */
	public static final String QAType_XKZX = "XKZX";

	/**
	 * 原生服务类型：服务项的 nativeCode 对应的本地页面，见 DataLoader.openNativeOrThirdWeb
	 */
	public enum NativeType {
		/** 不是原生服务(用网页打开) */
		Type_UnKnown,
		/** 通用办事 */
		Type_TYBS,
		/** 在线报修(宿舍报修) */
		Type_ZXBX,
		/** 我的维修 */
		Type_WDWX,
		/** 巡检维修 */
		Type_XJWX,
		/** 离校办理 */
		Type_LXBL,
		/** 新离校必办 */
		Type_XLXBB,
		/** 入学办理(迎新) */
		Type_RXBL,
		/** 报到办理 */
		Type_BDBL,
		/** 现场报到(入校教务办理) */
		Type_XCBD,
		/** 课程表 */
		Type_KCB,
		/** 课程安排 */
		Type_KCAP,
		/** 当日缺勤 */
		Type_DRQQ,
		/** 带班情况 */
		Type_DBQK,
		/** 证件服务中心 */
		Type_ZJFW,
		/** 热点信息 */
		Type_RDXX,
		/** 一卡通 */
		Type_YKT,
		/** 支付中心 */
		Type_ZFZX,
		/** 公告动态 */
		Type_GGDT,
		/** 餐具回收 */
		Type_CJHS,
		/** 我的校园(旧版主页) */
		Type_WDXY,
		/** 二手市场(搜索) */
		Type_ESSC,
		/** 失物招领(搜索) */
		Type_SWZL,
		/** 兼职招聘(搜索) */
		Type_JZZP,
		/** 离校服务信息 */
		Type_LXFW
	}

	/**
	 * A double-brace HashMap: an anonymous subclass whose initializer fills the map.
	 * serialVersionUID is declared because HashMap is Serializable. The keys are upper case to
	 * match getNativeType's toUpperCase. A new NativeType constant also needs a put here, or its
	 * code keeps mapping to Type_UnKnown.
	 */
	static final HashMap<String, NativeType> mNativeTypeMap = new HashMap<String, NativeType>() {
		private static final long serialVersionUID = 1L;
		{
			put("TYBS", NativeType.Type_TYBS);
			put("ZXBX", NativeType.Type_ZXBX);
			put("WDWX", NativeType.Type_WDWX);
			put("XJWX", NativeType.Type_XJWX);
			put("LXBL", NativeType.Type_LXBL);
			put("XLXBB", NativeType.Type_XLXBB);
			put("RXBL", NativeType.Type_RXBL);
			put("BDBL", NativeType.Type_BDBL);
			put("XCBD", NativeType.Type_XCBD);
			put("KCB", NativeType.Type_KCB);
			put("KCAP", NativeType.Type_KCAP);
			put("DRQQ", NativeType.Type_DRQQ);
			put("DBQK", NativeType.Type_DBQK);
			put("ZJFW", NativeType.Type_ZJFW);
			put("RDXX", NativeType.Type_RDXX);
			put("YKT", NativeType.Type_YKT);
			put("ZFZX", NativeType.Type_ZFZX);
			put("GGDT", NativeType.Type_GGDT);
			put("CJHS", NativeType.Type_CJHS);
			put("WDXY", NativeType.Type_WDXY);
			put("ESSC", NativeType.Type_ESSC);
			put("SWZL", NativeType.Type_SWZL);
			put("JZZP", NativeType.Type_JZZP);
			put("LXFW", NativeType.Type_LXFW);
		}
	};

	/**
	 * @param code 服务项的 nativeCode(不区分大小写)
	 * @return 对应的原生服务类型，空或不认识的 code 为 Type_UnKnown
	 */
	public static NativeType getNativeType(String code) {
		// A null or empty code returns before toUpperCase, which would throw on null.
		if (code == null || code.length() == 0) {
			return NativeType.Type_UnKnown;
		}
		// Example: "kcb" becomes "KCB" and maps to Type_KCB. "ABC" is not a key, so get returns
		// null and Type_UnKnown is returned.
		NativeType type = mNativeTypeMap.get(code.toUpperCase());
		return type != null ? type : NativeType.Type_UnKnown;
	}

	/**
	 * 证件服务中心各模块的展示方式(displayStyle)
	 */
	public enum CenterPageType {
		Type_UnKnown,
		/** 资讯列表 */
		Type_InfoList,
		/** 考试报名列表 */
		Type_ExamList,
		/** 培训报名列表 */
		Type_TrainingList,
		/** 资讯详情 */
		Type_InformationDetail,
		/** 离校服务 */
		Type_LeaveSchool,
		/** 常见问题 */
		Type_CommonProblem,
		/** 心理评估 */
		Type_Psychological
	}

	/**
	 * These keys are matched case-sensitively, unlike the native codes, so "InfoList" maps to
	 * Type_UnKnown.
	 */
	static final HashMap<String, CenterPageType> mCenterPageTypeMap = new HashMap<String, CenterPageType>() {
		private static final long serialVersionUID = 1L;
		{
			put("infoList", CenterPageType.Type_InfoList);
			put("examList", CenterPageType.Type_ExamList);
			put("trainingList", CenterPageType.Type_TrainingList);
			put("informationDetail", CenterPageType.Type_InformationDetail);
			put("leaveSchool", CenterPageType.Type_LeaveSchool);
			put("commonProblem", CenterPageType.Type_CommonProblem);
			put("psychological", CenterPageType.Type_Psychological);
		}
	};

	/**
	 * @param displayStyle 模块的 displayStyle
	 * @return 对应的页面类型，不认识的为 Type_UnKnown
	 */
	public static CenterPageType getCenterPageType(String displayStyle) {
		// Checking containsKey before get means an unknown style gives Type_UnKnown rather than
		// null.
		if (displayStyle == null || !mCenterPageTypeMap.containsKey(displayStyle)) {
			return CenterPageType.Type_UnKnown;
		}
		return mCenterPageTypeMap.get(displayStyle);
	}

	/**
	 * @param code 迎新环节的 code，例如 "GK_001"
	 * @return 对应的环节类型，不认识的 code 为 Type_None
	 */
	public static NewcomersType getNewcomersType(String code) {
		if (code != null && code.length() > 0) {
			for (NewcomersType type : NewcomersType.values()) {
				// Each constant's name is compared, ignoring case, with "Type_" plus the code, so
				// "gk_001" matches Type_GK_001. The scan visits the constants in declaration order
				// and returns the first match.
				if (type.name().equalsIgnoreCase("Type_" + code)) {
					return type;
				}
			}
		}
		return NewcomersType.Type_None;
	}

	/**
	 * 迎新预约各项的图标
	 * @param typeCode 预约项的 typeCode："order" 为我的订单，其余为预约商品
	 */
	public static int getEnrolReservationType(String typeCode) {
		// Putting the literal first means a null typeCode is accepted; it falls through to the
		// goods icon.
		if ("order".equalsIgnoreCase(typeCode)) {
			return R.drawable.icon_enrol_reservation_order;
		}
		return R.drawable.icon_enrol_reservation_goods;
	}

	/**
	 * 未读信息(user/untreated 的应答，由 SharedPreferenceHandler.saveMsgNotify 保存)中的数目
	 * @param key 例如 "msg" 未读消息、"friend" 好友申请、"integral" 积分
	 * @return 没有保存或没有该项时为 0
	 */
	public static int getMsgNotifyType(Context context, String key) {
		try {
			String msgNotify = SharedPreferenceHandler.getMsgNotify(context);
			if (msgNotify != null) {
				// optInt with default 0 covers a missing key. A parse error in the saved string is
				// caught below and also gives 0.
				return new JSONObject(msgNotify).optInt(key, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * @return 个人中心需要提示的未读数：未读消息和好友申请
	 */
	public static int getAllUnreadCount(Context context) {
		// Each call reads and parses the saved JSON again. Example:
		// {"msg":3,"friend":1,"integral":5} gives 4, because integral is not counted.
		return getMsgNotifyType(context, "msg") + getMsgNotifyType(context, "friend");
	}

	/**
	 * 未读提示只对登录用户显示
	 */
	public static boolean isShowRedPoint(Context context) {
		// Login state comes from DataLoader.isLogin, which is true whenever parsable user info is
		// saved.
		return DataLoader.getInstance().isLogin();
	}

	/**
	 * @return 有新的好友申请时显示"我的好友"上的提示
	 */
	public static boolean isMsgMyfriendVisible(Context context) {
		// The && short-circuits, so when logged out the saved counts are not read at all.
		return isShowRedPoint(context) && getMsgNotifyType(context, "friend") != 0;
	}
}
