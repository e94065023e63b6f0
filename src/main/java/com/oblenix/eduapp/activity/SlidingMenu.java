package com.oblenix.eduapp.activity;

/**
 * 侧滑菜单，仅作 Constant.slidingMenu 的字段类型
 */
public class SlidingMenu {
}
