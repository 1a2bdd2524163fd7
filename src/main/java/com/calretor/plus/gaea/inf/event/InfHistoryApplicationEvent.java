/*
 * Spring application event carrying an InfHistoryParam, stored both as the event source and in a
 * typed field so listeners need not cast getSource().
 */
package com.calretor.plus.gaea.inf.event;

import org.springframework.context.ApplicationEvent;

public class InfHistoryApplicationEvent extends ApplicationEvent {

  private InfHistoryParam infHistoryParam;

  public InfHistoryApplicationEvent(InfHistoryParam source) {
    super(source);
    this.infHistoryParam = source;
  }

  public InfHistoryParam getInfHistoryParam() {
    return infHistoryParam;
  }

  /**
   * Replaces only the typed field; getSource() still returns the original object.
   */
  public void setInfHistoryParam(InfHistoryParam infHistoryParam) {
    this.infHistoryParam = infHistoryParam;
  }
}
