/*
 * Role codes for a transaction context; LOCAL is code 1.
 */
package com.lc.tx.common.enums;

public enum TxRoleEnum {

    LOCAL(1);

    private final Integer code;

    TxRoleEnum(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
