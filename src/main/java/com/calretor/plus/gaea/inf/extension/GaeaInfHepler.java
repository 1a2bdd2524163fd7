package com.calretor.plus.gaea.inf.extension;

import com.calretor.plus.gaea.inf.module.dynamic.entity.CheckInfDTO;

import java.util.function.Supplier;

public interface GaeaInfHepler {

  /**
   * 获取加密key
   * @param appId
   * @return
   */
  String getAppSecret(String appId);

  /**
   * 功能检测
   *
   * @param checkInfDTO
   */
  CheckInfDTO checkInfExecute(CheckInfDTO checkInfDTO);


  /**
   * 功能检测
   *
   * @param checkInfDTO
   */
  CheckInfDTO checkInfTest(CheckInfDTO checkInfDTO);

  /**
   * 运行测试后操作
   *
   * @param infName
   * @param responseExample
   */
  void postProcessRunTest(String infName, Supplier<String> responseExample);

  /**
   * appId secret 校验
   *
   * @param appId
   * @param secret 密钥
   */
  boolean checkAppIdSecret(String appId, String secret);

}
