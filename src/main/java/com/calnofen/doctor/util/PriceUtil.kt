package com.calnofen.doctor.util

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * @des 价格换算：接口金额以分为单位，显示为元（两位小数）
 */
class PriceUtil {

    /**
     * @param price 金额（分）
     * @param unit 换算单位，分转元为100
     */
    fun getPrice(price: Int, unit: Int): String =
        BigDecimal(price).divide(BigDecimal(unit), 2, RoundingMode.HALF_UP).toPlainString()
}
