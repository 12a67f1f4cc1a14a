package com.lanredor.android.utils.error

import com.lanredor.android.utils.ErrorMessage

/**
 * 用户相关ERROR定义为抽象接口.
 */
interface UserError : org.readium.r2.shared.util.Error {

    /**
     * 对应错误类型的用户提示
     */
    val userMessage: ErrorMessage
}
