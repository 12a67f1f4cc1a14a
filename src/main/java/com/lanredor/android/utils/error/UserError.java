package com.lanredor.android.utils.error;

import com.lanredor.android.utils.ErrorMessage;

import wa.l_2;

/**
 * 用户相关ERROR定义为抽象接口.
 */
public interface UserError extends org.readium.r2.shared.util.Error {

    /**
     * 对应错误类型的用户提示
     */
    @l_2 ErrorMessage getUserMessage();
}
