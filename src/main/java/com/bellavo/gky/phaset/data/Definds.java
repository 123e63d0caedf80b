/*
 * Turns string codes into the channel, column, menu-code and style-code enums through four static
 * lookup tables. It also maps integer resource type codes to a drawable, a label string and a text
 * color. Each lookup helper first rejects null or empty input, then consults its table, and
 * returns the matching UnKnown constant when either check fails, so callers never get null. The
 * three owner helpers share one switch shape, in which type 5 is further refined by
 * DefineHandler.getNativeType(typeName). The tables are filled at class initialization, so no call
 * order is required.
 */
package com.bellavo.gky.phaset.data;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.ViewGroup;

import com.model.DefineHandler;
import com.util.Utils;
import com.bellavo.gky.R;

import java.util.HashMap;

/**
 * Holds no instance state; every member is static.
 */
public class Definds {

    /**
     * HashMap string keys are case-sensitive, so "channel_3" gives ChannelType_3 while "Channel_3"
     * falls back to ChannelType_UnKnown. The anonymous subclass fills the map in its instance
     * initializer, and it declares serialVersionUID because HashMap is Serializable.
     */
    static final HashMap<String,ChannelEnum> mChannelTypeMap = new HashMap<String,ChannelEnum>() {
        private static final long serialVersionUID = 1L;
        {
            put("channel_1",ChannelEnum.ChannelType_1);
            put("channel_2",ChannelEnum.ChannelType_2);
            put("channel_3",ChannelEnum.ChannelType_3);
            put("channel_4",ChannelEnum.ChannelType_4);
            put("channel_5",ChannelEnum.ChannelType_5);
        }
    };
    /**
     * Two key families share this table. The first eight keys map onto ColumnType_* constants
     * whose names differ from the key, for example "ColumnCode_news" gives ColumnType_News. The
     * remaining keys map onto ColumnCode_* constants spelled exactly like the key.
     */
    static final HashMap<String, ColumnEnum> mColumnTypeMap = new HashMap<String, ColumnEnum>() {
        private static final long serialVersionUID = 1L;
        {
            put("ColumnCode_headline",ColumnEnum.ColumnType_Headline);
            put("ColumnCode_news",ColumnEnum.ColumnType_News);
            put("ColumnCode_notice",ColumnEnum.ColumnType_Notice);
            put("ColumnCode_original",ColumnEnum.ColumnType_Original);
            put("ColumnCode_vote",ColumnEnum.ColumnType_Vote);
            put("ColumnCode_survey",ColumnEnum.ColumnType_Survey);
            put("ColumnCode_huashang",ColumnEnum.ColumnType_Huashang);
            put("ColumnCode_xiaoyou",ColumnEnum.ColumnType_Xiaoyou);
            //以下为栏目Code
            put("ColumnCode_hall",ColumnEnum.ColumnCode_hall);
            put("ColumnCode_serve",ColumnEnum.ColumnCode_serve);
            put("ColumnCode_work",ColumnEnum.ColumnCode_work);
            put("ColumnCode_enrol",ColumnEnum.ColumnCode_enrol);
            put("ColumnCode_video",ColumnEnum.ColumnCode_video);
            put("ColumnCode_graduate",ColumnEnum.ColumnCode_graduate);
            put("ColumnCode_jiuye",ColumnEnum.ColumnCode_jiuye);
            put("ColumnCode_chuangye",ColumnEnum.ColumnCode_chuangye);
            put("ColumnCode_huashangjie",ColumnEnum.ColumnCode_huashangjie);
            put("ColumnCode_store",ColumnEnum.ColumnCode_store);
            put("ColumnCode_groupbuy",ColumnEnum.ColumnCode_groupbuy);
            put("ColumnCode_casual",ColumnEnum.ColumnCode_casual);
            put("ColumnCode_activity",ColumnEnum.ColumnCode_activity);
            put("ColumnCode_community",ColumnEnum.ColumnCode_community);
            put("ColumnCode_plate",ColumnEnum.ColumnCode_plate);
            put("ColumnCode_trip",ColumnEnum.ColumnCode_trip);
        }
    };
    /**
     * Each key maps to the constant with the capitalized suffix, for example "MenuCode_trace"
     * gives MenuCodeType_Trace.
     */
    static final HashMap<String, MenuCodeEnum> mMenuCodeTypeMap = new HashMap<String, MenuCodeEnum>() {
        private static final long serialVersionUID = 1L;
        {
            put("MenuCode_campus",MenuCodeEnum.MenuCodeType_Campus);
            put("MenuCode_profession",MenuCodeEnum.MenuCodeType_Profession);
            put("MenuCode_traffic",MenuCodeEnum.MenuCodeType_Traffic);
            put("MenuCode_figure",MenuCodeEnum.MenuCodeType_Figure);
            put("MenuCode_activity",MenuCodeEnum.MenuCodeType_Activity);
            put("MenuCode_donate",MenuCodeEnum.MenuCodeType_Donate);
            put("MenuCode_trace",MenuCodeEnum.MenuCodeType_Trace);
        }
    };
    /**
     * Keys are decimal strings compared as text, so only these seven exact strings match: "9"
     * gives StyleCodeType_9, but "5", "09" or " 9" give StyleCodeType_UnKnown.
     */
    static final HashMap<String, StyleCodeEnum> mStyleCodeTypeMap = new HashMap<String, StyleCodeEnum>() {
        private static final long serialVersionUID = 1L;
        {
            put("1",StyleCodeEnum.StyleCodeType_1);
            put("2",StyleCodeEnum.StyleCodeType_2);
            put("3",StyleCodeEnum.StyleCodeType_3);
            put("4",StyleCodeEnum.StyleCodeType_4);
            put("9",StyleCodeEnum.StyleCodeType_9);
            put("17",StyleCodeEnum.StyleCodeType_17);
            put("20",StyleCodeEnum.StyleCodeType_20);
        }
    };
    public static ChannelEnum getChannelEnumType(String type){
        // The guard keeps null and empty strings away from the map. The containsKey check then
        // turns an unmatched string into the UnKnown constant rather than the null that get would
        // return.
        if(null == type || type.length() == 0){
            return ChannelEnum.ChannelType_UnKnown;
        }
        if(mChannelTypeMap.containsKey(type)){
            return mChannelTypeMap.get(type);
        }
        return ChannelEnum.ChannelType_UnKnown;
    }

