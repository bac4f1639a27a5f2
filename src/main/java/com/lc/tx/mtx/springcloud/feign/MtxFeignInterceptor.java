/*
 * For outgoing Feign requests that TxHelper.isTx accepts under the "mtxService" key, serializes
 * the calling thread's transaction context to JSON and sends it in the X-Lc_mtx_context header;
 * other requests pass through unchanged.
 */
package com.lc.tx.mtx.springcloud.feign;

import com.lc.tx.common.bean.context.TxTransactionContext;
import com.lc.tx.common.utils.GsonUtil;
import com.lc.tx.core.concurrent.treadlocal.TxTransactionContextLocal;
import com.lc.tx.core.helper.TxHelper;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MtxFeignInterceptor implements RequestInterceptor {
    private Logger log = LoggerFactory.getLogger(getClass());
    @Override
    public void apply(final RequestTemplate requestTemplate) {
        final String url = requestTemplate.request().url();
        final boolean isTransc = TxHelper.isTx("mtxService", url);
        // Requests that are not transactional return here, before any logging or header work.
        if (!isTransc) {
            return;
        }

        log.debug("== tcc request template url ==> {}.", url);
        log.debug("== mtx feign interceptor Thread ID: " + Thread.currentThread().getId());
        log.debug("<=========================== start mtx request template header ===========================>");
        // The context comes from a thread-local, so the header carries whatever the calling thread
        // has bound, which may be null.
        TxTransactionContext transactionContext = TxTransactionContextLocal.getInstance().get();
        String context = GsonUtil.getInstance().toJson(transactionContext);
        log.debug("== set mtx transaction header name:{} value:{}.", "X-Lc_mtx_context", context);
        // This header name must match the one SpringCloudMtxTransactionInterceptor reads on the
        // receiving side.
        requestTemplate.header("X-Lc_mtx_context", context);
        log.debug("<=========================== end mtx request template header ===========================>");
    }
}
