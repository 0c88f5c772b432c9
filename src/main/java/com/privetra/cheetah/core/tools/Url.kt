package com.privetra.cheetah.core.tools

import java.net.URLDecoder

/**
 * The file name a URL gives: its last path segment, URL-decoded (UTF-8).
 */
fun decodeURL(s: String): String = URLDecoder.decode(s, "UTF-8").substringAfterLast('/')
