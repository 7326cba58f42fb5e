/*
 * Reads SIM card details through the platform TelephonyManager: one function reports whether a
 * card is present, and the other maps the card's operator code to a Chinese carrier name.
 */
package com.cn.galranex.utils

import android.content.Context
import android.telephony.TelephonyManager

class PhoneUtil {
    companion object{
        /**
         * 判断用户是否有插入的sim卡
         * true 有 false 没有
         */
         fun hasSimCard(context: Context): Boolean {

             val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
             // Only the absent and unknown states count as no card, and every other state returns
             // true.
             when (telephonyManager.simState) {
                 TelephonyManager.SIM_STATE_ABSENT, TelephonyManager.SIM_STATE_UNKNOWN -> {
                     return false
                 }
                 else -> return true
             }
        }

        /**
         * 判断用户运营商
         */
         fun getOperator(context: Context): String {

             // simOperator gives the SIM's MCC and MNC digits, such as 46001. The !! throws if the
             // service lookup returns null.
             var mcc = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)!!.simOperator

            // Codes that are not listed below keep this label. For example, 46011 returns it.
            var operator = "未知运营商"
            when (mcc) {
                "46000", "46002" ->
                    operator="中国移动" //中国移动
                "46001" ->
                    operator="中国联通" //中国联通
                "46003" ->
                    operator="中国电信" //中国电信
            }
            return operator
        }
    }

}
