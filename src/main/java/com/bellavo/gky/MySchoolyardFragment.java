/*
 * Reuses the homepage fragment as it is, overriding only getTaskType so that the inherited loading
 * requests the campus task.
 */
package com.bellavo.gky;

import com.model.http.TaskType;
import com.bellavo.gky.phaset_unlinkage.FragmentHomepage;

/**
 * 我的校园(旧版主页 MainActivity 的第一个选项卡)：与首页相同的 banner、服务和信息流，数据来自主页聚合接口
 */
public class MySchoolyardFragment extends FragmentHomepage {

	@Override
	protected TaskType getTaskType() {
		return TaskType.TaskOrMethod_MycampusGet;
	}
}
