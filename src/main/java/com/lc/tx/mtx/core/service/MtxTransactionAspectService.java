/*
 * Binds a transaction context to the thread around an intercepted call, then puts back whatever
 * was bound before.
 */
package com.lc.tx.mtx.core.service;

import com.lc.tx.common.bean.context.TxTransactionContext;
import com.lc.tx.common.enums.TxRoleEnum;
import com.lc.tx.core.concurrent.treadlocal.TxTransactionContextLocal;

import java.util.Objects;
import java.util.UUID;

import org.aspectj.lang.ProceedingJoinPoint;
import org.springframework.stereotype.Service;

/**
 * Runs an intercepted call in the given context, or starts a new LOCAL one when there is none.
 */
@Service
public class MtxTransactionAspectService {

    public Object invoke(TxTransactionContext context, ProceedingJoinPoint pjp) throws Throwable {
        TxTransactionContextLocal local = TxTransactionContextLocal.getInstance();
        // Saved so that nested calls on the same thread give the outer context back afterwards.
        TxTransactionContext previous = local.get();
        local.set(Objects.nonNull(context) ? context
                : new TxTransactionContext(UUID.randomUUID().toString(), TxRoleEnum.LOCAL.getCode()));
        try {
            return pjp.proceed();
        } finally {
            // Runs even when proceed throws; restoring null leaves the thread with no context.
            local.set(previous);
        }
    }
}
