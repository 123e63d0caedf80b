/*
 * Gson model for the recruitment list response: a list of postings, each read through getters.
 */
package com.bellavo.gky.entity;

import java.util.List;

/**
 * 招聘列表(recruit/listRecruit)的应答
 */
public class RecruitServiceEntity {

	/**
	 * Null when the response has no items key.
	 */
	private List<RecruitItemsEntity> items;

	public List<RecruitItemsEntity> getItems() {
		return items;
	}

	/**
	 * 一条招聘
	 */
	public static class RecruitItemsEntity {
		/** 状态，"1" 为进行中 */
		private String status;
		/** 职位名称 */
		private String name;
		/** 招聘人数 */
		private String peopleNum;
		/** 工作性质，1 为第一种(见 activity_publish_recruit_job_type) */
		private int jobNature;
		/** 工作内容 */
		private String jobContent;
		/** 发布人 */
		private String userName;
		/** 发布时间(毫秒) */
		private long createDate;
		/** 浏览次数 */
		private int pageView;
		/** 编辑状态下是否勾选(本地) */
		private boolean select;

		public String getStatus() {
			return status;
		}

		public String getName() {
			return name;
		}

		public String getPeopleNum() {
			return peopleNum;
		}

		public int getJobNature() {
			return jobNature;
		}

		public String getJobContent() {
			return jobContent;
		}

		public String getUserName() {
			return userName;
		}

		public long getCreateDate() {
			return createDate;
		}

		public int getPageView() {
			return pageView;
		}

		/**
		 * Has no setter here, so it is false for each parsed item unless the JSON carries a select
		 * key.
		 */
		public boolean isSelect() {
			return select;
		}
	}
}
