package com.model;

/**
 * 迎新报到的环节类型，由 DefineHandler.getNewcomersType(环节 code) 从接口返回的 code 得到。
 * code 与常量同名去掉 "Type_" 前缀(例如 "ZDY_014" 对应 Type_ZDY_014)；
 * 不认识的 code 对应 Type_None(switch 中不会命中任何环节)。
 */
public enum NewcomersType {

	/** 未定义的环节 */
	Type_None,

	// 高考院(GKY)流程
	/** 信息登记 */
	Type_GK_001,
	/** 学费缴纳 */
	Type_GK_002,
	/** 专业分流 */
	Type_GK_003,
	/** 宿舍选择 */
	Type_GK_004,
	/** 一卡通激活 */
	Type_GK_005,

	// 自定义环节
	/** 信息采集表( 教务处 ) */
	Type_ZDY_001,
	/** 预缴费(大学) / 信息采集表(中专) */
	Type_ZDY_008,
	/** 校园网业务开通 */
	Type_ZDY_012,
	/** 宿舍 -- 入宿 */
	Type_ZDY_014,
	/** 学生证办理 (身份识别单) */
	Type_ZDY_015,
	/** 宿舍 -- 入宿 */
	Type_ZDY_023,
	/** 宽带包年充值（校园网专用） */
	Type_ZDY_025,
	/** 学生证办理 (身份识别单) */
	Type_ZDY_026,

	// 固定环节
	/** 报到注册(宿舍) */
	Type_GD_002,
	/** 预缴费 */
	Type_GD_003,
	/** 报到注册(宿舍) */
	Type_GD_004,

	// 后勤环节
	/** 新生信息报送 */
	Type_HS_001,
	/** 餐卡办理 (身份识别) */
	Type_HS_002,
	/** 餐卡办理 */
	Type_HS_003
}
