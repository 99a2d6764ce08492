/*
 * Stand-in for the RenRen SDK (com.renn.rennsdk), which can't be had here: the type of the answer handed to
 * RennExecutor.CallBack.onSuccess (com.jh.common.share.ShareToRenRen reads nothing of it).
 */
package com.renn.rennsdk;

/**
 * 请求的应答
 */
public class RennResponse {
}
