// Stand-in for the Umeng share SDK (not served by any registry). open() shows a plain list dialog of the
// display list and custom buttons and hands the pick to the caller's ShareBoardlistener; share() sends
// nothing and reports through the caller's UMShareListener.onError that no share service is available.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers the display list, custom buttons and callbacks through chained setters; open() then
 * lists them in a plain dialog and ignores the ShareBoardConfig, whereas the Umeng library draws
 * its own styled share panel.
 */
public class ShareAction {
    private final Activity activity;
    private final List<SHARE_MEDIA> displayList = new ArrayList<SHARE_MEDIA>();
    private final List<String> buttonLabels = new ArrayList<String>();
    private final List<String> buttonKeywords = new ArrayList<String>();
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private AlertDialog board;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        displayList.clear();
        if (platforms != null) {
            for (SHARE_MEDIA media : platforms) {
                displayList.add(media);
            }
        }
        return this;
    }

    /** Adds a custom board entry; picking it calls the board listener with this keyword and a null platform. */
    public ShareAction addButton(String label, String keyword, String icon, String grayIcon) {
        buttonLabels.add(label);
        buttonKeywords.add(keyword);
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    /**
     * The text is dropped, and withMedia drops the link card the same way; in the Umeng library
     * both become the content sent to the chosen platform.
     */
    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.callback = listener;
        return this;
    }

    /** Nothing is sent: the callback's onError is called on the main thread. */
    public void share() {
        final UMShareListener listener = callback;
        final SHARE_MEDIA target = platform;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(target, new UnsupportedOperationException(
                        "No share service is available in this build"));
            }
        });
    }

    /** Shows the share board as a list dialog. */
    public void open(ShareBoardConfig config) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        close();
        final int platformCount = displayList.size();
        String[] labels = new String[platformCount + buttonLabels.size()];
        for (int i = 0; i < platformCount; i++) {
            labels[i] = label(displayList.get(i));
        }
        for (int i = 0; i < buttonLabels.size(); i++) {
            labels[platformCount + i] = buttonLabels.get(i);
        }
        board = new AlertDialog.Builder(activity)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (boardListener == null) {
                            return;
                        }
                        SnsPlatform entry = new SnsPlatform();
                        SHARE_MEDIA media = null;
                        if (which < platformCount) {
                            media = displayList.get(which);
                            entry.mKeyword = media.name();
                        } else {
                            entry.mKeyword = buttonKeywords.get(which - platformCount);
                        }
                        boardListener.onclick(entry, media);
                    }
                })
                .create();
        board.show();
    }

    public void close() {
        if (board != null && board.isShowing()) {
            board.dismiss();
        }
        board = null;
    }

    private static String label(SHARE_MEDIA media) {
        switch (media) {
            case WEIXIN:
                return "微信";
            case WEIXIN_CIRCLE:
                return "微信朋友圈";
            case SINA:
                return "新浪微博";
            case QQ:
                return "QQ";
            case EMAIL:
                return "邮件";
            case SMS:
                return "短信";
            default:
                return media.name();
        }
    }
}
