/*
 * Model of the counselor's daily absence list, filled by Gson and laid out as grouped rows. Each
 * ItemsBean is one class. getItemCount reports how many rows the class takes, and getItembyPostion
 * maps a row inside the group to either the class-name header or a student. A flat list can
 * therefore walk the groups and sum their counts to reach any row.
 */
package com.bellavo.gky.entity;

import java.util.List;

/**
 * 辅导员当日缺勤学生(attendance/counselor/home 的应答)：items 按班级分组，每组是班级标题和其下的学生
 */
public class StudentLeaveEntity {

    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * 一个班级：列表中占 1 行标题(班级名称) + 每个学生 1 行
     */
    public static class ItemsBean {

        private String bjmc;
        private List<StudentsBean> students;

        /**
         * @return 本组在列表中的行数：标题 1 行加学生数
         */
        public int getItemCount() {
            // A class with three students spans 4 rows, and a null student list still yields the
            // header row.
            return 1 + (students == null ? 0 : students.size());
        }

        /**
         * @param position 组内位置，0 为标题
         * @return 位置 0 返回班级名称(String)，其余返回对应的 StudentsBean
         */
        public Object getItembyPostion(int position) {
            if (position == 0) {
                // A missing class name gives an empty header instead of null.
                return bjmc == null ? "" : bjmc;
            }
            // Example: with 3 students, position 3 returns the third student and position 4
            // returns null.
            if (students == null || position - 1 >= students.size()) {
                return null;
            }
            return students.get(position - 1);
        }

        /**
         * 一名缺勤学生
         */
        public static class StudentsBean {
            /** 姓名 */
            private String xm;
            /** 课程名称 */
            private String kcmc;
            /** 学号 */
            private String xh;
            /** 任课老师 */
            private String teacher_xm;
            /** 上课时间 */
            private String sksj;
            /** 宿舍 */
            private String dormitory;
            /** 电话 */
            private String phone;
            /** 第几节，如 "3,4,5" */
            private String djj;
            /** 考勤状态 */
            private String attendance_state;

            public String getXm() {
                return xm;
            }

            public String getKcmc() {
                return kcmc;
            }

            public String getXh() {
                return xh;
            }

            public String getTeacher_xm() {
                return teacher_xm;
            }

            public String getSksj() {
                return sksj;
            }

            public String getDormitory() {
                return dormitory;
            }

            public String getPhone() {
                return phone;
            }

            public String getDjj() {
                // Null becomes an empty string, so callers can split or show the period list
                // without a null check.
                return djj == null ? "" : djj;
            }

            public String getAttendance_state() {
                return attendance_state;
            }
        }
    }
}
