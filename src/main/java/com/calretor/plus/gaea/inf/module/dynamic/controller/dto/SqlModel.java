/*
 * Splits a select statement into keyword, result columns, table name and trailing condition, then
 * rebuilds it with optional dynamic condition fragments appended. The constructor stores its
 * arguments and calls parseSqlSegment, which fills the parts. getDestSql joins those parts again.
 * getSqlSegment adds each ",,," separated fragment whose placeholders all have non-empty values in
 * the request map. Any IN placeholder is expanded into numbered #{} placeholders, and their values
 * are written back into that same map, so the caller must pass a mutable map.
 */
package com.calretor.plus.gaea.inf.module.dynamic.controller.dto;

import com.alibaba.fastjson.JSONArray;
import com.calretor.plus.gaea.inf.constant.InfConstant;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.ToString;
import org.springframework.util.CollectionUtils;

@ToString
public class SqlModel {

    /** 源sql语句 */
    private String sourceSql;
    /** 动态条件 */
    private String dynamicCondition;
    /** 目标sql语句 */
    private String destSql;

    /**
     * Starts as "select" and becomes "select distinct" when the parsed statement uses DISTINCT;
     * getDestSql emits it first.
     */
    private String leftSqlResults = "select";

    /**
     * Columns between the select keyword and from; a non-blank value passed to the constructor is
     * kept instead of the parsed columns.
     */
    private String sqlResults;
    /** from是小写 */
    private String rightSqlResults = "from";

    /**
     * First whitespace-separated token after from, lowercased.
     */
    private String tableName;

    /**
     * Everything after the table name (alias, joins, where and so on), or null when nothing
     * follows it.
     */
    private String condition;

    public SqlModel(String sourceSql) {
        this(sourceSql, null);
    }

    public SqlModel(String sourceSql, String dynamicCondition) {
        this(sourceSql, dynamicCondition, null);
    }

    public SqlModel(String sourceSql, String dynamicCondition, String sqlResults) {
        this.sourceSql = sourceSql;
        this.dynamicCondition = dynamicCondition;
        this.sqlResults = sqlResults;
        // Runs last because parsing checks whether sqlResults was already supplied.
        this.parseSqlSegment();
    }

    /**
     * 解析sql片段
     */
    private void parseSqlSegment() {
        // A blank statement leaves the parts null, so getDestSql yields only the keywords "select"
        // and "from" with padding spaces.
        if (StringUtils.isBlank(this.sourceSql)) {
            return ;
        }

        String sqlSegment = sourceSql.trim();
        // The check ignores case: the text must begin with select and contain from somewhere, or
        // parsing stops with the parts unset.
        if (!sqlSegment.toLowerCase().startsWith(this.leftSqlResults)
                || !sqlSegment.toLowerCase().contains(this.rightSqlResults)) {
            return ;
        }
        sqlSegment = sqlSegment.substring(leftSqlResults.length()).trim();
        if (sqlSegment.toLowerCase().startsWith("distinct")) {
            sqlSegment = sqlSegment.substring("distinct".length()).trim();
            leftSqlResults = "select distinct";
        }

        // 剩下 查询的字段以及表名和条件 需要将 查询字段和表名和条件拆分开

        Matcher matcherFrom = Pattern.compile("\\b" + rightSqlResults + "\\b").matcher(sqlSegment.toLowerCase());
        // The word-boundary match finds the first standalone from, so a column like from_date is
        // not taken as the keyword; a plain substring search is the fallback.
        int indexStrFrom = matcherFrom.find() ? matcherFrom.start() : sqlSegment.toLowerCase().indexOf(rightSqlResults);
        if (StringUtils.isBlank(this.sqlResults)) {
            this.sqlResults = sqlSegment.substring(0, indexStrFrom).trim();
        }
        // The +1 skips the single character after from, usually a space. In "a, b from t where x =
        // 1", what is left is "t where x = 1".
        String tableNameCon = sqlSegment.substring(indexStrFrom + rightSqlResults.length() + 1).trim();
            // Splits at the first whitespace character only. "t where x = 1" becomes table "t" and
            // condition "where x = 1".
            String[] tableNameConArr = tableNameCon.split("\\s", 2);
            this.tableName = tableNameConArr[0].toLowerCase().trim();
            if (tableNameConArr.length == 2) {
                this.condition = tableNameConArr[1].trim();
            }

        this.getDestSql();
    }

    /**
     * The rebuilt text changes only on the next getDestSql or getSqlSegment call, since both
     * rebuild it from the parts.
     */
    public void setSqlResults(String sqlResults) {
        this.sqlResults = sqlResults;
    }

