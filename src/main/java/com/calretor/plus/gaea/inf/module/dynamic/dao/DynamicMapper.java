package com.calretor.plus.gaea.inf.module.dynamic.dao;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;

/**
 * 描述：执行动态sql
 */
@Mapper
public interface DynamicMapper {
    /**
     * 执行动态sql
     *
     * @param params
     * @return
     */
    @Select(value = "${dynamicSql}")
    List<JSONObject> list(Map<String, Object> params);

}
