package com.jh.freesms.message.utils;

/**
 * 文件读取工具；MessageListViewAdapter 只创建它，不调用任何方法
 */
public class FileReadUtils {
}
