package com.jh.common.about.activity;

/**
 * 用户体验改进计划页面的基类：initView(int) 与隐私保护声明页面一样，按语言环境加载声明，其中写明收集的内容
 */
public class PersonalExperienceAcitvity extends ProtectPrivacyAcitivity {
}
