package com.briviza.fpc.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.impl.LogFactoryImpl;

/**
 * Log factory returning one shared XMLLog for every name.
 */
public class XMLLogFactory extends LogFactoryImpl {

  /**
   * One instance is built with the factory and is returned for every name, so all callers share a
   * single message store and output.
   */
  private Log xmlLog = new XMLLog("");

  public XMLLogFactory() {
  }

  public Log getInstance(String aName) {
    return xmlLog;
  }

}
