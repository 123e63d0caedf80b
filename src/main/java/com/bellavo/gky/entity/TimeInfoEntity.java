/*
 * Holds a work item id and a time id, plus an inner class of custom date, time values and status,
 * with no logic.
 */
package com.bellavo.gky.entity;

import java.util.List;

public class TimeInfoEntity {

    public String commonWorkItemId;

    public Long timeId;

    public class ChildTimeEntity {
        public String mCustomDate;

        public String mCustomTime;

        public List<String> mCustomTimeList;

        public String timeValue;

        public int status;
    }
}
