/*
 * Builds and runs a select from a stored SQL model and the caller's JSON parameters, returning
 * each row as a JSONObject. The three public entry points fill a CheckInfDTO with the interface
 * name, plus the app id in execute, and hand it to doExecuteQuery. doExecuteQuery reads the
 * SqlModel from that object, so one must be present by then: testDemo sets it directly, while
 * runTest and execute set only names before calling the helper checks. One shared pool runs the
 * history records and success events off the request thread, so both are published asynchronously.
 */
package com.calretor.plus.gaea.inf.module.dynamic.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calretor.plus.gaea.inf.constant.InfConstant;
import com.calretor.plus.gaea.inf.constant.ResEnum;
import com.calretor.plus.gaea.inf.event.DynamicSqlEventSource;
import com.calretor.plus.gaea.inf.event.DynamicSqlExecuteSuccessEvent;
import com.calretor.plus.gaea.inf.event.InfHistoryApplicationEvent;
import com.calretor.plus.gaea.inf.event.InfHistoryParam;
import com.calretor.plus.gaea.inf.exception.InfException;
import com.calretor.plus.gaea.inf.extension.GaeaInfHepler;
import com.calretor.plus.gaea.inf.module.dynamic.controller.dto.InfDynamicSqlDTO;
import com.calretor.plus.gaea.inf.module.dynamic.controller.dto.SqlModel;
import com.calretor.plus.gaea.inf.module.dynamic.controller.dto.SqlTestDemo;
import com.calretor.plus.gaea.inf.module.dynamic.dao.DynamicMapper;
import com.calretor.plus.gaea.inf.module.dynamic.entity.CheckInfDTO;
import com.calretor.plus.gaea.inf.module.dynamic.service.DynamicService;
import com.calretor.plus.gaea.inf.util.InfAssert;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * 描述：动态sql业务层实现
 *
 */