    /**
     * Uses the same guard-then-table scheme as getChannelEnumType, backed by mColumnTypeMap.
     */
    public static ColumnEnum getColumnEnumType(String type){
        if(null == type || type.length() == 0){
            return ColumnEnum.ColumnType_UnKnown;
        }
        if(mColumnTypeMap.containsKey(type)){
            return mColumnTypeMap.get(type);
        }
        return ColumnEnum.ColumnType_UnKnown;
    }

    /**
     * Uses the same guard-then-table scheme, backed by mMenuCodeTypeMap.
     */
    public static MenuCodeEnum getMenuCodeType(String type){
        if(null == type || type.length() == 0){
            return MenuCodeEnum.MenuCodeEnum_UnKnown;
        }
        if(mMenuCodeTypeMap.containsKey(type)){
            return mMenuCodeTypeMap.get(type);
        }
        return MenuCodeEnum.MenuCodeEnum_UnKnown;
    }
    /**
     * Uses the same guard-then-table scheme, backed by mStyleCodeTypeMap.
     */
    public static StyleCodeEnum getStyleCodeType(String type){
        if(null == type || type.length() == 0){
            return StyleCodeEnum.StyleCodeType_UnKnown;
        }
        if(mStyleCodeTypeMap.containsKey(type)){
            return mStyleCodeTypeMap.get(type);
        }
        return StyleCodeEnum.StyleCodeType_UnKnown;
    }
	
    
    
    /**
     * 根据type值获取所属的资源图标
     *
     * @param type     资源类型
     * @param typeName 服务名称
     * @return
     */
    public static int getOwnerResourceId(int type, String typeName) {
        // Every branch, default included, assigns this value. Type 3 and any unlisted type share
        // icon_huodong_type, so type 7 gets the same drawable as type 3.
        int resource_id;
        switch (type) {
            case 9:     //话题
                resource_id = R.drawable.icon_huati;
                break;
            case 3:     //活动
                resource_id = R.drawable.icon_huodong_type;
                break;
            case 2:     //社团
                resource_id = R.drawable.icon_shetuan;
                break;
            case 5:     //服务
                resource_id = R.drawable.icon_fuwu;
                // For type 5, the service icon set above is replaced only when typeName resolves
                // to Type_TYBS. typeName is not consulted for any other type.
                switch (DefineHandler.getNativeType(typeName)) {
                    case Type_TYBS:     //通用办事
                        resource_id = R.drawable.icon_banshi;
                        break;
                    default:
                        break;
                }
                break;
            default:
                resource_id = R.drawable.icon_huodong_type;
                break;
        }
        return resource_id;
    }

    /**
     * 根据值获取对应的文本描述
     *
     * @param context
     * @param type
     * @param typeName
     * @return
     */
    public static String getOwnerTypeName(Context context, int type, String typeName) {
        // Unlike getOwnerResourceId, this switch has no default, so any type other than 9, 3, 2 or
        // 5 returns this empty string; for example, type 7 gives "".
        String tag = "";
        switch (type) {
            case 9:     //话题
                tag = context.getResources().getString(R.string.type_post);
                break;
            case 3:     //活动
                tag = context.getResources().getString(R.string.type_activity);
                break;
            case 2:     //社团
                tag = context.getResources().getString(R.string.type_shetuan);
                break;
            case 5:     //服务
                tag = context.getResources().getString(R.string.type_service);
                // Applies the same refinement as getOwnerResourceId: Type_TYBS replaces the
                // service label with search_type_name_19_2.
                switch (DefineHandler.getNativeType(typeName)) {
                    case Type_TYBS:     //通用办事
                        tag = context.getResources().getString(R.string.search_type_name_19_2);
                        break;
                    default:
                        break;
                }
                break;
        }
        return tag;
    }

