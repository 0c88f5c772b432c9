package com.privetra.cheetah.core.media.scan

/**
 * The result that came back was not the scanner's.
 */
class ScanCodeFailedException : Exception()
