/*
 * Spring Boot test of an @Mtx method whose Feign client records requests instead of sending them.
 * It checks which requests carry the X-Lc_mtx_context header and which context the method sees.
 * Shared state is cleared after each test.
 */
package com.lc.tx.mtx.springcloud;

import com.lc.tx.common.bean.context.TxTransactionContext;
import com.lc.tx.common.enums.TxRoleEnum;
import com.lc.tx.common.utils.GsonUtil;
import com.lc.tx.core.concurrent.treadlocal.TxTransactionContextLocal;
import com.lc.tx.mtx.annotation.Mtx;
import com.lc.tx.mtx.springcloud.feign.MtxFeignInterceptor;

import feign.Feign;
import feign.Request;
import feign.RequestLine;
import feign.Response;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.NONE)
class MtxSpringCloudTest {

    /**
     * The stub client fills this in call order, so index 0 is /pay/1 and index 1 is /stock.
     */
    static final List<Request> SENT = new ArrayList<>();

    @Autowired
    private PayService payService;

    @BeforeAll
    static void matchPay() {
        // Regex stored under the key mtxService; /pay/1 matches it and /stock does not.
        System.setProperty("mtxService", "/pay/.*");
    }

    @AfterEach
    void clear() {
        SENT.clear();
        RequestContextHolder.resetRequestAttributes();
        // The second test binds t2 on this thread and never unbinds it, so it is cleared here.
        TxTransactionContextLocal.getInstance().set(null);
    }

    @Test
    void startsLocalContextAndSendsItOnlyToMatchingCalls() {
        String json = payService.pay();
        TxTransactionContext context = GsonUtil.getInstance().fromJson(json, TxTransactionContext.class);
        assertEquals(TxRoleEnum.LOCAL.getCode(), context.getRole());
        assertEquals(json, SENT.get(0).headers().get("X-Lc_mtx_context").iterator().next());
        assertNull(SENT.get(1).headers().get("X-Lc_mtx_context"));
        // Once pay returns, the thread is expected to hold no context again.
        assertNull(TxTransactionContextLocal.getInstance().get());
    }

    @Test
    void runsInHeaderContextUnlessLocalOneIsBound() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        // With no context on the thread, the context from this header should be used as it is.
        request.addHeader("X-Lc_mtx_context", "{\"transId\":\"t1\",\"role\":2}");
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        assertEquals("{\"transId\":\"t1\",\"role\":2}", payService.pay());
        TxTransactionContextLocal.getInstance().set(new TxTransactionContext("t2", TxRoleEnum.LOCAL.getCode()));
        // A context already bound to the thread is expected to win over the header.
        assertEquals("{\"transId\":\"t2\",\"role\":1}", payService.pay());
    }

    /**
     * Scans com.lc.tx so beans such as MtxFeignInterceptor are found; PayService is imported
     * because it has no stereotype annotation.
     */
    @SpringBootApplication(scanBasePackages = "com.lc.tx")
    @Import(PayService.class)
    static class App {
    }

    interface PayApi {

        @RequestLine("GET /pay/1")
        void pay();

        @RequestLine("GET /stock")
        void stock();
    }

    static class PayService {

        private final PayApi api;

        @Autowired
        PayService(MtxFeignInterceptor interceptor) {
            // Stub client that records each request and answers 200 without any network call.
            api = Feign.builder().requestInterceptor(interceptor).client((request, options) -> {
                SENT.add(request);
                return Response.builder().status(200).request(request).build();
            }).target(PayApi.class, "http://localhost");
        }

        @Mtx
        public String pay() {
            api.pay();
            api.stock();
            // Serialises the context that is bound while the @Mtx method is still running.
            return GsonUtil.getInstance().toJson(TxTransactionContextLocal.getInstance().get());
        }
    }
}
