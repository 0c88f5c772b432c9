/*
 * Checks an email's shape with a regex, and a password by its length alone.
 */
package com.joe.zatuji.helper

import java.util.regex.Pattern

object Validator {

    fun isValidEmail(email: String): Boolean {
        val pattern = Pattern.compile("^\\w+((-\\w+)|(\\.\\w+))*@\\w+((-\\w+)|(\\.\\w+))*\\.\\w{2,}\$")
        val matcher = pattern.matcher(email)
        return matcher.matches()
    }

    fun isValidPassword(pwd: String): Boolean {
        // "12345" fails and "123456" passes.
        return pwd.length >= 6
    }
}
