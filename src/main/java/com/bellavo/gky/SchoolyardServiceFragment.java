package com.bellavo.gky;

import com.bellavo.gky.phaset.FragmentServices;

/**
 * 校园服务(旧版主页 MainActivity 的服务选项卡)：校园的全部服务
 */
public class SchoolyardServiceFragment extends FragmentServices {
}