    /**
     * 根据获取type值获取对应的颜色值
     *
     * @param context
     * @param type
     * @param typeName
     * @return
     */
    public static int getOwnerTypeTextColor(Context context, int type, String typeName) {
        // This is the fallback for any type other than 9, 3, 2 and 5. Type 2 and a type-5 entry
        // resolving to Type_TYBS end up with the same color value.
        int textColor = Color.parseColor("#bababa");
        switch (type) {
            case 9:
                textColor = Color.parseColor("#31ab5c");
                break;
            case 3:
                textColor = Color.parseColor("#2abef5");
                break;
            case 2:
                textColor = Color.parseColor("#ff576b");
                break;
            case 5:
                textColor = Color.parseColor("#708ef0");
                switch (DefineHandler.getNativeType(typeName)) {
                    case Type_TYBS:
                        textColor = Color.parseColor("#ff576b");
                        break;
                    default:
                        break;
                }
                break;
        }
        return textColor;
    }

    // 获取介绍的名称
    public static String getResourceName(Context context, int resource) {
        // Codes 3, 4, 5, 9, 19, 22 and 23 each map to the search_type_name_N resource with the
        // same number. Any other code returns the empty string.
        String resourceName = "";
        switch (resource) {
            case 4:
                resourceName = context.getResources().getString(R.string.search_type_name_4);
                break;
            case 5:
                resourceName = context.getResources().getString(
                        R.string.search_type_name_5);
                break;
            case 9:
                resourceName = context.getResources().getString(R.string.search_type_name_9);
                break;
            case 3:
                resourceName = context.getResources().getString(R.string.search_type_name_3);
                break;
            case 23:
                resourceName = context.getResources().getString(R.string.search_type_name_23);
                break;
            case 22:
                resourceName = context.getResources().getString(R.string.search_type_name_22);
                break;
            case 19:
                resourceName = context.getResources().getString(R.string.search_type_name_19);
                break;
        }
        return resourceName;
    }

    // 获取搜索介绍的名称
    public static String getSearchResourceName(Context context, int resource) {
        String resourceName = "";
        switch (resource) {
            case 4:
                resourceName = context.getResources().getString(R.string.search_type_name_4);
                break;
            // This case is the only difference from getResourceName: code 5 uses
            // search_type_name_5_19 here.
            case 5:
                resourceName = context.getResources().getString(
                        R.string.search_type_name_5_19);
                break;
            case 9:
                resourceName = context.getResources().getString(R.string.search_type_name_9);
                break;
            case 3:
                resourceName = context.getResources().getString(R.string.search_type_name_3);
                break;
            case 23:
                resourceName = context.getResources().getString(R.string.search_type_name_23);
                break;
            case 22:
                resourceName = context.getResources().getString(R.string.search_type_name_22);
                break;
            case 19:
                resourceName = context.getResources().getString(R.string.search_type_name_19);
                break;
        }
        return resourceName;
    }

    /**
     * status is passed straight to View.setVisibility, so it should be View.VISIBLE,
     * View.INVISIBLE or View.GONE. Only direct children are changed; deeper descendants keep their
     * own value.
     */
    public static void setViewStatus(ViewGroup viewGroup, int status) {
        for (int index = 0; index < viewGroup.getChildCount(); index++) {
            viewGroup.getChildAt(index).setVisibility(status);
        }
        viewGroup.setVisibility(status);
    }

    public static SpannableStringBuilder getNotifySpannable(Context context, String content) {
        // content needs at least three characters, because setSpan throws
        // IndexOutOfBoundsException when the span end lies past the text. For "NEW notice", both
        // spans cover only "NEW".
        SpannableStringBuilder notifySpan = new SpannableStringBuilder(content);
        // Utils.dipToPixels converts 16 dip to pixels for the text size. The null family, style 0
        // and null colors leave those attributes untouched. EXCLUSIVE_INCLUSIVE lets text inserted
        // later at index 3 take on the larger size.
        notifySpan.setSpan(
                new TextAppearanceSpan(null, 0, Utils.dipToPixels(context, 16.0F), null, null), 0, 3,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // EXCLUSIVE_EXCLUSIVE keeps the color fixed to the first three characters even when text
        // is inserted at either edge.
        notifySpan.setSpan(new ForegroundColorSpan(Color.parseColor("#de504f")), 0, 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return notifySpan;
    }
    
}
