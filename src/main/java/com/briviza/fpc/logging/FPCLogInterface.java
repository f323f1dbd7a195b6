/*
 * Extends commons-logging Log with counts of stored warnings and errors.
 */
package com.briviza.fpc.logging;

import org.apache.commons.logging.Log;

public interface FPCLogInterface extends Log {

  public int sizeWarnings();

  public int sizeErrors();

}
