/*
 * Shows a Umeng share board for one resource and carries out the tile the user picks. A caller
 * sets the resource type, resource id and optional button listeners, either directly or through
 * Builder, and then calls showUmentSharePlatform with a JSON object and a type code. The type code
 * decides which platforms and extra buttons appear. The board callback sends custom buttons to the
 * listeners, email to an Intent chooser, and other platforms to a UMWeb link share. After a
 * successful share other than a WeChat favorite, shareOutstation reports it to the server through
 * DataLoader.
 */
package com.umeng;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskListener;
import com.model.http.TaskType;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.umeng.socialize.utils.SocializeUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class UMShareHandler implements TaskListener {
    /**
     * Type codes for showUmentSharePlatform. addPlatformByType and getShareTargetUrl switch on the
     * raw numbers, so these values must stay as they are.
     */
    public static final int UmengShare_AboutHS = 5;
    public static final int UmengShare_App = 2;
    public static final int UmengShare_GroupBuying = 4;
    public static final int UmengShare_Infomation = 1;
    public static final int UmengShare_Integral = 6;
    public static final int UmengShare_Post = 0;
    public static final int UmengShare_Services = 3;
    /**
     * Each listener is called with a null View when its custom board button is pressed. A listener
     * may be left null, and then the press does nothing.
     */
    private View.OnClickListener mOnClickFavoriteListener;
    private View.OnClickListener mOnClickFriendListener;
    private View.OnClickListener mOnClickReportListener;
    /**
     * Used in the share link for type codes other than 2, 5 and 6, and sent by shareOutstation. If
     * setUmengShareParams was never called, string concatenation puts the text null into the link.
     */
    private String mResourceId;
    private String mResourceType;
    /**
     * A new ShareAction is made on each showUmentSharePlatform call. closeShareAction needs that
     * call to have run first.
     */
    private ShareAction mShareAction;
    private UMShareListener mShareListener;
    /**
     * JSON for the shared item. It is read with the keys name, description, content, introduction,
     * image and url.
     */
    private JSONObject mShareObj;
    private String mToUserId;
    private int mType;
    /**
     * Stays null when the no-argument constructor is used, yet every share path reads it.
     */
    private Activity mContext;

    /**
     * Creates the handler at once and forwards each setter to it. build returns that same object
     * every time, so Builder calls made after build still change it.
     */
    public static class Builder {
        private UMShareHandler mUMShareHandler;

        public Builder(Activity context) {
            this.mUMShareHandler = new UMShareHandler(context);
        }

        public Builder setOnFavoriteClick(View.OnClickListener l) {
            this.mUMShareHandler.setOnFavoriteClick(l);
            return this;
        }

        public Builder setOnFriendClick(View.OnClickListener l) {
            this.mUMShareHandler.setOnFriendClick(l);
            return this;
        }

        public Builder setOnReportClick(View.OnClickListener l) {
            this.mUMShareHandler.setOnReportClick(l);
            return this;
        }

        public Builder setUmengShareParams(String resourceType, String resourceId, String toUserId) {
            this.mUMShareHandler.setUmengShareParams(resourceType, resourceId, toUserId);
            return this;
        }

        public UMShareHandler build() {
            return this.mUMShareHandler;
        }
    }

    /**
     * Turns share events into a progress dialog and toasts. It holds the activity weakly so that a
     * pending share does not keep the activity alive. A new instance is made for each
     * showUmentSharePlatform call.
     */
    private class CustomShareListener implements UMShareListener {
        private ProgressDialog dialog;
        private WeakReference<Activity> mActivity;

        private CustomShareListener(Activity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        /**
         * The dialog is created only while the activity is still reachable. Otherwise dialog stays
         * null, and the later close calls receive null.
         */
        public void onStart(SHARE_MEDIA platform) {
            if (this.mActivity.get() != null) {
                this.dialog = new ProgressDialog(this.mActivity.get());
                SocializeUtils.safeShowDialog(this.dialog);
            }
        }

        /**
         * A WeChat favorite only shows a toast. Every other successful share also reports to the
         * server through shareOutstation.
         */
        public void onResult(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(this.dialog);
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(this.mActivity.get(), " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this.mActivity.get(), " 分享成功啦", Toast.LENGTH_SHORT).show();
                UMShareHandler.this.shareOutstation();
            }
        }

        /**
         * With a null throwable the dialog closes silently, with no toast and no log.
         */
        public void onError(SHARE_MEDIA platform, Throwable t) {
            SocializeUtils.safeCloseDialog(this.dialog);
            if (t != null) {
                Toast.makeText(this.mActivity.get(), " 分享失败啦", Toast.LENGTH_SHORT).show();
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        public void onCancel(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(this.dialog);
            Toast.makeText(this.mActivity.get(), " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    }

    protected UMShareHandler() {
    }

    /**
     * Both constructors are protected, so outside code gets an instance through Builder or a
     * subclass.
     */
    protected UMShareHandler(Activity context) {
        this.mContext = context;
    }

    public void closeShareAction() {
        this.mShareAction.close();
    }

    public void setUmengShareParams(String resourceType, String resourceId, String toUserId) {
        this.mResourceType = resourceType;
        this.mResourceId = resourceId;
        this.mToUserId = toUserId;
    }

    public void setShareToUserid(String toUserId) {
        this.mToUserId = toUserId;
    }

    public void setOnFavoriteClick(View.OnClickListener onClick) {
        this.mOnClickFavoriteListener = onClick;
    }

    public void setOnFriendClick(View.OnClickListener onClick) {
        this.mOnClickFriendListener = onClick;
    }

    public void setOnReportClick(View.OnClickListener onClick) {
        this.mOnClickReportListener = onClick;
    }

    /**
     * Stores the data and type code, makes a fresh listener and ShareAction, and adds the board
     * items for the type. It then installs the click routing and only then opens the board. The
     * callback reads mShareObj, mType and the listeners when a tile is pressed, so later calls to
     * this method change what earlier boards would share.
     */
    public void showUmentSharePlatform(JSONObject shareObj, int type) {
        this.mShareObj = shareObj;
        this.mType = type;
        this.mShareListener = new CustomShareListener(this.mContext);
        this.mShareAction = new ShareAction(this.mContext);
        addPlatformByType(this.mType);
        this.mShareAction.setShareboardclickCallback(new ShareBoardlistener() {
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                // Custom buttons are matched, ignoring case, by the keyword given in
                // addPlatformByType. This check runs before any platform check, so a custom button
                // never starts a share.
                if (snsPlatform.mKeyword.equalsIgnoreCase("umeng_sharebutton_inner_app_share")) {
                    if (UMShareHandler.this.mOnClickFriendListener != null) {
                        UMShareHandler.this.mOnClickFriendListener.onClick(null);
                    }
                } else if (snsPlatform.mKeyword.equalsIgnoreCase("umeng_sharebutton_favorite")) {
                    if (UMShareHandler.this.mOnClickFavoriteListener != null) {
                        UMShareHandler.this.mOnClickFavoriteListener.onClick(null);
                    }
                } else if (snsPlatform.mKeyword.equalsIgnoreCase("umeng_sharebutton_report")) {
                    if (UMShareHandler.this.mOnClickReportListener != null) {
                        UMShareHandler.this.mOnClickReportListener.onClick(null);
                    }
                } else if (share_media == SHARE_MEDIA.SMS) {
                    if (UMShareHandler.this.mType != 2) {
                        UMShareHandler.this.mShareObj.optString("name");
                        UMShareHandler.this.getShareContent(UMShareHandler.this.mShareObj, false);
                        UMShareHandler.this.getShareTargetUrl();
                    } else {
                        UMShareHandler.this.mContext.getResources().getString(R.string.app_name);
                        UMShareHandler.this.mContext.getResources().getString(com.bellavo.gky.R.string.umeng_share_pk_app);
                        UMShareHandler.this.getShareTargetUrl();
                    }
                    new ShareAction(UMShareHandler.this.mContext).setPlatform(share_media).withText("hello").setCallback(UMShareHandler.this.mShareListener).share();
                } else if (share_media == SHARE_MEDIA.EMAIL) {
                    UMShareHandler.this.sendEmail();
                } else {
                    // This path covers WeChat, Moments, Sina and QQ: a web link whose target comes
                    // from getShareTargetUrl.
                    UMWeb web = new UMWeb(UMShareHandler.this.getShareTargetUrl());
                    ShareAction instantShareAction = new ShareAction(UMShareHandler.this.mContext);
                    if (UMShareHandler.this.mType != 2) {
                        web.setTitle(UMShareHandler.this.mShareObj.optString("name"));
                        // For Sina, getShareContent is called with isSina true, which applies the
                        // shorter cut.
                        web.setDescription(UMShareHandler.this.getShareContent(UMShareHandler.this.mShareObj, share_media == SHARE_MEDIA.SINA));
                        // The thumbnail is the item's image URL when the JSON has an image key;
                        // otherwise it is the bundled share icon.
                        if (UMShareHandler.this.mShareObj == null || !UMShareHandler.this.mShareObj.has("image")) {
                            web.setThumb(new UMImage(UMShareHandler.this.mContext, com.bellavo.gky.R.drawable.icon_shareapp));
                        } else {
                            web.setThumb(new UMImage(UMShareHandler.this.mContext, UMShareHandler.this.mShareObj.optString("image")));
                        }
                        instantShareAction.withText(UMShareHandler.this.getShareContent(UMShareHandler.this.mShareObj, share_media == SHARE_MEDIA.SINA));
                    } else {
                        web.setTitle(UMShareHandler.this.mContext.getResources().getString(R.string.app_name));
                        web.setDescription(UMShareHandler.this.mContext.getResources().getString(com.bellavo.gky.R.string.umeng_share_pk_app));
                        web.setThumb(new UMImage(UMShareHandler.this.mContext, com.bellavo.gky.R.drawable.icon_shareapp));
                        instantShareAction.withText(UMShareHandler.this.mContext.getResources().getString(com.bellavo.gky.R.string.umeng_share_pk_app));
                    }
                    // Each share uses its own ShareAction, separate from the board's mShareAction,
                    // but shares the single listener, so the dialog and toasts behave the same for
                    // every platform.
                    instantShareAction.withMedia(web).setPlatform(share_media).setCallback(UMShareHandler.this.mShareListener).share();
                }
            }
        });
        // The board hides its title, indicator and cancel button and gives its tiles no background
        // shape.
        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
        config.setTitleVisibility(false);
        config.setIndicatorVisibility(false);
        config.setCancelButtonVisibility(false);
        this.mShareAction.open(config);
    }

    /**
     * Returns "description" (or "content") trimmed for the platform. A present but empty text
     * becomes the app name. A missing text leaves the two-space default, which is not empty and so
     * is kept.
     */
    private String getShareContent(JSONObject shareObj, boolean isSina) {
        String description = "  ";
        // When both keys exist, description is used; content is read only when description is
        // absent.
        if (shareObj.has("description") || shareObj.has("content")) {
            description = shareObj.optString("description", shareObj.optString("content"));
        }
        if (TextUtils.isEmpty(description)) {
            description = this.mContext.getResources().getString(R.string.app_name);
        }
        // A 250-character text becomes 199 characters plus "...", giving 202. For Sina that 202
        // is cut again to 196 plus "...", giving 199. A 200-character text is kept whole for
        // every platform.
        if (description.length() > 200) {
            description = description.substring(0, 199) + "...";
        }
        if (isSina && description.length() > 200) {
            return description.substring(0, 196) + "...";
        }
        return description;
    }

    /**
     * For types other than 2, a null share object ends the method with no feedback to the user.
     * Type 2 takes the subject and body from app resources.
     */
    private void sendEmail() {
        String subject;
        String description;
        if (this.mType != 2) {
            if (this.mShareObj == null) {
                return;
            }
            subject = this.mShareObj.optString("name");
            // The body prefers "description" and falls back to "introduction".
            description = this.mShareObj.has("description") ? this.mShareObj.optString("description") : this.mShareObj.optString("introduction");
        } else {
            subject = this.mContext.getResources().getString(R.string.app_name);
            description = this.mContext.getResources().getString(com.bellavo.gky.R.string.umeng_share_pk_app);
        }
        try {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("plain/text");
            intent.putExtra("android.intent.extra.SUBJECT", subject);
            // The body is the text, a newline and the link. For types 2 and 5 without a configured
            // download URL, the link part is empty.
            intent.putExtra("android.intent.extra.TEXT", description + "\n" + getShareTargetUrl());
            intent.setFlags(268435456);
            this.mContext.startActivity(Intent.createChooser(intent, "请选择邮件发送内容"));
        } catch (Exception e) {
            Toast.makeText(this.mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Types 2 and 5 link to android_download_url from the DataLoader settings, and type 6 links to
     * the url field of the JSON. Every other type gets the share page with resourceType and
     * resourceId in the query: type post and id 42 give resourceType=post&resourceId=42. A missing
     * config key, or a null share object for type 6, yields an empty string.
     */
    private String getShareTargetUrl() {
        if (this.mType == 2) {
            JSONObject config = DataLoader.getInstance().getSettingConfig();
            if (config != null && config.has("android_download_url")) {
                return config.optString("android_download_url");
            }
        } else if (this.mType == 5) {
            JSONObject config = DataLoader.getInstance().getSettingConfig();
            if (config != null && config.has("android_download_url")) {
                return config.optString("android_download_url");
            }
        } else if (this.mType == 6) {
            if (this.mShareObj != null) {
                return this.mShareObj.optString("url");
            }
        } else {
            return "https://app.school.example/app/share/show?resourceType=" + this.mResourceType + "&resourceId=" + this.mResourceId;
        }
        return "";
    }

    /**
     * Every known type shows WeChat, Moments, Sina and QQ, and all but type 5 add email. Type 0
     * adds favorite, friend and report buttons; types 1 and 4 add favorite and friend; types 3 and
     * 6 add friend only. An unknown code sets no display list at all.
     */
    private void addPlatformByType(int type) {
        // The keyword arguments passed to addButton must equal those the board callback compares
        // against. Otherwise a press falls through to the platform branches.
        String textFavorite = this.mContext.getString(com.bellavo.gky.R.string.umeng_sharebutton_favorite);
        String textFriend = this.mContext.getString(com.bellavo.gky.R.string.umeng_sharebutton_inner_app_share);
        String textReport = this.mContext.getString(com.bellavo.gky.R.string.umeng_sharebutton_report);
        switch (type) {
            case 0:
                this.mShareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.EMAIL).addButton(textFavorite, "umeng_sharebutton_favorite", "umeng_socialize_collection_on", "umeng_socialize_collection_on").addButton(textFriend, "umeng_sharebutton_inner_app_share", "umeng_socialize_friend_on", "umeng_socialize_friend_on").addButton(textReport, "umeng_sharebutton_report", "icon_report", "icon_report");
                return;
            case 1:
                this.mShareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.EMAIL).addButton(textFavorite, "umeng_sharebutton_favorite", "umeng_socialize_collection_on", "umeng_socialize_collection_on").addButton(textFriend, "umeng_sharebutton_inner_app_share", "umeng_socialize_friend_on", "umeng_socialize_friend_on");
                return;
            case 2:
                this.mShareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.EMAIL);
                return;
            case 3:
                this.mShareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.EMAIL).addButton(textFriend, "umeng_sharebutton_inner_app_share", "umeng_socialize_friend_on", "umeng_socialize_friend_on");
                return;
            case 4:
                this.mShareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.EMAIL).addButton(textFavorite, "umeng_sharebutton_favorite", "umeng_socialize_collection_on", "umeng_socialize_collection_on").addButton(textFriend, "umeng_sharebutton_inner_app_share", "umeng_socialize_friend_on", "umeng_socialize_friend_on");
                return;
            case 5:
                this.mShareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ);
                return;
            case 6:
                this.mShareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.EMAIL).addButton(textFriend, "umeng_sharebutton_inner_app_share", "umeng_socialize_friend_on", "umeng_socialize_friend_on");
                return;
            default:
                return;
        }
    }

    /**
     * Reports the share with operation value 5 and the current resource type and id. The result
     * returns to this object's TaskListener methods.
     */
    public void shareOutstation() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("operation", Integer.valueOf(5));
        params.put("resourceType", this.mResourceType);
        params.put("resourceId", this.mResourceId);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserShare, params, this);
    }

    /**
     * Start, result and cancel of the report are all ignored, so a failed report gives no
     * feedback.
     */
    public void taskStarted(TaskType taskType) {
    }

    public void taskFinished(TaskType taskType, Object result, boolean success) {
    }

    public void taskIsCanceled(TaskType taskType) {
    }
}
