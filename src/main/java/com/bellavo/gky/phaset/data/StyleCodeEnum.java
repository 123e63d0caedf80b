/*
 * Lists the style codes Definds accepts, plus an UnKnown fallback constant.
 */
package com.bellavo.gky.phaset.data;

public enum StyleCodeEnum {
    StyleCodeType_1,
    StyleCodeType_2,
    StyleCodeType_3,
    StyleCodeType_4,
    StyleCodeType_9,
    StyleCodeType_17,
    StyleCodeType_20,
    StyleCodeType_UnKnown
}
