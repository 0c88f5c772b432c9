/*
 * Logs debug or info messages through LogPrinter, passing the receiver so buildMessage can include
 * it.
 */
package com.privetra.cheetah.core.util

import com.privetra.cheetah.core.tools.LogPrinter

fun Any.logDebug(tag: String, msg: String) {
    LogPrinter.debug(tag, LogPrinter.buildMessage(this, msg))
}

fun Any.logInfo(tag: String, msg: String) {
    LogPrinter.info(tag, LogPrinter.buildMessage(this, msg))
}
