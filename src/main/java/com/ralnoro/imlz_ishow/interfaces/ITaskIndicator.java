package com.ralnoro.imlz_ishow.interfaces;

/**
 * Description : 任务指示器
 */
public interface ITaskIndicator {
    /**
     * 显示进度条
     */
    void showProgress();

    /**
     * 隐藏进度条
     */
    void hideProgress();

    /**
     * 是否正在运行进度条
     *
     * @return running indicator or not
     */
    boolean isProgressing();
}
