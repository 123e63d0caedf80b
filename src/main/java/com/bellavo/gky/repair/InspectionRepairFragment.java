/*
 * Shows the repair list for one status, given through getInstance, using two
 * InspectionRepairListFragment children built with that status and the values "2" and "1". For
 * status 2, only the first child is added and the toggle row is hidden. Otherwise both children
 * are added to the same container with the second one hidden, and the two buttons swap which child
 * is shown and which button is styled as selected. The status must be a decimal integer string,
 * since it is parsed with Integer.valueOf.
 */
package com.bellavo.gky.repair;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bellavo.gky.phaset.BaseFragment;
import com.bellavo.gky.R;

/***
 * 巡检中维修/已维修
 */
public class InspectionRepairFragment extends BaseFragment {
    private LinearLayout mLlStatus;
    private Button mBtnWaitRepair;
    private Button mBtnRepaired;
    private InspectionRepairListFragment mWaitRepairFragment;
    private InspectionRepairListFragment mRepairedFragment;

    /**
     * The status is passed through the arguments bundle, so it is available again when the
     * fragment is recreated.
     */
    public static InspectionRepairFragment getInstance(String status) {
        InspectionRepairFragment fragment = new InspectionRepairFragment();
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inspection_repair, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        mLlStatus = (LinearLayout) view.findViewById(R.id.ll_status);
        mBtnWaitRepair = (Button) view.findViewById(R.id.btn_wait_repair);
        mBtnRepaired = (Button) view.findViewById(R.id.btn_repaired);

        if (getArguments() != null) {
            String status = getArguments().getString("status");
            // Both children are built with the same status; they differ only by their second
            // argument, "2" or "1".
            mWaitRepairFragment = InspectionRepairListFragment.getInstance(status, "2");
            mRepairedFragment = InspectionRepairListFragment.getInstance(status, "1");
            if (Integer.valueOf(status) == 2) {
                mLlStatus.setVisibility(View.GONE);
                getChildFragmentManager().beginTransaction()
                        .add(R.id.fl_content, mWaitRepairFragment)
                        .show(mWaitRepairFragment)
                        .hide(mRepairedFragment)
                        .commit();
            } else {
                // Both children share fl_content, so show and hide alone decide which one is
                // visible; they are held by this fragment's child manager.
                getChildFragmentManager().beginTransaction()
                        .add(R.id.fl_content, mWaitRepairFragment)
                        .add(R.id.fl_content, mRepairedFragment)
                        .show(mWaitRepairFragment)
                        .hide(mRepairedFragment)
                        .commit();

                // The tapped button takes the orange background and white text, and the other
                // button goes back to grey with dark text.
                mBtnWaitRepair.setOnClickListener(v -> {
                    getChildFragmentManager().beginTransaction()
                            .show(mWaitRepairFragment)
                            .hide(mRepairedFragment)
                            .commit();
                    mBtnWaitRepair.setBackground(getResources().getDrawable(R.drawable.bg_shape_orange_oval));
                    mBtnWaitRepair.setTextColor(getResources().getColor(R.color.white));

                    mBtnRepaired.setBackground(getResources().getDrawable(R.drawable.bg_shape_graye1_oval));
                    mBtnRepaired.setTextColor(getResources().getColor(R.color.color33));
                });

                mBtnRepaired.setOnClickListener(v -> {
                    getChildFragmentManager().beginTransaction()
                            .show(mRepairedFragment)
                            .hide(mWaitRepairFragment)
                            .commit();
                    mBtnRepaired.setBackground(getResources().getDrawable(R.drawable.bg_shape_orange_oval));
                    mBtnRepaired.setTextColor(getResources().getColor(R.color.white));

                    mBtnWaitRepair.setBackground(getResources().getDrawable(R.drawable.bg_shape_graye1_oval));
                    mBtnWaitRepair.setTextColor(getResources().getColor(R.color.color33));
                });
            }
        }
    }
}
