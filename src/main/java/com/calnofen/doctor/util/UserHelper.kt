/*
 * Writes the signed-in doctor's token, real-name status, IM account and phone to the app's ACache
 * on login, and removes them again on logout.
 */
package com.calnofen.doctor.util

import com.calnofen.doctor.MyApplication
import com.calnofen.doctor.model.LoginModel
import com.landetia.utils.ACache

/**
 * The signed-in doctor, as a login writes it to the cache.
 */
object UserHelper {

    /**
     * Must name each key saveLogin writes, or removeLogin leaves that value behind after logout.
     */
    private val keys = listOf("user token", "user status", "im account", "user phone")

    fun saveLogin(login: LoginModel.DataBean) {
        val cache = ACache.get(MyApplication.context)
        cache.put("user token", login.token)
        cache.put("user status", login.realNameStatus.toString())
        cache.put("im account", login.imAccount)
        cache.put("user phone", login.phone)
    }

    fun removeLogin() {
        val cache = ACache.get(MyApplication.context)
        keys.forEach { cache.remove(it) }
    }
}
