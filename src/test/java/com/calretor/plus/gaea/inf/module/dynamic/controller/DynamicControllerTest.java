/*
 * Drives the dynamic-interface endpoints under /custom/dynamic through MockMvc, against the full
 * application context and its database. Before each test, setUp uses replace into to reset the
 * demo_user rows and to re-register the users, history and broken definitions plus one app
 * credential, so reruns start from the same data. Tests check the JSON envelope's code, message
 * and data, and read tables directly to verify side effects such as the stored response example
 * and the history rows.
 */
package com.calretor.plus.gaea.inf.module.dynamic.controller;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest
@AutoConfigureMockMvc
class DynamicControllerTest {

    /**
     * Asks for ids "1,2" with an empty name; the tests expect two rows back, so the empty name
     * adds no filter.
     */
    private static final String USERS = "{\"infName\":\"users\",\"queryParams\":{\"ids\":\"1,2\",\"name\":\"\"}}";

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @BeforeEach
    void setUp() {
        jdbcTemplate.execute("create table if not exists demo_user (id int primary key, user_name varchar(50), created datetime)");
        // replace into overwrites rows left by an earlier run, keeping ids 1 to 3 and their values
        // fixed.
        jdbcTemplate.execute("replace into demo_user values (1, 'alice', '2024-01-02 03:04:05'), (2, 'bob', null), (3, 'carol', null)");
        // "history" and "broken" are run only by the history test, whose rows other tests' late records can't join
        for (String name : new String[] {"users", "history"}) {
            // Both names get the same SQL and condition, so runs of "history" return the same rows
            // as "users" but leave their own history entries.
            jdbcTemplate.update("replace into gaea_inf (inf_name, inf_description, sql_sentence, dynamic_condition) values (?, ?, ?, ?)",
                    name, "demo users", "select id, user_name as userName, created from demo_user where 1=1",
                    "and id in #{ids},,,and user_name = #{name}");
        }
        // Points at a missing table so that running it fails inside the database.
        jdbcTemplate.update("replace into gaea_inf (inf_name, sql_sentence) values ('broken', 'select id from no_such_table')");
        // Registers an app id with its secret, the pair the execute tests send in the Inf-App-Id
        // and Inf-App-Secret headers.
        jdbcTemplate.update("replace into gaea_inf_app values ('app', 'secret')");
    }

    private ResultActions send(MockHttpServletRequestBuilder request, String body) throws Exception {
        // Sets the JSON content type on every request body.
        return mockMvc.perform(request.contentType(MediaType.APPLICATION_JSON).content(body));
    }

    @Test
    void runTestAppliesConditionsAndStoresSampleResponse() throws Exception {
        // ids 1 and 2 return alice and bob in id order; userName comes from the alias in the
        // stored SQL.
        send(post("/custom/dynamic/run/test"), USERS)
                .andExpect(jsonPath("$.code").value("200"))
                .andExpect(jsonPath("$.data", hasSize(2)))
                .andExpect(jsonPath("$.data[0].userName").value("alice"))
                .andExpect(jsonPath("$.data[1].id").value(2))
                // DATETIME comes back as text
                .andExpect(jsonPath("$.data[0].created").value(containsString("2024-01-02T03:04:05")));
        // ids may also arrive as a JSON array: [1,3] returns rows 1 and 3 in that order.
        send(post("/custom/dynamic/run/test"), "{\"infName\":\"users\",\"queryParams\":{\"ids\":[1,3]}}")
                .andExpect(jsonPath("$.data[*].id").value(contains(1, 3)));
        // Both runs include alice, so this check holds whichever run wrote the stored example
        // last.
        String sample = jdbcTemplate.queryForObject("select response_example from gaea_inf where inf_name = 'users'", String.class);
        assertTrue(sample.contains("alice"), sample);

        // An unregistered name yields code inf_5004 and a message naming it.
        send(post("/custom/dynamic/run/test"), "{\"infName\":\"nope\"}")
                .andExpect(jsonPath("$.code").value("inf_5004"))
                .andExpect(jsonPath("$.message").value("接口【nope】不存在"));
    }

