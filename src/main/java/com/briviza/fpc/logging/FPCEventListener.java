/*
 * Extends FOP's logging event listener so each event is still logged, and also counts warning and
 * error events and measures elapsed time and heap use from a starting point set at construction
 * and again by reset.
 */
package com.briviza.fpc.logging;

import org.apache.commons.logging.Log;
import org.apache.fop.events.Event;
import org.apache.fop.events.LoggingEventListener;
import org.apache.fop.events.model.EventSeverity;

/**
 * Event listener counting warnings and errors, and tracing time and memory use.
 */
public class FPCEventListener extends LoggingEventListener {

  private int warnings = 0;
  private int errors = 0;
  private long startTime = 0;
  private long startMem = 0;

  public FPCEventListener(Log aLog) {
    super(aLog);
    reset();
  }

  /**
   * Logs the event through the superclass first, then counts only WARN and ERROR severities;
   * events of any other severity, FATAL included, are logged but not counted.
   */
  public void processEvent(Event aEvent) {
    super.processEvent(aEvent);

    EventSeverity iEventSeverity = aEvent.getSeverity();
    if (iEventSeverity == EventSeverity.WARN) {
      warnings++;
    }
    else if (iEventSeverity == EventSeverity.ERROR) {
      errors++;
    }
  }

  public int getWarningsNumber() {
    return warnings;
  }

  public int getErrorsNumber() {
    return errors;
  }

  public long getStartTime() {
    return startTime;
  }

  public long getPastTime() {
    return System.currentTimeMillis() - startTime;
  }


  public long getNowMemory() {
    // Requests a garbage collection first so the used-heap figure is closer to live data, though
    // the JVM may ignore the request.
    System.gc();
    return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
  }

 public long getTotalMemory() {
    return Runtime.getRuntime().totalMemory();
  }

  public static long toKB(long aMemory) {
    // Integer division truncates, so 2047 bytes gives 1.
    return aMemory / 1024;
  }

  public long getUsedMemory() {
    return this.getNowMemory() - startMem;
  }

  public void trace() {
    System.out.println("[" +
       " warn=" + this.getWarningsNumber() +
       " errors=" + this.getErrorsNumber() +
       " time=" + this.getPastTime() + "ms" +
       " mem=" + toKB(this.getTotalMemory()) + "KB" +
    " ]");
  }

  public void reset() {
    warnings = 0;
    errors = 0;
    startTime = System.currentTimeMillis();
    startMem = getNowMemory();
  }
}
