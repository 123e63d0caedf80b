package com.bellavo.gky.store;

/**
 * 校园生活(旧版主页 MainActivity 的生活选项卡)，与生活页相同
 */
public class SchoolifeFragment extends FragmentLife {
}
