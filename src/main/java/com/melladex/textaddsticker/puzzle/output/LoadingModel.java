package com.melladex.textaddsticker.puzzle.output;

/**
 * 待拼图数据加载
 */
public interface LoadingModel {

    /**
     * 加载、完成拼图的过程
     */
    void loading();

    /**
     * 检查数据是否有效
     * @return true有效，false无效
     */
    boolean isValid();

    /**
     * 清理非序列化数据
     */
    void clear();
}
