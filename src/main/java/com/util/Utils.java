/*
 * Static helpers for an Android app, grouped by area: device and network identity strings,
 * screen-proportional sizes, text and phone checks, date formatting, reflective editing of
 * JSONArray, decimal rounding, dialogs, and photo and file handling. Shared state is limited to
 * the cached operator code and user agent, several static date formatters, and one per-thread
 * compact formatter. getUserAgent builds on getOperatorString and getVersionName. friendlyTimeStr
 * and getStandardTime depend on toDate's compact pattern. takePhoto gets its Uri from
 * getMediaUriFromPath, and encodeBase64Photo starts from CompressBitmap. The message-dialog
 * helpers all go through showTipsDialog.
 */
package com.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.priledor.MsgDialog;
import com.model.http.UrlParse;
import com.bellavo.gky.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static except isWiFiAvailable, so that one method is the only one that needs an
 * instance.
 */
public class Utils
{
    /**
     * Cached SIM operator code, filled on the first getOperatorString call and kept for the rest
     * of the process, including the fallback value when the SIM reports nothing.
     */
    private static String operatorString;
    /**
     * Cached user agent built once by getUserAgent, so the screen size, version name and operator
     * are fixed at that first call.
     */
    private static String userAgent;

    public static String getOperatorString(Context context)
    {
        // The telephony service is queried only while the cache is null. An empty result is
        // non-null, so the next check replaces it with the fallback, and that fallback then stays
        // cached.
        if (null == operatorString)
        {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            operatorString = telephonyManager.getSimOperator();
        }
        if (null == operatorString || operatorString.length() == 0)
        {
            // The hard-coded code keeps the result non-empty, so getUserAgent never embeds an
            // empty operator field.
            operatorString = "46000";//获取不到时使用默认运营商代码
        }
        return operatorString;
    }

    public static String getUserAgent(Context context)
    {
        if (null == userAgent)
        {
            // Shape: model "X", version name "2.1", release "9" and a 1080x2160 screen give
            // "X/2.1(Android;9;1080x2160;s;<operator>;wifi)". The "wifi" part is literal, not a
            // network check, and a null version name appears as "null".
            userAgent = android.os.Build.MODEL + "/" + getVersionName(context) + "(Android;" + android.os.Build.VERSION.RELEASE + ";" +
                    context.getResources().getDisplayMetrics().widthPixels + "x" + context.getResources().getDisplayMetrics().heightPixels + ";s;" + getOperatorString(context) + ";wifi)";
        }
        return userAgent;
    }

    public static int dipToPixels(@NonNull Context context, float dip)
    {
        // Truncates rather than rounds: 3 dp at density 2.625 gives 7.875 → 7, while dp2px and
        // dipPx give 8.
        return (int) (dip * context.getResources().getDisplayMetrics().density);
    }

    public static int realHeight(@NonNull Context context, int standardBannerHeight)
    {
        // Scales a height stated for a 640-pixel width to the current width: width 1080 with
        // standardBannerHeight 200 gives 1080 / 3.2 = 337.5 → 337. A zero height makes the divisor
        // infinite, so the result is 0.
        return (int) (context.getResources().getDisplayMetrics().widthPixels / (640.0 / standardBannerHeight));
    }

    //学校
    public static int realSchoolBannerHeight(@NonNull Context context)
    {
        // Current pixel width divided by a fixed ratio, then truncated: a 1080-pixel width gives
        // 573. realSchoolLifeBannerHeight uses the same ratio.
        return (int) (context.getResources().getDisplayMetrics().widthPixels / 1.8844221105527639);
    }

    //学校生活
    public static int realSchoolLifeBannerHeight(@NonNull Context context)
    {
        return (int) (context.getResources().getDisplayMetrics().widthPixels / 1.8844221105527639);
    }

    //学校列表条目
    public static int realSchoolListCellHeight(@NonNull Context context)
    {
        // Same width-over-ratio rule: 1080 pixels gives 349.
        return (int) (context.getResources().getDisplayMetrics().widthPixels / 3.0864197530864197);
    }

    //服务站
    public static int realServiceBannerHeight(@NonNull Context context)
    {
        // Same width-over-ratio rule: 1080 pixels gives 587.
        return (int) (context.getResources().getDisplayMetrics().widthPixels / 1.838235294117647);
    }

    public static int realServiceStoreImageHeight(@NonNull Context context)
    {
        return (int) (context.getResources().getDisplayMetrics().widthPixels / 2.4671052631578947);
    }

    public static int realVoteImageHeight(@NonNull Context context)
    {
        return (int) (context.getResources().getDisplayMetrics().widthPixels / 1.7766497461928934);
    }

    public static int realVoteListImageHeight(@NonNull Context context)
    {
        return (int) (context.getResources().getDisplayMetrics().widthPixels / 1.7712765957446808);
    }

    public static int realPhast3BannerHeight(@NonNull Context context)
    {
        return (int) (context.getResources().getDisplayMetrics().widthPixels / 2.142857142857143);
    }

    //非联动
    public static int realUnlinkageBannerHeight(@NonNull Context context)
    {
        // Example: 1080 / 2.5 = 432.
        return (int)(context.getResources().getDisplayMetrics().widthPixels / 2.5);
    }

    public static int realUnlinkageLifeBannerHeight(@NonNull Context context)
    {
        return (int)(context.getResources().getDisplayMetrics().widthPixels / 3.4722222222222223);
    }

    public static int realUnlinkageOnePicHeight(@NonNull Context context)
    {
        return (int)(context.getResources().getDisplayMetrics().widthPixels / 2.92);
    }

    public static int realUnlinkageShopListHeight(@NonNull Context context)
    {
        return (int)(context.getResources().getDisplayMetrics().widthPixels / 3.3783783783783785);
    }

