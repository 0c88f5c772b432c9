package com.privetra.cheetah.mvp;

/**
 * Marker for the view side of a presenter.
 */
public interface MvpView {
}
