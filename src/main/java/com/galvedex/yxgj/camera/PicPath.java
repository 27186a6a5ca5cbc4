/*
 * Keeps the two picture paths in static fields shared across the process. Each is null until its
 * setter runs, and PreviewActivity's confirm button sets the front path.
 */
package com.galvedex.yxgj.camera;

public class PicPath {
	// 正面身份证照片路径
	private static String picFront;
	// 背面身份证照片路径
	private static String picBack;

	public static String getPicFront() {
		return picFront;
	}

	/**
	 * Each set replaces the earlier value, so a later confirm overwrites the stored front path.
	 */
	public static void setPicFront(String picFront) {
		PicPath.picFront = picFront;
	}

	public static String getPicBack() {
		return picBack;
	}

	public static void setPicBack(String picBack) {
		PicPath.picBack = picBack;
	}
}
