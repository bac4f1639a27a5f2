package com.lc.tx.common.bean.context;

/**
 * The transaction context that travels with a call, as JSON in the mtx header.
 */
public class TxTransactionContext {

    private String transId;

    private Integer role;

    public TxTransactionContext(String transId, Integer role) {
        this.transId = transId;
        this.role = role;
    }

    public Integer getRole() {
        return role;
    }
}
