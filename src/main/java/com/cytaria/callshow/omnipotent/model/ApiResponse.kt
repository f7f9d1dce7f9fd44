package com.cytaria.callshow.omnipotent.model

/**
 * The app server's reply: code 200 means success, data holds the payload and message the reason.
 */
class ApiResponse<T>(val code: Int, val message: String?, val data: T)
