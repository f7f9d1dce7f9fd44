package com.cytaria.callshow.omnipotent.util

import com.cytaria.callshow.omnipotent.model.ResultData

/**
 * Runs a request, turning any exception it throws into ResultData.Error.
 */
suspend fun <T : Any> safeApiCall(call: suspend () -> ResultData<T>): ResultData<T> =
    try {
        // CancellationException is an Exception too, so a cancelled call also returns Error;
        // Errors still propagate.
        call()
    } catch (e: Exception) {
        ResultData.Error(e)
    }
