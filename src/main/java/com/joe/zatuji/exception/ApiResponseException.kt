package com.joe.zatuji.exception

/**
 * 服务端接口返回异常
 */
class ApiResponseException(private val statusCode: Int, message: String) : Exception(message)
