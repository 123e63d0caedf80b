/*
 * Lists column identifiers in two groups, ColumnType_* and ColumnCode_*, which Definds fills from
 * server code strings, plus an UnKnown fallback constant.
 */
package com.bellavo.gky.phaset.data;

/**
 * 栏目id
 *
 */
public enum ColumnEnum {
    ColumnType_Headline,
    ColumnType_News,
    ColumnType_Notice,
    ColumnType_Original,
    ColumnType_Vote,
    ColumnType_Survey,
    ColumnType_Huashang,
    ColumnType_Xiaoyou,
    
    //以下为栏目Code
    ColumnCode_hall,
    ColumnCode_serve,
    ColumnCode_work,
    ColumnCode_enrol,
    ColumnCode_video,
    ColumnCode_graduate,
    ColumnCode_jiuye,
    ColumnCode_chuangye,
    ColumnCode_huashangjie,
    ColumnCode_store,
    ColumnCode_groupbuy,
    ColumnCode_casual,
    ColumnCode_activity,
    ColumnCode_community,
    ColumnCode_plate,
    ColumnCode_trip,
	/**
	 * Never stored in Definds' table; the lookup returns it only as the fallback for unmatched
	 * input.
	 */
	ColumnType_UnKnown
}