    @Test
    void executeChecksAppIdAndSecret() throws Exception {
        // Without the app headers the call answers inf_2010; with a wrong secret it answers
        // inf_5001.
        send(post("/custom/dynamic/execute"), USERS)
                .andExpect(jsonPath("$.code").value("inf_2010"));
        send(post("/custom/dynamic/execute").header("Inf-App-Id", "app").header("Inf-App-Secret", "wrong"), USERS)
                .andExpect(jsonPath("$.code").value("inf_5001"));
        send(post("/custom/dynamic/execute").header("Inf-App-Id", "app").header("Inf-App-Secret", "secret"), USERS)
                .andExpect(jsonPath("$.code").value("200"))
                .andExpect(jsonPath("$.data", hasSize(2)));
        // USERS contains "}}" only at its end, so this appends a customResults field after
        // queryParams, giving ..."name":""},"customResults":"%s"}.
        String custom = USERS.replace("}}", "},\"customResults\":\"%s\"}");
        // A custom column list that renames user_name to name returns the value under that key.
        send(post("/custom/dynamic/execute").header("Inf-App-Id", "app").header("Inf-App-Secret", "secret"),
                String.format(custom, "id, user_name as name"))
                .andExpect(jsonPath("$.data[0].name").value("alice"));
        // A column list holding a subquery is answered with inf_5005 instead of data.
        send(post("/custom/dynamic/execute").header("Inf-App-Id", "app").header("Inf-App-Secret", "secret"),
                String.format(custom, "(select max(app_secret) from gaea_inf_app) as name"))
                .andExpect(jsonPath("$.code").value("inf_5005"));
    }

    @Test
    void testDemoMapsResponseParamsAndReportsSqlErrors() throws Exception {
        // responseParams is a JSON string inside the JSON body, hence the escaped quotes. id = 3
        // matches only carol; user_name comes back as userName, and id is mapped to userId.
        send(post("/custom/dynamic/testDemo"), "{\"sqlSentence\":\"select user_name, id from demo_user where 1=1\","
                + "\"dynamicCondition\":\"and id = #{id}\",\"queryParams\":{\"id\":3},"
                + "\"responseParams\":\"[{\\\"name\\\":\\\"user_name\\\"},{\\\"name\\\":\\\"id\\\",\\\"map\\\":\\\"userId\\\"}]\"}")
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].userName").value("carol"))
                .andExpect(jsonPath("$.data[0].userId").value(3));
        // Without responseParams, the alias from_id is returned as written.
        send(post("/custom/dynamic/testDemo"), "{\"sqlSentence\":\"select id as from_id from demo_user where id = 1\"}")
                .andExpect(jsonPath("$.data[0].from_id").value(1));
        // A missing table yields inf_5003, with the database's own error text in the message.
        send(post("/custom/dynamic/testDemo"), "{\"sqlSentence\":\"select id from no_such_table\"}")
                .andExpect(jsonPath("$.code").value("inf_5003"))
                .andExpect(jsonPath("$.message").value(containsString("no_such_table' doesn't exist")));
    }

    @Test
    void runsAreRecordedInHistory() throws Exception {
        // Removes earlier rows for these names so that exactly this test's three runs are counted.
        jdbcTemplate.update("delete from gaea_inf_history where inf_name in ('history', 'broken')");
        String history = USERS.replace("users", "history");
        send(post("/custom/dynamic/run/test"), history);
        // The same definition run through execute with valid credentials adds the second success
        // row.
        send(post("/custom/dynamic/execute").header("Inf-App-Id", "app").header("Inf-App-Secret", "secret"), history);
        send(post("/custom/dynamic/run/test"), "{\"infName\":\"broken\"}");

        List<Map<String, Object>> rows = List.of();
        // Polls every 100 ms for up to 50 tries, about five seconds, until all three rows are
        // present.
        for (int i = 0; i < 50 && rows.size() < 3; i++) {
            Thread.sleep(100);
            rows = jdbcTemplate.queryForList("select inf_name, execute_result, failure_reason from gaea_inf_history"
                    + " where inf_name in ('history', 'broken') order by inf_name");
        }
        assertEquals(3, rows.size());
        // Ordered by name, "broken" sorts before "history", so row 0 is the failure:
        // execute_result "1" with the missing table in its reason. Rows 1 and 2 are the two
        // history runs, each with "0".
        assertEquals("broken", rows.get(0).get("inf_name"));
        assertEquals("1", rows.get(0).get("execute_result"));
        assertTrue(String.valueOf(rows.get(0).get("failure_reason")).contains("no_such_table"));
        assertEquals("0", rows.get(1).get("execute_result"));
        assertEquals("0", rows.get(2).get("execute_result"));
    }
}
