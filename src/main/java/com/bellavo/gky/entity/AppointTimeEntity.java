/*
 * Carries an appointment's work item id, a status and one nested time selection between Android
 * components by writing them into a Parcel and rebuilding them from it. The outer object writes
 * its two fields and then hands the nested item to writeParcelable, which calls the item's own
 * writeToParcel. Reading must follow the same order: id, status, item. One item constructor sets
 * only a time id, the other a custom date with lists of time strings and time ids.
 */
package com.bellavo.gky.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AppointTimeEntity implements Parcelable{
    public Long commonWorkItemId;

    public int status;

    public AppointTimeItem mTimeObj; //预约子类实体

    public AppointTimeEntity(Long commonWorkItemId, int status, AppointTimeItem timeObj) {
        this.commonWorkItemId = commonWorkItemId;
        this.status = status;
        mTimeObj = timeObj;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value with its type, so a null Long id survives the round trip and
        // readValue returns it as null.
        dest.writeValue(this.commonWorkItemId);
        dest.writeInt(this.status);
        // The nested item is written together with its class name, so it is rebuilt through its
        // own CREATOR; a null item reads back as null.
        dest.writeParcelable(this.mTimeObj, flags);
    }

    public AppointTimeEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; changing one side alone
     * misaligns every later field.
     */
    protected AppointTimeEntity(Parcel in) {
        this.commonWorkItemId = (Long) in.readValue(Long.class.getClassLoader());
        this.status = in.readInt();
        // The nested type's class loader lets the Parcel resolve the CREATOR from the class name
        // written next to the item.
        this.mTimeObj = in.readParcelable(AppointTimeItem.class.getClassLoader());
    }

    /**
     * Parcelable requires this static field by this name; the platform uses it to rebuild single
     * instances and arrays from a Parcel.
     */
    public static final Creator<AppointTimeEntity> CREATOR = new Creator<AppointTimeEntity>() {
        @Override
        public AppointTimeEntity createFromParcel(Parcel source) {
            return new AppointTimeEntity(source);
        }

        @Override
        public AppointTimeEntity[] newArray(int size) {
            return new AppointTimeEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public static class AppointTimeItem implements Parcelable {

        public Long timeId;

        public String mCustomDate;

        public String mCustomTime;

        public List<String> mCustomTimeList;

        public List<Long> mTimeIdList;

        public AppointTimeItem(Long timeId) {
            this.timeId = timeId;
        }

        public AppointTimeItem(String customDate, List<String> customTimeList, List<Long> timeIdList) {
            this.mCustomDate = customDate;
            this.mCustomTimeList = customTimeList;
            this.mTimeIdList = timeIdList;
        }

        public List<Long> getTimeIdList() {
            return mTimeIdList;
        }

        public void setCustomDate(String customDate) {
            this.mCustomDate = customDate;
        }

        public void setCustomTime(String customTime) {
            this.mCustomTime = customTime;
        }

        public void setCustomTimeList(List<String> customTimeList) {
            this.mCustomTimeList = customTimeList;
        }

        public String getCustomDate() {
            return mCustomDate;
        }

        public String getCustomTime() {
            return mCustomTime;
        }

        public List<String> getCustomTimeList() {
            return mCustomTimeList;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(this.timeId);
            dest.writeString(this.mCustomDate);
            dest.writeString(this.mCustomTime);
            dest.writeStringList(this.mCustomTimeList);
            // Each element is written with its type tag; the constructor reads them back into a
            // list it creates itself.
            dest.writeList(this.mTimeIdList);
        }

        protected AppointTimeItem(Parcel in) {
            this.timeId = (Long) in.readValue(Long.class.getClassLoader());
            this.mCustomDate = in.readString();
            this.mCustomTime = in.readString();
            // A list written as null reads back as null here.
            this.mCustomTimeList = in.createStringArrayList();
            // readList adds into an existing list, so one is created first; a null mTimeIdList on
            // the writing side therefore arrives as an empty list, not null.
            this.mTimeIdList = new ArrayList<Long>();
            in.readList(this.mTimeIdList, Long.class.getClassLoader());
        }

        public static final Creator<AppointTimeItem> CREATOR = new Creator<AppointTimeItem>() {
            @Override
            public AppointTimeItem createFromParcel(Parcel source) {
                return new AppointTimeItem(source);
            }

            @Override
            public AppointTimeItem[] newArray(int size) {
                return new AppointTimeItem[size];
            }
        };
    }
}
