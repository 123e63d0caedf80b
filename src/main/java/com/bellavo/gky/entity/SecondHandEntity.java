/*
 * Gson model for a goods detail response, reduced to the item's image paths.
 */
package com.bellavo.gky.entity;

import java.util.List;

/**
 * 二手或失物详情(secondhandandlost/getSecond)的应答
 */
public class SecondHandEntity {

	private ItemsEntity item;

	/**
	 * Null when the response lacks an item object.
	 */
	public ItemsEntity getItem() {
		return item;
	}

	/**
	 * 一件物品
	 */
	public static class ItemsEntity {
		/** 物品图片 */
		private List<ImagesEntity> images;

		public List<ImagesEntity> getImages() {
			return images;
		}

		/**
		 * 一张图片
		 */
		public static class ImagesEntity {
			private String path;

			public String getPath() {
				return path;
			}
		}
	}
}
