/*
 * Stand-in for the RenRen SDK (com.renn.rennsdk), which can't be had here: the common type of the request
 * parameters that RennService.sendAsynRequest takes.
 */
package com.renn.rennsdk;

/**
 * 请求参数
 */
public abstract class RennParam {
}
