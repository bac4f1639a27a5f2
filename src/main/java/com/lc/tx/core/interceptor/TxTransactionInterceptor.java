/*
 * Contract for advice that takes an intercepted join point and returns a result.
 */
package com.lc.tx.core.interceptor;

import org.aspectj.lang.ProceedingJoinPoint;

public interface TxTransactionInterceptor {

    Object interceptor(ProceedingJoinPoint pjp) throws Throwable;
}
