/*
 * Consult tab of a service. On first activity creation it places an OnlineConsultChatFragment in
 * the content layout. The chat page gets resource type "19", the host's typeNum and the id set
 * through setResourceId.
 */
package com.bellavo.gky.phaset.unioffices;

import android.os.Bundle;

import com.bellavo.gky.OnlineConsultChatFragment;
import com.bellavo.gky.R;
import com.bellavo.gky.phaset.BaseFragment;

/**
 * 通办服务的"在线咨询"页：放一个在线咨询聊天页(OnlineConsultChatFragment)，
 * 咨询类型为该服务的 typeNum(UniOfficesActivity.getTypeNum)，资源为通办服务(19)中该服务的 id。
 */
public class OnLineConsultFragment extends BaseFragment {

	String mResourceId;

	/**
	 * Must be called before onActivityCreated, because the id is read only when the chat page is
	 * first added.
	 */
	public void setResourceId(String resourceId) {
		mResourceId = resourceId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_unioffices_onlineconsult);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 切换标签再回来时聊天页还在，只在第一次放入
		if (getChildFragmentManager().findFragmentById(R.id.layout_consult_content) == null) {
			OnlineConsultChatFragment chatFragment = new OnlineConsultChatFragment();
			// 通办服务的资源类型，和在线办理上传图片时的相同
			chatFragment.setResourceType("19");
			// The cast needs a UniOfficesActivity host.
			chatFragment.setConsultChatType(((UniOfficesActivity) mActivity).getTypeNum());
			chatFragment.setResourceId(mResourceId);
			// commitAllowingStateLoss does not throw when the activity's state has already been
			// saved, but the transaction may then be lost.
			getChildFragmentManager().beginTransaction().replace(R.id.layout_consult_content, chatFragment).commitAllowingStateLoss();
		}
	}

}
