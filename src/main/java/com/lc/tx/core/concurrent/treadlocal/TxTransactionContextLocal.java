/*
 * Keeps the current thread's transaction context behind one shared instance; set binds or clears
 * it, and get reads it.
 */
package com.lc.tx.core.concurrent.treadlocal;

import com.lc.tx.common.bean.context.TxTransactionContext;

public final class TxTransactionContextLocal {

    private static final TxTransactionContextLocal INSTANCE = new TxTransactionContextLocal();

    /**
     * Each thread sees only its own value; null means no context is bound.
     */
    private final ThreadLocal<TxTransactionContext> currentContext = new ThreadLocal<>();

    public static TxTransactionContextLocal getInstance() {
        return INSTANCE;
    }

    public TxTransactionContext get() {
        return currentContext.get();
    }

    public void set(TxTransactionContext context) {
        currentContext.set(context);
    }
}
