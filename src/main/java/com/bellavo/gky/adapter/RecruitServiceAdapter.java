/*
 * Builds rows for recruitment posts using a custom item view whose child views are public fields.
 * Each bind fills the title, head count with job type, content, poster name, relative date and
 * view count. Two flags decide which controls show: whether the list holds the user's own posts,
 * and whether edit mode is on. Checkbox, finish and edit events go, with the row position, to the
 * click listener held by the base adapter, and setEdit redraws every row.
 */
package com.bellavo.gky.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.util.Utils;
import com.bellavo.gky.R;
import com.bellavo.gky.entity.RecruitServiceEntity;
import com.bellavo.gky.view.SecondHandandLostRecruitItem;

public class RecruitServiceAdapter  extends SHLBaseAdapter<RecruitServiceEntity.RecruitItemsEntity> {
    private boolean isEdit = false;
    private boolean isMySelf = false;
    /**
     * Only isMe is kept; it gates the status badge and the finish and edit buttons.
     */
    public RecruitServiceAdapter(Context context, boolean bln, boolean showStatus, boolean isMe) {
        super(context);
        this.context = context;
        isMySelf = isMe;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RecruitServiceEntity.RecruitItemsEntity entity = (RecruitServiceEntity.RecruitItemsEntity)getItem(position);
        if (convertView == null) {
            // New rows are created as the item view itself, so the cast below also holds for
            // recycled rows.
            convertView = new SecondHandandLostRecruitItem(context);
        }

        final SecondHandandLostRecruitItem recruitItem = (SecondHandandLostRecruitItem) convertView;
        if("1".equals(entity.getStatus()) && isMySelf) {
            recruitItem.shlrTvGoing.setVisibility(View.VISIBLE);
        }
        else {
            recruitItem.shlrTvGoing.setVisibility(View.GONE);
        }
        recruitItem.shlrTitle.setText(entity.getName());
        final String[] jobType = context.getResources().getStringArray(R.array.activity_publish_recruit_job_type);
        String numOfPerson = String.format(context.getResources().getString(R.string.text_job_num),
                entity.getPeopleNum());
        // A jobNature of 1 picks the first entry of the job type array and any other value picks
        // the second. The label is appended right after the formatted head count.
        recruitItem.shlrStatus.setText(numOfPerson + (entity.getJobNature() == 1 ? jobType[0] : jobType[1]));
        recruitItem.shlrContent.setText(entity.getJobContent());
        recruitItem.shlrAddress.setText(entity.getUserName());
        recruitItem.shlrDate.setText(Utils.getAlmostTime(entity.getCreateDate()));
        // Finish and edit buttons appear only on the user's own posts with status "1", and only
        // while edit mode is off.
        if (isMySelf) {
            if ("1".equalsIgnoreCase(entity.getStatus()) && !isEdit) {
                recruitItem.shlrEditLayout.setVisibility(View.VISIBLE);
            } else {
                recruitItem.shlrEditLayout.setVisibility(View.GONE);
            }
        } else {
            recruitItem.shlrEditLayout.setVisibility(View.GONE);
        }

        // The old listener is removed first. Otherwise setChecked on a recycled row would report
        // the new state to the listener bound to that row's previous position.
        recruitItem.shlrCBox.setOnCheckedChangeListener(null);
        if (isEdit) {
            recruitItem.shlrCBox.setVisibility(View.VISIBLE);
            recruitItem.shlrCBox.setChecked(entity.isSelect());
        } else {
            recruitItem.shlrCBox.setVisibility(View.GONE);
        }

        // The listeners are rebuilt on each bind so that each one captures the current position.
        recruitItem.shlrCBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mClickListener != null) {
                    mClickListener.onChecked(isChecked, position);
                }
            }
        });
        recruitItem.shlrBtnFinish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onFinishClick(recruitItem.shlrBtnFinish, position);
                }
            }
        });
        recruitItem.shlrBtnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onEditClick(recruitItem.shlrBtnEdit, position);
                }
            }
        });

        recruitItem.shlrViewNum.setText(entity.getPageView() + context.getString(R.string.second_hand_search_tv_person));
        return convertView;
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * The redraw makes every row re-evaluate its checkbox and button visibility under the new
     * mode.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
        notifyDataSetChanged();
    }

}
