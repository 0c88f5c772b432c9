package com.privetra.cheetah.core.tools

import java.net.URLDecoder

/**
 * Decodes a URL-encoded (UTF-8) string.
 */
fun decodeURL(s: String): String = URLDecoder.decode(s, "UTF-8")
