/*
 * Checks the audit aspect end to end, using a recording handler and a small annotated controller
 * imported into the application context. One test goes through MockMvc, so a servlet request is
 * present; the other calls the bean directly to see a failure recorded and rethrown. The handler
 * bean is shared across tests, so setUp empties its lists first.
 */
package com.calretor.plus.gaea.log.aspect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.calretor.plus.gaea.annotation.log.GaeaAuditLog;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@SpringBootTest
@AutoConfigureMockMvc
@Import({GaeaAuditLogAspectTest.AuditedController.class, GaeaAuditLogAspectTest.RecordingHandler.class})
class GaeaAuditLogAspectTest {

    @RestController
    static class AuditedController {

        /**
         * A single shared instance lets assertSame prove that the aspect rethrows this very
         * exception rather than a wrapper.
         */
        static final IllegalStateException FAILURE = new IllegalStateException("greeting failed");

        @GaeaAuditLog("greet")
        @GetMapping("/audited/greet")
        public String greet(@RequestParam String name) {
            return "hello " + name;
        }

        /**
         * Has no request mapping; it is reached only through the injected bean, which still
         * carries the aspect.
         */
        @GaeaAuditLog("fail")
        public String fail(String name) {
            throw FAILURE;
        }
    }

    // Overrides only push, so initLogInfo keeps the interface's behaviour; each message is cast to
    // LogOperation, the type the aspect sends.
    static class RecordingHandler implements GaeaAuditLogHandler {

        final List<String> topics = new ArrayList<>();

        final List<LogOperation> pushed = new ArrayList<>();

        @Override
        public void push(String topic, Object message) {
            topics.add(topic);
            pushed.add((LogOperation) message);
        }
    }

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private AuditedController controller;

    @Autowired
    private RecordingHandler handler;

    @BeforeEach
    void setUp() {
        handler.topics.clear();
        handler.pushed.clear();
    }

    @Test
    void annotatedCallIsPushedOnce() throws Exception {
        mockMvc.perform(get("/audited/greet").param("name", "ann")).andExpect(content().string("hello ann"));

        // Exactly one push, to the default topic.
        assertEquals(List.of("gaea-audit-log"), handler.topics);
        LogOperation operLog = handler.pushed.get(0);
        assertEquals("greet", operLog.getOperation());
        assertEquals("/audited/greet", operLog.getRequestUrl());
        assertEquals("GET", operLog.getRequestMethod());
        // Arguments serialize as a JSON array and the result as a JSON string, hence the quotes.
        assertEquals("[\"ann\"]", operLog.getRequestParam());
        assertEquals("\"hello ann\"", operLog.getResponseParam());
    }

    @Test
    void failingCallPushesErrorAndRethrows() {
        assertSame(AuditedController.FAILURE, assertThrows(IllegalStateException.class, () -> controller.fail("x")));

        // The failure still produces exactly one record, carrying the exception's message.
        assertEquals(1, handler.pushed.size());
        assertEquals("greeting failed", handler.pushed.get(0).getErrorMsg());
    }
}
