package com.privetra.cheetah.core.media.photo

/**
 * No photo came back from the camera or the gallery.
 */
class PhotoTakeFailException : Exception()
