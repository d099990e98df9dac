/*
 * Integer codes a response can carry: 0 means success and 1001 to 1006 name kinds of error. The
 * IntDef annotation lets lint check that annotated ints use these constants. It is kept at runtime
 * and may mark functions, properties, parameters and locals. ResponseErrorMapping turns these
 * codes into GGErrorCode values.
 */
package com.zalsabex.sdk.networking

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * Common response codes that can be returned from request.
 */
@IntDef(
    ResponseCode.SUCCESS,
    ResponseCode.ERROR_SERVER,
    ResponseCode.ERROR_PARAM,
    ResponseCode.UNAUTHENTICATED,
    ResponseCode.PERMISSION_DENIED,
    ResponseCode.NOT_FOUND,
    ResponseCode.RESOURCE_EXHAUSTED
)
@Retention(AnnotationRetention.RUNTIME)
@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.LOCAL_VARIABLE
)
internal annotation class ResponseCode {
    companion object {
        /** Success response code */
        const val SUCCESS = 0

        const val UNKNOWN = -1000
        const val ERROR_SERVER = 1001
        const val ERROR_PARAM = 1002
        const val UNAUTHENTICATED = 1003
        const val PERMISSION_DENIED = 1004
        const val NOT_FOUND = 1005
        const val RESOURCE_EXHAUSTED = 1006
    }
}
