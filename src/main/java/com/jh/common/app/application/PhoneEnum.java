/*
 * Declares four constants, UNKNOWN, HTC, SUMSING and HUAWEI, in this order.
 */
package com.jh.common.app.application;

public enum PhoneEnum
{
    UNKNOWN, HTC, SUMSING, HUAWEI
}
