/*
 * Payload naming which app ran which interface; Lombok generates the accessors.
 */
package com.calretor.plus.gaea.inf.event;

import lombok.Data;

@Data
public class DynamicSqlEventSource {

    private String appId;

    private String infName;
}
