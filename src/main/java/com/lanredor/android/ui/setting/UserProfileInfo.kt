package com.lanredor.android.ui.setting

import com.lanredor.android.bean.ProfileBean

/**
 * 用户授权信息
 *
 */
data class UserProfileInfo(val title: String, val profile: ProfileBean)
