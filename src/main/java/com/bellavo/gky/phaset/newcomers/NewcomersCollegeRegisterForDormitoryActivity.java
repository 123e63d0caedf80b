/*
 * Reuses the prepayment status page for dormitory registration by replacing its four string ids in
 * an instance initializer, which runs at construction, before the parent's onCreate reads them.
 */
package com.bellavo.gky.phaset.newcomers;

import com.bellavo.gky.R;

/**
 * 报到注册(宿舍)：显示该环节("id")的完成状态，同预缴费，只是文字不同
 */
public class NewcomersCollegeRegisterForDormitoryActivity extends NewcomersFinancePayActivity {

    {
        mTitleId = R.string.enrol_college_register_title;
        mNoFinishId = R.string.enrol_college_register_no_finish;
        mHintId = R.string.enrol_college_register_hint;
        mFinishId = R.string.enrol_college_register_finish;
    }
}
