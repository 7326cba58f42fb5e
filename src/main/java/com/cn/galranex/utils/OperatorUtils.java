package com.cn.galranex.utils;

import com.cn.galranex.GalranexApplication;

/**
 * Tells which Chinese carrier the SIM belongs to.
 */
public class OperatorUtils {
    /**
     * 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 otherwise.
     */
    public static int getCellularOperatorType() {
        String operator = PhoneUtil.Companion.getOperator(GalranexApplication.getContext());
        switch (operator) {
            case "中国移动":
                return 1;
            case "中国联通":
                return 2;
            case "中国电信":
                return 3;
            default:
                return 0;
        }
    }
}
