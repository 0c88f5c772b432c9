package com.joe.zatuji.base;

import com.privetra.cheetah.mvp.MvpView;

/**
 * Loading, error and message callbacks that every screen's view must implement.
 */
public interface BaseView extends MvpView {

    void showLoading();

    void showError(String msg);

    void hideLoading();

    void showToast(String msg);
}
