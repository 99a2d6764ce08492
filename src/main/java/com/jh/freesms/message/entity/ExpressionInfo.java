package com.jh.freesms.message.entity;

/**
 * 一个表情：名字（如 [开心]）和图片资源
 */
public class ExpressionInfo {
	private String imageName;
	private int imageResId;

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public int getImageResId() {
		return imageResId;
	}

	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}
}
