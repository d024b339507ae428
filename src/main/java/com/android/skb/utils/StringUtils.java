/*
 * Static helpers for checking ID card numbers and mobile numbers, regex tests for all-digit or
 * all-letter strings, null-tolerant comparisons, and a process-wide rolling six-digit sequence
 * number.
 */
package com.android.skb.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * 全局序号-当前
     */
    public static int seqNum = 0;
    /**
     * 序号步长
     */
    public final static int seqStep = 1;
    /**
     * 序号最大值(1~999999)
     */
    public final static int seqMaxNum = 999999;
    /**
     * 序号最小值
     */
    public final static int seqMinNum = 1;
    /**
     * 身份证识别正则表达式
     */
    public static final String PATTERN_IDCARD = "^[0-9]{17}[0-9|X]$";
    /**
     * 身份证校验权重
     */
    public static final int[] WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * 校验位
     */
    public static final int[] CHECKDIGIT = {1, 0, 88, 9, 8, 7, 6, 5, 4, 3, 2};
    /**
     * 校验手机号码正则规则
     */
    public static final String PATTERN_MOB = "(^1(3[3-9]|4[0-9]|5[0123789]|8[023789])\\d{8}$)|(^1(3[012]|45|5[56]|86)\\d{8}$)";
    public static final String PATTERN_NUM = "[0-9]*";
    public static final String PATTERN_LETTER = "[a-zA-Z]*";

    /**
     * 证件号码校验
     */
    public static boolean isIDCard(String idNumber) {
        // The string must match 17 digits plus one final character, and a null argument throws.
        // The first 17 digits are weighted and summed, the sum mod 11 picks the expected value
        // from CHECKDIGIT, and a non-numeric last character falls into the catch and takes
        // CHECKDIGIT[2], so it passes only when the sum mod 11 is 2.
        boolean flag = false;
        if (idNumber.matches(PATTERN_IDCARD)) {
            int sum = 0;
            for (int i = 0; i < WEIGHT.length; i++) {
                sum += WEIGHT[i] * Integer.parseInt(idNumber.substring(i, i + 1));
            }
            int checkDigit;
            try {
                checkDigit = Integer.parseInt(idNumber.substring(idNumber.length() - 1));

            } catch (Exception e) {
                checkDigit = CHECKDIGIT[2];
            }

            sum = sum % CHECKDIGIT.length;
            flag = (checkDigit == CHECKDIGIT[sum]);
        }
        return flag;
    }

    /**
     * null和""处理为同一状态
     */
    public static boolean isEmpty(String str) {
        if (str == null || "".equals(str)) {
            return true;
        }
        return false;
    }

    public static boolean isEqual(Object obj1, Object obj2) {

        // Two nulls count as equal; one null against a non-null does not.
        if (obj1 != null && obj2 != null) {
            return obj1.equals(obj2);
        } else {
            return obj1 == obj2;
        }
    }

    public static String getSeqNum() {
        // Counts up from 1 and wraps from 999999 back to 1, zero-padded to six digits, so 42
        // becomes 000042.
        if (seqNum >= seqMaxNum) {
            seqNum = seqMinNum;
        } else {
            seqNum += seqStep;
        }

        return String.format("%06d", seqNum);
    }


    /**
     * 验证手机号码
     */
    public static boolean isMobileNO(String mobiles) {
        Pattern p = Pattern.compile(PATTERN_MOB);
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 判断字符串是否全为数字
     */
    public static boolean isNum(String str) {
        // The pattern uses *, so an empty string returns true; the same holds for isLetter.
        Pattern pattern = Pattern.compile(PATTERN_NUM);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * 判断字符串是否全为字母
     */
    public static boolean isLetter(String str) {
        Pattern pattern = Pattern.compile(PATTERN_LETTER);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

}
