/*
 * Pairs each launch error constant with a string key and an int code, and getBinary renders a code
 * as binary text.
 */
package com.alibaba.alibcprotocol;

public enum BCErrorEnum {

    CODE_IN_SUITE_LAUNCH("CODE_IN_SUITE_LAUNCH", 0X01),

    /**
     * This key string differs from the constant's own name, so lookups by key must go through
     * getKey and not name().
     */
    PAGE_INTERCEPTOR_LAUNCH("PLUGIN_LOAD_ERROR_LAUNCH", 0xfd),
    DETAIL_CPS_LAUNCH("DETAIL_CPS_LAUNCH", 0x40),

    ;

    private String key;
    private int value;

    private BCErrorEnum(String key, int value) {
        this.key = key;
        this.value = value;
    }

    /**
     * For example, getBinary(0x40) returns "1000000", since toBinaryString drops leading zeros.
     */
    public static String getBinary(int test){
        return Integer.toBinaryString(test);
    }

    public final String getKey() {
        return key;
    }

    /**
     * This setter changes the enum constant itself, which every caller in the process shares.
     */
    public final void setKey(String key) {
        this.key = key;
    }

    public final int getValue() {
        return value;
    }

    public final void setValue(int value) {
        this.value = value;
    }

}
