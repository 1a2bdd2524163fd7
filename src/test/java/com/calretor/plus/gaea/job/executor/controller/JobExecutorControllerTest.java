/*
 * Posts jobs to /job/run and checks both the JSON answer and the resulting state column in
 * demo_job. setUp resets rows 1 to 3 to state 0 before each test, so expected lists such as [0, 7,
 * 7] are exact. One test also drives SQLJobHandler directly, binding an XxlJobContext to the test
 * thread as the controller does and clearing it afterwards.
 */
package com.calretor.plus.gaea.job.executor.controller;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.calretor.plus.gaea.job.executor.handler.impl.SQLJobHandler;
import com.calretor.plus.gaea.job.executor.handler.param.JobInfo;
import com.calretor.plus.gaea.job.executor.util.XxlJobContext;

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

@SpringBootTest
@AutoConfigureMockMvc
class JobExecutorControllerTest {

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @BeforeEach
    void setUp() {
        jdbcTemplate.execute("create table if not exists demo_job (id int primary key, state int)");
        jdbcTemplate.execute("replace into demo_job values (1, 0), (2, 0), (3, 0)");
    }

    private ResultActions trigger(String sql, String params) throws Exception {
        // The SQL is placed between JSON quotes without escaping, so it must contain no double
        // quote or backslash; params must already be a JSON object.
        return mockMvc.perform(post("/job/run").contentType(MediaType.APPLICATION_JSON)
                .content("{\"jobId\":1,\"jobSource\":\"" + sql + "\",\"jobSourceUpdateTime\":1,\"jobParams\":" + params + "}"));
    }

    private List<Integer> states() {
        // Returns the states in id order, a three-element list for rows 1, 2 and 3.
        return jdbcTemplate.queryForList("select state from demo_job order by id", Integer.class);
    }

    @Test
    void sqlJobUpdatesRowsNamedByParameters() throws Exception {
        // state 7 with id 2 matches ids 2 and 3, so two rows change and row 1 stays at 0.
        trigger("update demo_job set state = ${state} where id >= ${id}", "{\"state\":7,\"id\":2}")
                .andExpect(jsonPath("$.code").value("200"))
                .andExpect(jsonPath("$.message").value("affected 2 rows"));
        assertEquals(List.of(0, 7, 7), states());
    }

    @Test
    void parametersAreBoundAndNotKeptBetweenRuns() throws Exception {
        // length("it's") is 4; the apostrophe passes through without breaking the statement, and
        // row 1 ends with state 4.
        trigger("update demo_job set state = length(${text}) where id = ${id}", "{\"text\":\"it's\",\"id\":1}")
                .andExpect(jsonPath("$.message").value("affected 1 rows"));
        // One handler instance serves both runs, so the second run must use its own parameters,
        // not the first run's.
        SQLJobHandler handler = new SQLJobHandler(jdbcTemplate, "update demo_job set state = ${state} where id = ${id}", 1);
        XxlJobContext.setXxlJobContext(new XxlJobContext());
        for (int id = 2; id <= 3; id++) {
            JobInfo jobInfo = new JobInfo();
            // id 2 sets state 20, and id 3 sets state 30.
            jobInfo.setJobParams(Map.of("state", id * 10, "id", id));
            handler.execute(jobInfo, null, null);
        }
        XxlJobContext.setXxlJobContext(null);
        assertEquals(List.of(4, 20, 30), states());
    }

    @Test
    void failingSqlAnswers500WithDatabaseMessage() throws Exception {
        // An unknown column gives code 500 and a message of "execute-err: " followed by the
        // database text, and no row changes.
        trigger("update demo_job set state = 1 where nope = 1", "{}")
                .andExpect(jsonPath("$.code").value("500"))
                .andExpect(jsonPath("$.message").value(startsWith("execute-err: ")))
                .andExpect(jsonPath("$.message").value(containsString("Unknown column 'nope'")));
        assertEquals(List.of(0, 0, 0), states());
    }
}
