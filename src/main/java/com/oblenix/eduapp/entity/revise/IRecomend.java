package com.oblenix.eduapp.entity.revise;

/**
 * 优选推荐列表项的标记接口
 */
public interface IRecomend {
}
