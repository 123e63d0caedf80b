package com.bellavo.gky;

import com.bellavo.gky.phaset_unlinkage.FragmentSchoolmate;

/**
 * 我的同学(旧版主页 MainActivity 的同学选项卡)：与首页的校友圈相同
 */
public class MyClassmateFragment extends FragmentSchoolmate {
}
