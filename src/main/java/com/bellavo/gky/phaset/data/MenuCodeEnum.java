package com.bellavo.gky.phaset.data;

/**
 * 资源分类ID
 *
 */
public enum MenuCodeEnum {
    MenuCodeType_Campus,
    MenuCodeType_Profession,
    MenuCodeType_Traffic,
    MenuCodeType_Figure,
    MenuCodeType_Activity,
    MenuCodeType_Donate,
    MenuCodeType_Trace,
    /**
     * Lists the known menu code types plus an UnKnown fallback constant.
     */
    MenuCodeEnum_UnKnown
}