    /**
     * Joins the five parts with single spaces, and null parts become empty; it also caches the
     * result in destSql.
     */
    public String getDestSql() {
        StringBuilder sb = new StringBuilder();
        sb.append(leftSqlResults == null ? "" : leftSqlResults)
                        .append(" ")
                        .append(sqlResults == null ? "" : sqlResults)
                        .append(" ") .append(rightSqlResults == null ? "" : rightSqlResults)
                        .append(" ") .append(tableName == null ? "" : tableName)
                        .append(" ") .append(condition == null ? "" : condition);

        this.destSql = sb.toString();
        return this.destSql;
    }

    /**
     * 获取sql片段
     */
    public String getSqlSegment(Map<String, Object> requestParam) {
        // With no request values or no dynamic conditions, only the rebuilt base statement is
        // returned.
        if (requestParam == null || requestParam.size() < 1 || StringUtils.isBlank(this.sourceSql) || StringUtils.isBlank(this.dynamicCondition)) {
            return getDestSql();
        }
        StringBuffer sb = new StringBuffer(getDestSql());
        // Each fragment is judged on its own and appended in the order it appears.
        for (String everyCon : this.dynamicCondition.split(",,,")) {
            String condi = everyCon;
            // Group 1 of each match is taken as a parameter name the fragment depends on.
            Matcher matcherPrepared = InfConstant.PREPARED_SQL_PATTERN.matcher(condi);
            List<String> everyPreparedList = new ArrayList<>();
            while (matcherPrepared.find()) {
                String paramName = matcherPrepared.group(1);
                everyPreparedList.add(paramName);
            }

            // 检验没有值 则跳过
            if (!CollectionUtils.isEmpty(everyPreparedList) &&
                    everyPreparedList.stream().filter(ep -> {
                Object obj = requestParam.get(ep);
                if (obj == null) {
                    return true;
                }
                // json处理
                if (obj instanceof String && StringUtils.isBlank(String.valueOf(obj))) {
                    return true;
                }
                if (obj instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) obj;
                    if (jsonArray.isEmpty()) {
                        return true;
                    }
                }
                return false;
            }).findAny().isPresent()) {
                continue;
            }

                // 处理 in
                Matcher matcherPreparedIn = InfConstant.PREPARED_IN_SQL_PATTERN.matcher(condi);
                List<String> preparedInList = new ArrayList<>();
                while (matcherPreparedIn.find()) {
                    String preparedInName = matcherPreparedIn.group(1);
                    preparedInList.add(preparedInName);
                }
                // Without IN placeholders, the fragment is appended unchanged.
                if (CollectionUtils.isEmpty(preparedInList)) {
                    sb.append(" ").append(condi);
                    continue;
                }

                for (String preParedIn : preparedInList) {
                    Object preParedInValue = requestParam.get(preParedIn);
                    // A Collection supplies its elements; any other value is split on commas, so
                    // "1,2,3" gives three values.
                    Object [] preParedInArr = preParedInValue instanceof Collection ? ((Collection<?>) preParedInValue).toArray()
                            : preParedInValue.toString().split(",");
                    StringBuilder pisb = new StringBuilder("(");
                    String preParedInName;
                    for (int i = 0; i < preParedInArr.length; i++) {
                        // Names are the parameter name plus the index, such as ids0 and ids1. If
                        // that key already exists, a pseudo-random integer is appended until it no
                        // longer collides.
                        preParedInName = preParedIn + i;
                        while (requestParam.containsKey(preParedInName)) {
                            Random random = new Random(10);
                            preParedInName = preParedInName + random.nextInt();
                        }
                        pisb.append("#{").append(preParedInName).append("}").append(", ");
                        // Binds each element under its generated key in the caller's map.
                        requestParam.put(preParedInName, preParedInArr[i]);
                    }

                    // Drops the trailing ", " and closes the list. For ids = [1, 2] this gives
                    // "(#{ids0}, #{ids1})".
                    String preParedInNew = pisb.substring(0, pisb.lastIndexOf(",")) + ")";
                    System.out.println(preParedInNew);
                    // Only the literal text "#{name}" in the fragment is replaced by the expanded
                    // list.
                    condi = condi.replace("#{" + preParedIn + "}", preParedInNew);
                }
                sb.append(" ").append(condi);
        }

        // The returned text keeps #{} placeholders, and their values are read from requestParam.
        return sb.toString();
    }

    public String getSourceSql() {
        return sourceSql;
    }

    public String getDynamicCondition() {
        return dynamicCondition;
    }

    public String getLeftSqlResults() {
        return leftSqlResults;
    }

    public String getSqlResults() {
        return sqlResults;
    }

    public String getRightSqlResults() {
        return rightSqlResults;
    }

    public String getTableName() {
        return tableName;
    }

    public String getCondition() {
        return condition;
    }
}
