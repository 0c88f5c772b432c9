package com.privetra.cheetah.core.media.scan

/**
 * The user left the scanner without a code.
 */
class ScanCodeCancelException : Exception()
