package com.bellavo.gky;

/**
 * 带分享功能页面（网页、图文）的基类，分享由子类通过 UMShareHandler 发起
 */
public class BaseShareActivity extends BaseActivity {
}
