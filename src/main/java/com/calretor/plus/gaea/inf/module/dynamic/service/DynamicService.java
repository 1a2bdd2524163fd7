package com.calretor.plus.gaea.inf.module.dynamic.service;

import com.alibaba.fastjson.JSONObject;
import com.calretor.plus.gaea.inf.module.dynamic.controller.dto.InfDynamicSqlDTO;
import com.calretor.plus.gaea.inf.module.dynamic.controller.dto.SqlTestDemo;

import java.util.List;

/**
 * 描述：动态sql业务层接口
 *
 */
public interface DynamicService {

    /**
     * 执行测试
     *
     * @param dynamicSqlDto
     * @return 结果：json格式
     */
    List<JSONObject> runTest(InfDynamicSqlDTO dynamicSqlDto);

    /**
     * 执行sql
     *
     * @param dynamicSqlDto
     * @return 结果：json格式
     */
    List<JSONObject> execute(InfDynamicSqlDTO dynamicSqlDto);


    /**
     * 测试Demo
     *
     * @param sqlTestDemo
     * @return
     */
    List<JSONObject> testDemo(SqlTestDemo sqlTestDemo);

}