@Service
public class DynamicServiceImpl implements DynamicService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private DynamicMapper dynamicMapper;

    @Autowired
    private GaeaInfHepler gaeaInfHepler;

    @Autowired
    private ApplicationContext applicationContext;

    /**
     * sql 执行异步
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            Runtime.getRuntime().availableProcessors(),
            Runtime.getRuntime().availableProcessors(),
            0L,
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(),
            r -> new Thread(r, "dynamicService-sql-history-exec"),
            new ThreadPoolExecutor.CallerRunsPolicy()
    );

    /**
     * Stops the pool when the bean is destroyed; tasks already queued still run. Because the queue
     * is unbounded, tasks are rejected only after shutdown, and CallerRunsPolicy then discards
     * them instead of running them.
     */
    @PreDestroy
    public void shutdownExecutor() {
        executor.shutdown();
    }

    @Override
    public List<JSONObject> testDemo(SqlTestDemo sqlTestDemo) {
        // 返回字段
        String sqlResults = null;
        // customResults takes precedence; responseParams is consulted only when customResults is
        // blank.
        if (StringUtils.isNotBlank(sqlTestDemo.getCustomResults())) {
            sqlResults = sqlTestDemo.getCustomResults();
        } else if (StringUtils.isNotBlank(sqlTestDemo.getResponseParams())) {
            // Entries with no name value are skipped; each remaining entry becomes one aliased
            // column.
            List<JSONObject> jsonArray = JSON.parseArray(sqlTestDemo.getResponseParams(), JSONObject.class);
            if (!CollectionUtils.isEmpty(jsonArray)) {
                sqlResults = jsonArray.stream()
                        .filter(js -> js.get(InfConstant.RESPONSE_PARAM_KEY_NAME) != null)
                        .map(js -> {
                            String name = js.get(InfConstant.RESPONSE_PARAM_KEY_NAME).toString();
                            Object mapObj = js.get(InfConstant.PARAM_KEY_MAP);
                            // For an entry named user_name with no map value the piece is "
                            // user_name as userName"; adding one named age mapped to years joins
                            // to " user_name as userName, age as years".
                            StringBuilder sb = new StringBuilder(" ");
                            sb.append(name).append(" as ");
                            String mapping;
                            if (mapObj == null) {
                                // 驼峰
                                mapping = StringUtils.underlineToCamel(name);
                            } else {
                                mapping = String.valueOf(mapObj);
                            }
                            sb.append(mapping);
                            return sb.toString();
                        })
                        .collect(Collectors.joining(","));

            }
        }

        // testDemo passes history as false, so demo runs record no history, and it makes no
        // gaeaInfHepler check call.
        SqlModel sqlModel = new SqlModel(sqlTestDemo.getSqlSentence(), sqlTestDemo.getDynamicCondition(), sqlResults);
        InfDynamicSqlDTO infDynamicSql = new InfDynamicSqlDTO();
        BeanUtils.copyProperties(sqlTestDemo, infDynamicSql);

        //组装数据
        CheckInfDTO checkInf = new CheckInfDTO();
        checkInf.setInfName(sqlTestDemo.getInfName());
        checkInf.setSqlModel(sqlModel);

        return doExecuteQuery(checkInf, infDynamicSql, false);
    }

    /**
     * 执行测试
     *
     * @return 返回处理后的json
     */
    @Override
    public List<JSONObject> runTest(InfDynamicSqlDTO dynamicSqlDto) {
        //组装数据
        CheckInfDTO checkInf = new CheckInfDTO();
        checkInf.setInfName(dynamicSqlDto.getInfName());

        //校验
        gaeaInfHepler.checkInfTest(checkInf);

        // Runs with history on, then takes only the first row (or null when nothing is returned)
        // as the response example for the extension point.
        List<JSONObject> jsonObjects = doExecuteQuery(checkInf, dynamicSqlDto, true);

        String responseExample = CollectionUtils.isEmpty(jsonObjects)?null:JSON.toJSONString(jsonObjects.get(0));
        //扩展点
        gaeaInfHepler.postProcessRunTest(dynamicSqlDto.getInfName(), () -> responseExample);

        return jsonObjects;
    }


    /**
     * 执行SQL
     *
     * @return 返回处理后的json
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<JSONObject> execute(InfDynamicSqlDTO dynamicSqlDto) {
        //组装数据
        CheckInfDTO checkInf = new CheckInfDTO();
        // execute also carries the app id into the check, and it is the only path that publishes a
        // success event.
        checkInf.setAppId(dynamicSqlDto.getAppId());
        checkInf.setInfName(dynamicSqlDto.getInfName());

        //校验
        gaeaInfHepler.checkInfExecute(checkInf);

        List<JSONObject> jsonObjects = doExecuteQuery(checkInf, dynamicSqlDto, true);
        // Reached only when the query did not throw, so failed runs publish no success event.
        publishExecuteDynamicSqlSuccessEvent(checkInf);

        return jsonObjects;
    }

    /**
     * 发布执行动态sql执行成功事件
     *
     * @param checkInf
     */
    private void publishExecuteDynamicSqlSuccessEvent(CheckInfDTO checkInf) {
        DynamicSqlEventSource dynamicSqlEventSource = new DynamicSqlEventSource();
        BeanUtils.copyProperties(checkInf, dynamicSqlEventSource);
        // The event is published from a pool thread, so listeners run outside this method's
        // transaction and may run before it commits.
        executor.execute(() -> {
            applicationContext.publishEvent(new DynamicSqlExecuteSuccessEvent(dynamicSqlEventSource));
        });
    }

    /**
     * 参数处理
     *
     * @param queryParams
     * @return
     */
    public Map<String, Object> prepareParam(String queryParams) {
        Map<String, Object> param = new HashMap<String, Object>();
        // Null or "" yields an empty map; malformed JSON is reported as an InfException with
        // JSON_FORMAT_ERROR instead of the parser's exception.
        if (null != queryParams && !"".equals(queryParams)) {
            try {
                param = JSONObject.parseObject(queryParams, Map.class);
            } catch (JSONException e) {
                throw InfException.code(ResEnum.JSON_FORMAT_ERROR.getCode());
            }
        }
        return param;
    }


    /**
     * 执行SQL
     *
     * @param inf           接口相关信息
     * @param dynamicSqlDto 参数部分
     * @param history       是否记录执行历史
     * @return json输出
     */
    public List<JSONObject> doExecuteQuery(CheckInfDTO inf, InfDynamicSqlDTO dynamicSqlDto, boolean history) {
        // Query values are copied into a separate map so the history record keeps the caller's
        // values without the generated statement.
        JSONObject queryParams = dynamicSqlDto.getQueryParams();
        Map<String, Object> param = new HashMap<>();
        if (queryParams != null) {
            for (Map.Entry<String, Object> entry : queryParams.entrySet()) {
                param.put(entry.getKey(), entry.getValue());
            }
        }

        Map<String, Object> finalParam = new HashMap<String, Object>();

        SqlModel sqlModel = inf.getSqlModel();
        //按照传什么用什么
        if (StringUtils.isNotBlank(dynamicSqlDto.getCustomResults())) {
            // Throws when the whole customResults string matches CUSTOM_RESULTS_PATTERN; otherwise
            // it replaces the result columns on the model held by inf.
            InfAssert.isTrue(!InfConstant.CUSTOM_RESULTS_PATTERN.matcher(dynamicSqlDto.getCustomResults()).matches(),
                    ResEnum.CUSTOM_RESULTS_ERROR.getCode(), dynamicSqlDto.getCustomResults());
            sqlModel.setSqlResults(dynamicSqlDto.getCustomResults());
        }
        //拼接sql语句
        String dynamicSql = sqlModel.getSqlSegment(param);
        // The mapper substitutes its statement text from the map entry named dynamicSql, so the
        // generated SQL and the query values travel together in one map.
        finalParam.put(InfConstant.DYNAMIC_SQL_KEY, dynamicSql);

        if (param != null) {
            finalParam.putAll(param);
        }

        logger.info("执行SQL语句入参：{}", finalParam);

        String failureReason = null;
        boolean executeResult = true;
        try {
            // The finally block runs after the rows are fetched or the exception is raised, so
            // history records both outcomes.
            return dynamicMapper.list(finalParam);
        } catch (BadSqlGrammarException e) {
            e.printStackTrace();
            executeResult = false;
            //错误日志详情
            failureReason = e.getMessage();
            // Grammar errors are wrapped with the full parameter map and the driver message; other
            // runtime exceptions are only noted and rethrown unchanged.
            throw InfException.code(ResEnum.EXECUTE_SQL_ERROR.getCode()).args(JSON.toJSONString(finalParam),
                    e.getMessage());
        } catch (RuntimeException e) {
            executeResult = false;
            failureReason = e.getMessage();
            throw e;
        } finally {
            if (history) {
                // Copies the flags into effectively final locals so the lambda can capture them.
                boolean finalExecuteResult = executeResult;
                String finalFailureReason = failureReason;
                executor.execute(() -> {
                    InfHistoryParam ih = new InfHistoryParam();
                    ih.setInfName(inf.getInfName());
                    ih.setInfDescription(inf.getInfDescription());
                    ih.setSqlSentence(dynamicSql);
                    ih.setParams(JSON.toJSONString(param));
                    // "0" marks success and "1" failure; failure text is capped at 50000
                    // characters.
                    ih.setExecuteResult(finalExecuteResult ? "0" : "1");
                    ih.setFailureReason((finalFailureReason != null && finalFailureReason.length() > 50000) ? finalFailureReason.substring(0, 50000) :
                            finalFailureReason);
                    applicationContext.publishEvent(new InfHistoryApplicationEvent(ih));
                });
            }
        }
    }
}