    public static int realUnlinkageNewLifeBannerHeight(@NonNull Context context){
        // The 26 dp are taken off the width before dividing: at density 3 and width 1080, (1080 −
        // 78) / 4.0115 ≈ 249.8 → 249.
        return (int)((context.getResources().getDisplayMetrics().widthPixels - dipToPixels(context, 26)) / 4.011494252873563);
    }

    /**
     * 获取手机的信息 格式：设备型号|android|android系统版本号|应用程序版本名称|应用程序版本号|设备分辨率|设备像素密度
     */
    public static String getClientInfo(Context context)
    {
        // Fields are separated by "|", with the size written as width*height, for example
        // "...|1080*2160|480". A missing version name prints "null" and a missing version code
        // prints 0.
        return android.os.Build.MODEL + "|android|" + android.os.Build.VERSION.RELEASE + "|" + getVersionName(context)
                + "|" + getVersionNumber(context)
                + "|" + context.getResources().getDisplayMetrics().widthPixels
                + "*" + context.getResources().getDisplayMetrics().heightPixels
                + "|" + context.getResources().getDisplayMetrics().densityDpi;
    }

    public static void removeSoftKeyboard(@NonNull Activity activity)
    {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if (activity.getCurrentFocus() != null)
        {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    public static boolean isTextEmpty(String text)
    {
        // Only ASCII spaces are stripped, so "   " counts as empty but "\t" or "\n" does not. Null
        // counts as empty through TextUtils.
        if (TextUtils.isEmpty(text) || text.replaceAll(" ", "").length() == 0)
        {
            return true;
        }
        return false;
    }

    public static boolean isTextEmptyNull(String text)
    {
        // Same rule as isTextEmpty, plus the literal text "null" in any case, so "NULL" also
        // returns true.
        if (TextUtils.isEmpty(text) || text.replaceAll(" ", "").length() == 0 || text.equalsIgnoreCase("null"))
        {
            return true;
        }
        return false;
    }

    @Nullable
    public static Bitmap getBitMapByBase64(String base64)
    {
        Bitmap bitmap = null;
        try
        {
            // Any failure gives null. Malformed Base64 throws and is caught, and bytes that are
            // not an image make BitmapFactory return null.
            byte[] decode = Base64.decode(base64, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

    @SuppressWarnings({"unchecked", "ConstantConditions"})
    @SuppressLint("SoonBlockedPrivateApi")
    @Nullable
    public static List<JSONObject> jsonArrayToList(JSONArray json)
    {
        // A null or empty array returns null rather than an empty list, so callers must
        // null-check.
        if (null == json || json.length() <= 0) return null;
        try
        {
            // Reads JSONArray's private "values" field by reflection. The result is that field's
            // own list object, so changes to it change the JSONArray. If the field can't be found
            // or read, the exception is swallowed and null is returned.
            Field valuesField = JSONArray.class.getDeclaredField("values");
            valuesField.setAccessible(true);
            return (List<JSONObject>) valuesField.get(json);
        } catch (Exception e)
        {

        }
        return null;
    }

    public static void removeIndex(JSONArray jsonArray, int index)
    {
        // Negative indices and indices at or past the size are ignored. A null array makes the
        // reflective get throw, the catch swallows it, and nothing changes.
        if (index < 0) return;
        try
        {
            Field valuesField = JSONArray.class.getDeclaredField("values");
            valuesField.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) valuesField.get(jsonArray);
            if (index >= list.size()) return;
            // Later elements shift down by one: removing index 1 from [a, b, c] leaves [a, c].
            list.remove(index);
        } catch (Exception e)
        {
        }
    }

    public static void setIndex(JSONArray jsonArray, int index, Object objct)
    {
        if (null == jsonArray) return;
        if (index < 0) return;
        try
        {
            Field valuesField = JSONArray.class.getDeclaredField("values");
            valuesField.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) valuesField.get(jsonArray);
            if (index >= list.size()) return;
            // Only existing slots 0 to size−1 can be replaced; a larger index is silently ignored
            // rather than growing the array.
            list.set(index, objct);
        } catch (Exception e)
        {
        }
    }

    public static void addIndex(JSONArray jsonArray, Object objct)
    {
        if (null == jsonArray) return;
        try
        {
            Field valuesField = JSONArray.class.getDeclaredField("values");
            valuesField.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) valuesField.get(jsonArray);
            // Appends straight to the backing list, and any reflection failure is swallowed.
            list.add(objct);
        } catch (Exception e)
        {
        }
    }

    public static void addIndex(JSONArray jsonArray, int index, Object objct)
    {
        if (null == jsonArray) return;
        if (index < 0) return;
        try
        {
            Field valuesField = JSONArray.class.getDeclaredField("values");
            valuesField.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) valuesField.get(jsonArray);
            // Inserts before the element now at index: [a, b] with index 1 and x gives [a, x, b].
            // Because index == size is rejected, this overload cannot append; the two-argument
            // addIndex does that.
            if (index >= list.size()) return;
            list.add(index, objct);
        } catch (Exception e)
        {
        }
    }

    /**
     * 将超出1W的数字转换为以w为单位
     */
    public static String getChangeCount(int number)
    {
        // Examples: 12345 → 1.2345 → "1.2w"; 19999 → "2w"; 10000 → "1w"; 9999 stays "9999".
        // Negative numbers stay as plain digits.
        if (number >= 10000)
        {
            double value = number / 10000.0;
            DecimalFormat df = new DecimalFormat("0.#");
            return df.format(value) + "w";
        }
        return number + "";
    }

    public static SpannableString getActivityNum(String phase, String number)
    {
        SpannableString str = new SpannableString(phase);
        // Colors characters 9 up to 9 + number.length() in an opaque red tone. Only number's
        // length is used, not its position in phase, and phase must be at least that long or
        // setSpan throws.
        str.setSpan(new ForegroundColorSpan(Color.argb(255, 219, 77, 73)), 9, number.length() + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    /**
     * 根据时间区间获取描述文本
     *
     * @param context
     * @param startTime
     * @param endTime
     * @return
     */
    @NonNull
    public static String getTimeQuantum(Context context, long startTime, long endTime)
    {
        // A zero start means unset and gives "unknown". A zero end returns the start text alone.
        if (startTime == 0)
        {
            return "unknown";
        }
        SimpleDateFormat formatStart = new SimpleDateFormat(context.getResources().getString(R.string.time_format2));
        SimpleDateFormat formatEnd = new SimpleDateFormat(context.getResources().getString(R.string.time_format3));
        String startValue = formatStart.format(new Date(startTime));
        if (endTime == 0)
        {
            return startValue;
        }
        // The end is first rendered with the start pattern. If both renderings match, only one
        // value is shown; otherwise the end is written with the time_format3 pattern.
        String endValue = formatStart.format(new Date(endTime));
        if (startValue.equalsIgnoreCase(endValue))
        {
            return startValue;
        }
        return startValue + " ~ " + formatEnd.format(new Date(endTime));
    }

    /**
     * 积分使用时间区间
     */
    @NonNull
    public static String getTimeScores(Context context, long startTime, long endTime)
    {
        if (startTime == 0)
        {
            return "unknown";
        }
        SimpleDateFormat formatStart = new SimpleDateFormat(context.getResources().getString(R.string.time_format6));
        String startValue = formatStart.format(new Date(startTime));
        if (endTime == 0)
        {
            return startValue;
        }
        // Joins with " 至" and uses one pattern for both ends. Unlike getTimeQuantum, equal values
        // are not collapsed.
        return startValue + " 至" + formatStart.format(new Date(endTime));
    }

    /**
     * 根据时间区间获取描述文本(问卷调查)
     *
     * @param context
     * @param startTime
     * @param endTime
     * @return
     */
    @NonNull
    public static String getSurveyTimeQuantum(Context context, long startTime, long endTime)
    {
        if (startTime == 0)
        {
            return "unknown";
        }

        // Same steps as getTimeQuantum, using the time_format1 and time_format4 resource patterns.
        SimpleDateFormat formatStart = new SimpleDateFormat(context.getResources().getString(R.string.time_format1));
        SimpleDateFormat formatEnd = new SimpleDateFormat(context.getResources().getString(R.string.time_format4));
        String startValue = formatStart.format(new Date(startTime));
        if (endTime == 0)
        {
            return startValue;
        }

        String endValue = formatStart.format(new Date(endTime));
        if (startValue.equalsIgnoreCase(endValue))
        {
            return startValue;
        }

        return startValue + " ~ " + formatEnd.format(new Date(endTime));
    }

    /**
     * 解析尺寸
     * http://....._120x120.jpg
     *
     * @param picName
     * @return 0-width, 1-height
     */
    @Nullable
    public static String[] getPicResolution(String picName)
    {
        if (TextUtils.isEmpty(picName) || !picName.contains("_") || !picName.contains(".") || !picName.contains("x"))
        {
            return null;
        }
        try
        {
            // Trace for ".../a_120x120.jpg": the text after the last "_" is "120x120.jpg",
            // splitting on "." keeps "120x120", and splitting on "x" gives ["120", "120"]. The
            // contains checks look at the whole string, so a last segment without "x" yields a
            // single-element array, and callers must check the length.
            return picName.substring(picName.lastIndexOf("_") + 1).split("\\.")[0].split("x");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static void destoryBimap(Bitmap bitmap)
    {
        if (null == bitmap)
        {
            return;
        }
        // Checking isRecycled first makes repeated calls harmless; null is ignored.
        if (!bitmap.isRecycled())
        {
            bitmap.recycle();
        }
    }

    /**
     * 手机号验证
     *
     * @param phone
     * @return
     */
    public static boolean isMobileNO(String phone)
    {
        if (Utils.isTextEmpty(phone))
        {
            return false;
        }
        // matches tests the whole string, so it must be exactly eleven digits with a leading 1.
        // Spaces, dashes or a leading "+" make it false.
        String regex = "[1]\\d{10}";
        return phone.matches(regex);
    }

    /**
     * 格式化时间戳
     *
     * @param context
     * @param time
     * @return
     */
    public static String getAlmostTimeDay(Context context, long time)
    {
        // Zero gives "unknown"; any other value is formatted with the time_format2 resource
        // pattern in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat(context.getResources().getString(R.string.time_format2));
        if (time == 0)
        {
            return "unknown";
        }
        return format.format(new Date(time));
    }

    /**
     * One formatter shared by every caller of getAlmostTime(long), toDate(String, int) and
     * getStandardTime.
     */
    private static SimpleDateFormat formatYMDHM = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * 格式化时间戳(精确到分钟)
     *
     * @param time
     * @return
     */
    public static String getAlmostTime(long time)
    {
        // Zero means unset and gives "unknown"; any other value, including a negative one, is
        // formatted.
        if (time == 0)
        {
            return "unknown";
        }
        return formatYMDHM.format(new Date(time));
    }

    /**
     * 格式化时间戳
     *
     * @param context
     * @param time
     * @return
     */
    public static String getAlmostTime(Context context, long time)
    {
        SimpleDateFormat format = new SimpleDateFormat(context.getResources().getString(R.string.time_format1));
        if (time == 0)
        {
            return "unknown";
        }
        return format.format(new Date(time));
    }

    /**
     * 判断两个时间戳之间是否需要显示时间
     *
     * @param time    时间戳
     * @param oldTime 时间戳
     * @return true代表需要显示时间
     */
    public static boolean isShowTime(long time, long oldTime)
    {
        //两个时间相差大于5分钟才显示时间
        return (time - oldTime) > 300000;
    }

    /**
     * 是否需要显示日期（两个时间戳不在同一天时显示日期）
     *
     * @param time     时间戳
     * @param prevTime 时间戳
     * @return true代表需要显示日期
     */
    public static boolean isShowTimeDay(long time, long prevTime)
    {
        // Day numbers are counted in local days by shifting both times by the default time zone
        // offset, so the day changes at local midnight.
        return ((int) ((time + TimeZone.getDefault().getOffset(time)) / (1000 * 3600 * 24) - (prevTime + TimeZone.getDefault().getOffset(prevTime)) / (1000 * 3600 * 24))) != 0; //按天数的差值
    }

    /**
     * 获取在线客服 时间显示格式
     *
     * @param context 上下文
     * @param time    时间
     * @return 例 : 1. 今天 = 12:14 ;  2.非今天 = getAlmostTime(context, time)
     */
    public static String getChatTime(Context context, long time)
    {
        // Whether the time is today is decided by comparing the yyyy-MM-dd strings of now and time
        // in the default zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String msgStr = format.format(new Date());
        String timeStr = format.format(new Date(time));
        String formatTimeStr;
        if (msgStr.equalsIgnoreCase(timeStr))
        {//如果是今天就显示 时 分
            // Today shows only hours and minutes, such as 12:14. Any other day uses getAlmostTime,
            // which maps 0 to "unknown".
            format = new SimpleDateFormat("HH:mm");
            formatTimeStr = format.format(new Date(time));
            return formatTimeStr;
        }
        return Utils.getAlmostTime(context, time);
    }

    /**
     * 获取友好时间:
     *
     * @param context
     * @param time    时间
     * @return
     */
    public static String friendlyTime(Context context, long time)
    {
        String ftime = "";
        if (time == 0)
        {
            return "unknown";
        }
        Calendar cal = Calendar.getInstance();
        // Gaps under 60 whole seconds return the time_now text, and so does any future time,
        // because its difference is negative.
        long cur_time = cal.getTimeInMillis();
        //踢出秒级对比
        if (((int) (cur_time / 1000 - time / 1000)) < 60)
        {
            return context.getResources().getString(R.string.time_now);
        }
        //按天计算的差值
        @SuppressLint("SimpleDateFormat")
        long days = (time + TimeZone.getDefault().getOffset(time)) / (1000 * 3600 * 24);
        // Counts whole local days by shifting both times by the default time zone offset. 0 means
        // the same local day, 1 and 2 map to the yesterday strings, and anything else (including
        // negative values) falls through to a yyyy-MM-dd date.
        int minus = (int) ((cur_time + TimeZone.getDefault().getOffset(cur_time)) / (1000 * 3600 * 24) - days);
        if (minus == 0)
        {
            // Same local day: now 15:30 and time 13:10 give 140 minutes, so 140 / 60 = 2 and the
            // result is "2" plus time_hour. A 40-minute gap gives "40" plus the time_second text,
            // with 1 as the minimum.
            long eclipsedMinutes = (cur_time - time) / (1000 * 60);
            if ((eclipsedMinutes / 60) == 0)
            {
                ftime = Math.max(eclipsedMinutes, 1) + context.getResources().getString(R.string.time_second);
            } else
            {
                ftime = (eclipsedMinutes / 60) + context.getResources().getString(R.string.time_hour);
            }
        } else if (minus == 1)
        {
            ftime = context.getResources().getString(R.string.time_yestoday);
        } else if (minus == 2)
        {
            ftime = context.getResources().getString(R.string.time_beforeyestoday);
        } else
        {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            ftime = simpleDateFormat.format(new Date(time));
        }
        return ftime;
    }

    /**
     * 获取友好时间: (传递String)
     *
     * @param context
     * @param timeStr 时间
     * @return
     */
    public static String friendlyTimeStr(Context context, String timeStr)
    {
        String ftime;
        if (null == timeStr || timeStr.length() == 0)
        {
            return "unknown";
        }
        // The string must be in the compact yyyyMMddHHmmssSSS form parsed by toDate; text that
        // fails to parse gives "unknown".
        Date someDate = Utils.toDate(timeStr);
        if (null == someDate)
        {
            return "unknown";
        }
        Calendar cal = Calendar.getInstance();
        long time = someDate.getTime();
        long cur_time = cal.getTimeInMillis();
        //踢出秒级对比
        if (((int) (cur_time / 1000 - time / 1000)) < 60)
        {
            return context.getResources().getString(R.string.time_now);
        }
        //按天计算的差值
        @SuppressLint("SimpleDateFormat")
        long days = (time + TimeZone.getDefault().getOffset(time)) / (1000 * 3600 * 24);
        // The local-day difference is computed as in friendlyTime, and the branches below give the
        // same results.
        int minus = (int) ((cur_time + TimeZone.getDefault().getOffset(cur_time)) / (1000 * 3600 * 24) - days);
        if (minus == 0)
        {
            long eclipsedMinutes = (cur_time - time) / (1000 * 60);
            if ((eclipsedMinutes / 60) == 0)
            {
                ftime = Math.max(eclipsedMinutes, 1) + context.getResources().getString(R.string.time_second);
            } else
            {
                ftime = (eclipsedMinutes / 60) + context.getResources().getString(R.string.time_hour);
            }
        } else if (minus == 1)
        {
            ftime = context.getResources().getString(R.string.time_yestoday);
        } else if (minus == 2)
        {
            ftime = context.getResources().getString(R.string.time_beforeyestoday);
        } else
        {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            ftime = simpleDateFormat.format(new Date(time));
        }
        return ftime;
    }

    @NonNull
    public static String msgReceiveTime(Context context, long timeMs)
    {
        // Zero gives the can_not_get_time text rather than "unknown".
        if (timeMs == 0)
        {
            return context.getResources().getString(R.string.can_not_get_time);
        }
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        SimpleDateFormat formatFull = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = format.format(new Date(timeMs));
        Calendar cal = Calendar.getInstance();
        long cur_time = cal.getTimeInMillis();
        // Uses the same local-day count. A timestamp on a later day than now gives a negative value
        // and returns an empty string.
        int minus = (int) ((cur_time + TimeZone.getDefault().getOffset(cur_time)) / (1000 * 3600 * 24) - (timeMs + TimeZone.getDefault().getOffset(timeMs)) / (1000 * 3600 * 24));
        if (minus == 0)
        {
            return time;
        } else if (minus == 1)
        {
            // Yesterday puts the time_yestoday text directly in front of HH:mm, with no separator.
            return context.getResources().getString(R.string.time_yestoday) + time;
        } else if (minus > 1)
        {
            return formatFull.format(new Date(timeMs));
        }
        return "";
    }

    public static Date toDate(String source)
    {
        try
        {
            // Uses the calling thread's own yyyyMMddHHmmssSSS formatter. Only a ParseException
            // becomes null, and SimpleDateFormat is lenient by default, so out-of-range fields
            // roll over instead of failing.
            return dateFormater2.get().parse(source);
        } catch (ParseException e)
        {
            return null;
        }
    }

    /**
     * Shared formatters for the date-only and full-seconds choices in toDate(String, int) and
     * getStandardTime.
     */
    private static SimpleDateFormat formatYMD = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat formatYMDHMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Nullable
    public static Date toDate(String source, int dayType)
    {
        try
        {
            // The two DateTimeType constants select the shorter patterns, and any other dayType
            // parses with seconds. The source must start with text that matches the chosen
            // pattern.
            switch (dayType)
            {
                case DateTimeType_YYYY_MM_DD:
                    return formatYMD.parse(source);
                case DateTimeType_YYYY_MM_DD_HH_MM:
                    return formatYMDHM.parse(source);
                default:
                    return formatYMDHMS.parse(source);
            }
        } catch (ParseException e)
        {
            return null;
        }
    }

    /*************timestamp时间戳 转换为 MM.dd HH:mm:ss*********/
    public static String getDateTimeToMdHms(long timestamp)
    {
        String timePrintStr = "";
        try
        {
            Date date = new Date(timestamp);
            // Month and day without a year, formatted in the default time zone; the empty default
            // is returned only if an exception occurs.
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("MM.dd HH:mm:ss");
            timePrintStr = simpleDateformat.format(date);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return timePrintStr;
    }

    //判断两个时间戳 是否是同一天
    public static boolean isSameDay(Context context, String createTimeMs1, String createTimeMs2)
    {
        SimpleDateFormat simpleDateFormat_YMD = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1;
        Date date2;
        try
        {
            // Each argument is a millisecond count written as decimal text. Formatting and
            // re-parsing with the seconds pattern only drops the milliseconds, and the yyyy-MM-dd
            // strings are then compared in the default zone. Null or non-numeric input returns
            // false.
            date1 = simpleDateFormat2.parse(simpleDateFormat2.format(Long.parseLong(createTimeMs1)));
            date2 = simpleDateFormat2.parse(simpleDateFormat2.format(Long.parseLong(createTimeMs2)));
        } catch (Exception e)
        {
            return false;
        }
        if (simpleDateFormat_YMD.format(date1).equals(simpleDateFormat_YMD.format(date2)))
        {
            return true;
        } else
        {
            return false;
        }
    }

    //根据时间戳 获取具体到天
    public static String strToDay(String time)
    {
        SimpleDateFormat simpleDateFormat_YMD = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try
        {
            // Takes the same millisecond text as isSameDay; input that is not numeric returns null
            // instead of a day string.
            date = simpleDateFormat2.parse(simpleDateFormat2.format(Long.parseLong(time)));
        } catch (Exception e)
        {
            return null;
        }
        return simpleDateFormat_YMD.format(date);
    }


    /**
     * Selectors for toDate(String, int) and getStandardTime; any other int picks the yyyy-MM-dd
     * HH:mm:ss pattern.
     */
    private static final int DateTimeType_YYYY_MM_DD = 100001;
    private static final int DateTimeType_YYYY_MM_DD_HH_MM = 100002;

    /**
     * Each thread gets its own formatter on its first get(), because SimpleDateFormat keeps
     * mutable state while parsing and formatting. toDate(String) and getTotalTime both use it.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue()
        {
            return new SimpleDateFormat("yyyyMMddHHmmssSSS");
        }
    };

    public static String getStandardTime(String timeStr, int dayType)
    {
        // The input must be in the compact yyyyMMddHHmmssSSS form. It is re-rendered in the
        // pattern chosen by dayType, or becomes "unknown" if parsing fails.
        Date date = toDate(timeStr);
        if (null == date)
        {
            return "unknown";
        }
        switch (dayType)
        {
            case DateTimeType_YYYY_MM_DD:
                return formatYMD.format(date);
            case DateTimeType_YYYY_MM_DD_HH_MM:
                return formatYMDHM.format(date);
            default:
                return formatYMDHMS.format(date);
        }
    }

    /**
     * 年 + 月 + 日 + 时 + 分 + 秒 + 毫秒 (20180813123811859)
     *
     * @return
     */
    public static long getTotalTime()
    {
        // The formatted value has seventeen digits, well under the nineteen of Long.MAX_VALUE, so
        // parseLong cannot overflow. Two calls within the same millisecond return the same number.
        String msgIdTime = dateFormater2.get().format(new Date());
        return Long.parseLong(msgIdTime);
    }

    /**
     * 获取积分过期具体时间
     */
    public static String getIntegralDate(Context context, long date)
    {
        // Zero gives "unknown"; other values use the same pattern as formatYMDHM, but through a
        // fresh formatter.
        if (date == 0)
        {
            return "unknown";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(new Date(date));
    }

    /**
     * 判断网络是否可用
     *
     * @param context
     * @return
     */
    public static boolean isInternetAvaiable(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as unavailable, and the network must also report both available
        // and connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return (info != null && info.isAvailable() && info.isConnected());
    }

    /**
     * 获取应用程序版本号
     *
     * @param context
     * @return version
     */
    public static int getVersionNumber(Context context)
    {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        // Stays 0 if the package lookup throws NameNotFoundException.
        int versionCode = 0;
        try
        {
            PackageInfo info = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_CONFIGURATIONS);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获得版本名称
     *
     * @param context
     * @return
     */
    @Nullable
    public static String getVersionName(Context context)
    {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        // Stays null if the lookup fails; getUserAgent and getClientInfo then print it as the text
        // "null".
        String versionName = null;
        try
        {
            PackageInfo info = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_CONFIGURATIONS);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取android SDK 版本
     *
     * @return
     */
    public static int getAndroidSDKVersion()
    {
        int version = 0;
        try
        {
            // Build.VERSION.SDK holds the API level as text; a value that isn't numeric leaves 0.
            version = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获取本地IP地址
     *
     * @return
     */
    public static String getLocalIpAddress()
    {
        String ipPort = "";
        try
        {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); )
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); )
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress())
                    {
                        ipPort = ipPort + ";" + inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e)
        {
        }
        if (ipPort != null)
        {
            int ipIndex = ipPort.lastIndexOf(";");
            if (ipIndex != -1)
            {
                // Only the text after the last ";" survives, which is the last address enumerated.
                // With no addresses, or after a SocketException, the result is "".
                ipPort = ipPort.substring(ipIndex + 1);
            }
        }
        return ipPort;
    }

    /**
     * 检查 Wifi 是否连接
     *
     * @param context
     * @return
     */
    public boolean isWiFiAvailable(Context context)
    {
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cManager != null)
        {
            NetworkInfo[] info = cManager.getAllNetworkInfo();
            if (info != null)
            {
                for (int i = 0, length = info.length; i < length; i++)
                {
                    // The type name must equal "WIFI" exactly, and the first connected match
                    // returns true. A null manager or info array gives false.
                    if (info[i].getTypeName().equals("WIFI") && info[i].isConnected())
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取硬件唯一标示(以三种情况分别为IMEI、手机序列号、MAC地址顺序获取,最后为android_id)
     *
     * @param mCtx 上下文
     * @return 如果返回值为空则为无法获取
     */
    @Nullable
    public static String getHardwareID(Context mCtx)
    {
        if (mCtx == null)
        {
            return null;
        }

        String deviceID = null;
        TelephonyManager tm = (TelephonyManager) mCtx.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null)
        {
            try
            {
                // Without the phone-state permission, getDeviceId throws SecurityException. It is
                // swallowed so the next source is tried.
                deviceID = tm.getDeviceId();
            } catch (SecurityException e)
            {
            }
        }

        // Each source is accepted only above a minimum length and tagged with a prefix showing
        // which one won: "i." for the device id (more than 5 characters), then "s." for a serial,
        // "m." for a MAC and "a." for ANDROID_ID.
        if (deviceID != null && deviceID.length() > 5)
        {
            return "i." + deviceID;
        }

        try
        {
            //反射调用隐藏的 SystemProperties 接口读取序列号
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getSysProperty = clazz.getMethod("get", String.class, String.class);
            // SystemProperties.get returns the given default "none" for a missing key. Being four
            // characters, it fails both length checks, so ro.serialno is tried and then the later
            // sources.
            deviceID = (String) getSysProperty.invoke(clazz, "ril.serialnumber", "none");
            if (deviceID == null || deviceID.length() < 8)
            {
                deviceID = (String) getSysProperty.invoke(clazz, "ro.serialno", "none");
            }
            if (deviceID != null && deviceID.length() > 7)
            {
                return "s." + deviceID;
            }
        } catch (Exception e)
        {
        }

        WifiManager wifi = (WifiManager) mCtx.getSystemService(Context.WIFI_SERVICE);
        // The MAC source is used only below API 23 (M).
        if (null != wifi && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null)
            {
                deviceID = info.getMacAddress();
            }

            if (deviceID != null && deviceID.length() > 8)
            {
                return "m." + deviceID;
            }
        }

        deviceID = Settings.Secure.getString(mCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceID != null && deviceID.length() > 8)
        {
            return "a." + deviceID;
        }
        // When even ANDROID_ID is null or 8 characters or fewer, it is returned raw without a
        // prefix, so the result may be null or short.
        return deviceID;
    }

    public static int getScreenWidth(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context)
    {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dipPx(Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 2.625 gives
        // 8.375 → 8.
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * 获取HID
     *
     * @param context
     * @return
     */
    public static String getIMEI(Context context)
    {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Falls back to the Wi-Fi MAC when the phone-state permission is missing or no device id
        // is reported. Otherwise getDeviceId is called a second time to produce the result.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || telephonyManager.getDeviceId() == null)
        {
            return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        } else
        {
            return telephonyManager.getDeviceId();
        }
    }

    public static void copyFile(@NonNull File src, @NonNull File dest) throws IOException
    {
        // The nested finally blocks close both file streams whether the copy succeeds or fails,
        // and IOExceptions propagate to the caller. Data moves in 5 KB chunks, and
        // FileOutputStream creates or truncates dest.
        FileInputStream fis = new FileInputStream(src);
        try
        {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fis);
            FileOutputStream fileOutputStream = new FileOutputStream(dest);
            try
            {
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                byte[] buffer = new byte[5 * 1024];
                int len;
                while ((len = bufferedInputStream.read(buffer)) != -1)
                {
                    bufferedOutputStream.write(buffer, 0, len);
                }
                bufferedOutputStream.flush();
                // The buffered wrappers are closed here and the underlying streams again in
                // finally; closing a stream that is already closed has no effect.
                bufferedInputStream.close();
                bufferedOutputStream.close();
            } finally
            {
                fileOutputStream.close();
            }
        } finally
        {
            fis.close();
        }
    }

    @Nullable
    public static ArrayList<String> getMixObjList(ArrayList<String> listObj, JSONArray jsonArray)
    {
        // Null comes back only when both inputs are null or empty. Otherwise a new list holds the
        // listObj entries first, then the "path" string of each array element that is a JSON
        // object with that key: ["a"] with [{"path":"b"}, 3] gives ["a", "b"].
        if ((listObj == null || listObj.size() == 0) && (jsonArray == null || jsonArray.length() == 0))
        {
            return null;
        }

        ArrayList<String> resultList = new ArrayList<>();
        if (listObj != null && listObj.size() > 0)
        {
            for (String item : listObj)
            {
                resultList.add(item);
            }
        }

        if (jsonArray != null && jsonArray.length() > 0)
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject object = jsonArray.optJSONObject(i);
                if (null != object && object.has("path"))
                {
                    resultList.add(object.optString("path"));
                }
            }
        }
        return resultList;
    }

    /**
     * 设置ViewGroup及其子View的显示和隐藏
     */
    public static void setViewStatus(ViewGroup viewGroup, int visibility)
    {
        if (viewGroup == null)
        {
            return;
        }
        // Only direct children are changed; deeper descendants keep their own visibility flags.
        for (int i = 0; i < viewGroup.getChildCount(); i++)
        {
            viewGroup.getChildAt(i).setVisibility(visibility);
        }
        viewGroup.setVisibility(visibility);
    }

    /**
     * 提供精确的小数位四舍五入处理
     *
     * @param value  需要四舍五入的数字
     * @param scale  小数点后保留几位
     * @param method 四舍五入的模式
     * @return 四舍五入后的结果
     */
    public static double round(double value, int scale, int method)
    {
        // method is a BigDecimal rounding-mode constant such as BigDecimal.ROUND_HALF_UP. The
        // BigDecimal is built from the double's exact binary value.
        return new BigDecimal(value).setScale(scale, method).doubleValue();
    }

    /**
     * 四舍五入
     */
    public static Double round(Double value, int scale)
    {
        if (value != null)
        {
            // Going through Double.toString rounds the decimal text: 2.675 at scale 2 becomes
            // "2.675" and then 2.68. Dividing by 1 only applies the scale and HALF_UP; null passes
            // through as null.
            return new BigDecimal(Double.toString(value)).divide(new BigDecimal("1"), scale, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        return value;
    }

    /**
     * 小数点减法运算，保留两位小数，四舍五入
     */
    public static double aSubtract(@NonNull Double balance, @NonNull Double sum)
    {
        // Both operands are unboxed, so a null argument throws. The difference is rounded HALF_UP
        // to two places: 10.0 − 3.333 → 6.67.
        return new BigDecimal(balance).subtract(new BigDecimal(sum)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 小数点加运算，保留两位小数，四舍五入
     */
    public static Double doubleAdd(Double v1, Double v2)
    {
        // 0.1 + 0.2, as exact binary values, sum to just over 0.3, which rounds to 0.30 and is
        // returned as 0.3.
        return new BigDecimal(v1).add(new BigDecimal(v2)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 小数点减运算，保留两位小数，四舍五入
     */
    public static Double doubleSubtract(Double v1, Double v2)
    {
        return new BigDecimal(v1).subtract(new BigDecimal(v2)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * ScrollView内部设置全长ListView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView)
    {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
        {
            return;
        }
        int totalHeight = 0;
        // Each item view is built fresh through getView with no recycled view. Each is measured
        // with spec 0, which is UNSPECIFIED for both axes.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++)
        {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three items of 100 px with a 2 px divider give 300 + 2 × 2 = 304. The list must
        // already have layout params.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * 获取Url参数
     */
    @Nullable
    public static HashMap<String, String> getUrlParamsMap(String url)
    {
        if (url == null || url.length() == 0) return null;
        // A null or empty URL short-circuits to null; anything else is parsed by UrlParse.
        return UrlParse.getUrlParams(url);
    }

    public static void showMsgDialog(Context context, String title, String msg)
    {
        if (null == msg || msg.length() <= 0) return;
        // Only the right button gets text, the confirm string, and its left listener does nothing.
        // A null or empty msg shows nothing at all.
        Utils.showTipsDialog(context, title, msg, null, context.getString(R.string.confirm), new MsgDialog.LeftBtnClickListener()
        {
            @Override
            public void onClick()
            {
            }
        }, null);
    }

    public static void showMsgDialog(Context context, String title, String msg, MsgDialog.RightBtnClickListener clickListener)
    {
        if (null == msg || msg.length() <= 0) return;
        // Same single confirm button, but clickListener runs when it is pressed.
        Utils.showTipsDialog(context, title, msg, null, context.getString(R.string.confirm), null, clickListener);
    }

    public static MsgDialog showTipsDialog(Context context, String title, String msg, String leftTxt, String rightText, MsgDialog.LeftBtnClickListener leftListener, MsgDialog.RightBtnClickListener rightListener)
    {
        MsgDialog exitDialog = null;
        try
        {
            // The dialog constructor takes title, left text, right text, then message, unlike this
            // method's own order. Any exception while building or showing is printed and null is
            // returned, so callers must null-check.
            exitDialog = new MsgDialog(context, title, leftTxt, rightText, msg);
            if (null != leftListener)
            {
                exitDialog.setLeftBtnClickListener(leftListener);
            }
            if (null != rightListener)
            {
                exitDialog.setRightClickListener(rightListener);
            }
            exitDialog.showDialog();
        } catch (Exception e)
        {
            e.printStackTrace();
            exitDialog = null;
        }
        return exitDialog;
    }

    public static void showTipsTextDialog(Context context, String title, String msg, String leftTxt, String rightText, MsgDialog.LeftBtnClickListener leftListener, MsgDialog.RightBtnClickListener rightListener)
    {
        MsgDialog exitDialog = showTipsDialog(context, title, msg, leftTxt, rightText, leftListener, rightListener);
        if (null != exitDialog)
        {
            // setTextContent is applied only after showDialog has run, and only when a dialog was
            // returned.
            exitDialog.setTextContent();
        }
    }

    /**
     * @param editText utils.setEditTextable(false);// 屏蔽编辑框 (只能展示)
     *                 utils.setEditTextable(true);//打开编辑框 (能编辑)
     */
    public static void setEditTextable(EditText editText, boolean isEditable)
    {
        // Turning off focus, touch focus and clicks makes the field display-only; true restores
        // all three.
        if (!isEditable)
        {
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setClickable(false);
        } else
        {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.setClickable(true);
        }
    }


    public static int readPictureDegree(String picPath)
    {
        int degree = 0;
        try
        {
            ExifInterface exifInterface = new ExifInterface(picPath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations map to degrees. Every other orientation, including
            // mirrored ones, as well as a missing tag or an unreadable file, gives 0.
            switch (orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return degree;
    }

    @Nullable
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree)
    {
        if (null != bitmap)
        {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // filter = true smooths the rotated pixels. The input bitmap is not recycled here, so
            // its owner must still manage it; null in gives null out.
            Bitmap rb = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap = rb;
        }
        return bitmap;
    }

    /**
     * px转为sp
     */
    public static int px2sp(Context context, float pxValue)
    {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font scale. Adding 0.5 rounds: 45 px at 2.625 gives
        // 17.14 + 0.5 → 17.
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * dp转px
     */
    public static int dp2px(Context context, int dp)
    {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5);
    }

    /**
     * 根据Uri获取图片的绝对路径
     */
    @Nullable
    public static String getImagePathFromURI(Activity activity, Uri selectedImage)
    {
        Cursor cursor = activity.getContentResolver().query(selectedImage, null, null, null, null);
        if (null != cursor)
        {
            if (!cursor.moveToFirst())
            {
                cursor.close();
                return null;
            }
            // The first column of the first row is taken as a document id, and the text after its
            // last ":" becomes the MediaStore _ID, so "image:42" gives "42".
            String document_id = cursor.getString(0);
            document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
            cursor.close();
            cursor = activity.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
            if (null != cursor)
            {
                if (!cursor.moveToFirst())
                {
                    cursor.close();
                    return null;
                }
                // The DATA column holds the file path. Every cursor is closed before returning,
                // and an empty or null cursor gives null.
                String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                cursor.close();
                return filePath;
            }
        }
        return null;
    }

    public static int convertStringToInt(String number)
    {
        int result;
        try
        {
            // Null, empty, non-numeric and out-of-range text all give 0; for example, "2147483648"
            // exceeds int and gives 0.
            result = Integer.parseInt(number);
        } catch (NumberFormatException e)
        {
            System.out.println("Could not parse " + e);
            result = 0;
        }
        return result;
    }

    public static boolean isBetween(Date candidate, Date start, Date end)
    {
        // Both ends are inclusive, and start equal to end is allowed. Null arguments, or a start
        // after the end, throw instead of returning false.
        if (null == candidate || null == start || null == end || start.after(end))
        {
            throw new IllegalArgumentException("some date parameters is null or dateBein after dateEnd");
        }
        return !candidate.before(start) && !candidate.after(end);
    }

    public static void alertDialog(Activity context, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Confirming finishes the Activity that was passed in.
                        context.finish();
                    }
                })
                .show();
    }

    /**
     * Reads the default display's width through the deprecated Display.getWidth; the annotation
     * silences that warning.
     */
    @SuppressWarnings("deprecation")
    public static int widthPixels(Context context)
    {
        //获取屏幕宽度（像素）
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    /**
     * 打开系统拨号界面并填入电话号码。
     *
     * @param context     context
     * @param phoneNumber 需要拨打的电话号码。
     */
    public static void call(Context context, String phoneNumber)
    {
        if (TextUtils.isEmpty(phoneNumber))
        {
            Toast.makeText(context, R.string.empty_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only fills the number into the dialer and needs no call permission. NEW_TASK
        // lets a non-Activity context start it, and an empty number shows the empty_phone toast
        // instead.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data = Uri.parse("tel:" + phoneNumber);
        intent.setData(data);
        context.startActivity(intent);
    }

    /**
     * 根据path获取对应的媒体Uri.
     *
     * @param context context
     * @param path    path
     * @return 多媒体Uri.
     */
    public static Uri getMediaUriFromPath(Context context, String path)
    {
        String authority = context.getApplicationInfo().packageName + ".root_file_provider";
        if (Build.VERSION.SDK_INT > 23)
        {
            return FileProvider.getUriForFile(context, authority, new File(path));
        }
        return Uri.fromFile(new File(path));
    }

    /**
     * 文件转base64字符串
     */
    public static String encodeBase64Photo(String filePath) throws Exception
    {
        Bitmap yourBitmap = CompressBitmap(filePath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encodes as quality-100 JPEG after CompressBitmap's downscale, and recycles the bitmap
        // once encoded. Base64.DEFAULT inserts line breaks into the output.
        yourBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] arrays = baos.toByteArray();
        baos.close();
        yourBitmap.recycle();
        return Base64.encodeToString(arrays, Base64.DEFAULT);
    }

    public static Bitmap CompressBitmap(String path)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 2 halves each dimension while decoding, and the matrix halves them again,
        // so a 4000x3000 file ends as 1000x750.
        options.inSampleSize = 2;
        Bitmap yourBitmap = BitmapFactory.decodeFile(path, options);
        Matrix matrix = new Matrix();
        matrix.setScale(0.5f, 0.5f);
        return Bitmap.createBitmap(yourBitmap, 0, 0, yourBitmap.getWidth(), yourBitmap.getHeight(), matrix, true);
    }

    /**
     * 拍照
     */
    public static void takePhoto(Activity context, String path, int requestCode)
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri temptUri = Utils.getMediaUriFromPath(context, path);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, temptUri);
        // The grant flags let the camera app write through the content Uri. The photo is saved at
        // path, and the result comes back through onActivityResult with requestCode.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 获取隐私政策页面路径
     */
    public static String getPrivacyPath()
    {
        // A file URL pointing at privacy.html inside the app's assets, in a form a WebView can
        // load.
        return "file:///android_asset/privacy.html";
    }
}
