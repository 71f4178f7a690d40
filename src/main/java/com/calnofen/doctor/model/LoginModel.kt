package com.calnofen.doctor.model

/**
 * Reply of the phone and WeChat logins.
 * @realNameStatus 5/20 未认证, 10 认证中, 15 已认证
 */
data class LoginModel(val data: DataBean) {
    /**
     * phone and imAccount may be null; token and realNameStatus may not.
     */
    data class DataBean(
        val token: String,
        val phone: String?,
        val imAccount: String?,
        val realNameStatus: Int
    )
}
