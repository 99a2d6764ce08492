package com.jh.common.bean;

/**
 * 提交评论服务（CommentAppPackage）的请求
 */
public class CommentAppPackageDTO {

	private CommentAppPackage CommentDTO;

	public void setCommentDTO(CommentAppPackage commentDTO) {
		CommentDTO = commentDTO;
	}
}
