/*
 * Holds the state of one interface call: the caller's app id and name go in, and GaeaInfHeplerImpl
 * fills in the stored description and SqlModel.
 */
package com.calretor.plus.gaea.inf.module.dynamic.entity;

import com.calretor.plus.gaea.inf.module.dynamic.controller.dto.SqlModel;
import lombok.Data;

@Data
public class CheckInfDTO {
    private String appId;
    private String infName;
    private String infDescription;
    private SqlModel sqlModel;
}
