package com.calretor.plus.gaea.inf.event;

import org.springframework.context.ApplicationEvent;

public class DynamicSqlExecuteSuccessEvent extends ApplicationEvent {

  /**
   * Create a new {@code ApplicationEvent}.
   *
   * @param source the object on which the event initially occurred (never {@code null})
   */
  public DynamicSqlExecuteSuccessEvent(DynamicSqlEventSource source) {
      super(source);
  }
}
