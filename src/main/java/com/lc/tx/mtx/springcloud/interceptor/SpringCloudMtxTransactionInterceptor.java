/*
 * Around advice on methods annotated with @Mtx chooses the transaction context and hands it, with
 * the join point, to MtxTransactionAspectService.invoke. A thread-bound context with the LOCAL
 * role is kept as is. Otherwise the context is rebuilt from the JSON in the current servlet
 * request's X-Lc_mtx_context header, which the Feign interceptor writes on the calling side. If
 * that header is absent or blank, the thread-bound value, possibly null, is passed on.
 */
package com.lc.tx.mtx.springcloud.interceptor;

import com.lc.tx.common.bean.context.TxTransactionContext;
import com.lc.tx.common.enums.TxRoleEnum;
import com.lc.tx.common.utils.GsonUtil;
import com.lc.tx.core.concurrent.treadlocal.TxTransactionContextLocal;
import com.lc.tx.core.interceptor.TxTransactionInterceptor;
import com.lc.tx.mtx.core.service.MtxTransactionAspectService;

import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Aspect
@Component
public class SpringCloudMtxTransactionInterceptor implements TxTransactionInterceptor {

    private final MtxTransactionAspectService transactionAspectService;

    /**
     * Instantiates a new spring cloud mtx transaction interceptor.
     *
     * @param transactionAspectService the transaction aspect service
     */
    @Autowired
    public SpringCloudMtxTransactionInterceptor(MtxTransactionAspectService transactionAspectService) {
        this.transactionAspectService = transactionAspectService;
    }

    /**
     * Interceptor object.
     *
     * @param pjp the pjp
     * @return the object
     * @throws Throwable the throwable
     */
    @Override
    @Around("@annotation(com.lc.tx.mtx.annotation.Mtx)")
    public Object interceptor(ProceedingJoinPoint pjp) throws Throwable {
        TxTransactionContext tmpContext = TxTransactionContextLocal.getInstance().get();
        // falls back to the thread-bound context when no header context is present
        TxTransactionContext context = tmpContext;
        if (Objects.nonNull(tmpContext) && TxRoleEnum.LOCAL.getCode().equals(tmpContext.getRole())) {
            // This re-reads the same thread-local, so context still equals tmpContext in the LOCAL
            // case.
            context = TxTransactionContextLocal.getInstance().get();
        } else {
            // When no request is bound to the current thread, this is null, so request and header
            // stay null instead of failing; otherwise the cast assumes servlet request attributes.
            final RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
            HttpServletRequest request =
                    requestAttributes == null ? null : ((ServletRequestAttributes) requestAttributes).getRequest();
            final String transactionContext = request == null ? null : request.getHeader("X-Lc_mtx_context");
            // With a single argument this is true only for a non-null string that is not all
            // whitespace; a header of "  " keeps the thread-bound context.
            if (StringUtils.isNoneBlank(transactionContext)) {
                context = GsonUtil.getInstance().fromJson(transactionContext, TxTransactionContext.class);
            }
        }
        // Whatever invoke returns becomes the return value of the advised method.
        return transactionAspectService.invoke(context, pjp);
    }

}
