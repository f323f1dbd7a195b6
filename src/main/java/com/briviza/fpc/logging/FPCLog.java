/*
 * Stores each enabled log message by level and text while forwarding it to a wrapped
 * commons-logging Log, a JDK logger named by the constructor argument unless setDefaultLog
 * replaces it. Every enabled level method builds a LogMsg, whose text has paths filtered, passes
 * it to save, then forwards the original message. Debug and trace are disabled, so those calls
 * neither store nor forward anything. Because messages are keyed by their filtered text, repeating
 * the same text at one level replaces the earlier entry, so the counts are of distinct messages.
 */
package com.briviza.fpc.logging;

import java.util.Hashtable;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.impl.Jdk14Logger;

/**
 * Un log simplifié pour gerer des warnings et des errors
 */
@SuppressWarnings("static-access")
public class FPCLog implements FPCLogInterface {

  /**
   * Maps a level code to a table from filtered message text to message; a level's inner table is
   * created on its first save.
   */
  private Hashtable<Short,Hashtable<String, LogMsg>> logMsgMap =
      new Hashtable<Short,Hashtable<String, LogMsg>>();

  private Log defaultLog = null;

  public FPCLog(String aName) {
    defaultLog = new Jdk14Logger(aName);
  }

  public void setDefaultLog(Log aLog)
  {
    // A null log makes the next enabled log call throw NullPointerException.
    defaultLog = aLog;
  }

  public int size() {
    int iSize = 0;
    // The block locks this log, as save does, so puts made from other threads while counting are
    // held off.
    synchronized (this) {
      Iterator<Hashtable<String,LogMsg>> iIterType = logMsgMap.values().iterator();
      while (iIterType.hasNext()) {
        Hashtable<String,LogMsg> iTypedMsgs = iIterType.next();
        iSize += iTypedMsgs.size();
      }
    }
    return iSize;
  }

  public int sizeWarnings() {
    int iSize = 0;
    // The short constant boxes to a Short, matching the keys save puts; a level never saved gives
    // 0.
    Hashtable<String,LogMsg> iWarnings = logMsgMap.get(LogMsg.WARN_I);
    if (iWarnings != null) {
      iSize = iWarnings.size();
    }
    return iSize;
  }

  public int sizeErrors() {
    int iSize = 0;
    Hashtable<String,LogMsg> iErrors = logMsgMap.get(LogMsg.ERROR_I);
    if (iErrors != null) {
      iSize = iErrors.size();
    }
    return iSize;
  }

  /**
   * Returns null when the level was never saved or the text is absent; the text must be given in
   * its filtered form, as stored by save.
   */
  public LogMsg getLogMsg(short aType, String aMsg) {
    LogMsg iFoundLogMsg = null;
    Hashtable<String,LogMsg> iMsgTypeMap = logMsgMap.get(aType);
    if (iMsgTypeMap != null) {
      iFoundLogMsg = iMsgTypeMap.get(aMsg);
    }
    return iFoundLogMsg;
  }

  public void resetMessages() {
    // Swaps in a new table rather than clearing the old one, so counts start again from zero.
    logMsgMap = new Hashtable<Short,Hashtable<String, LogMsg>>();
  }

  protected synchronized void save(LogMsg aLogMsg) {
    // Synchronized with size, so the per-level table is created and registered once even when two
    // threads save the first message of a level together.
    Hashtable<String,LogMsg> iMsgTypeMap = logMsgMap.get(aLogMsg.getType());
    if (iMsgTypeMap == null) {
      iMsgTypeMap = new Hashtable<String,LogMsg>();
      logMsgMap.put(aLogMsg.getType(), iMsgTypeMap);
    }
    iMsgTypeMap.put(aLogMsg.getMsg(), aLogMsg);
  }

  public void debug(Object aMessage) {
    if (isDebugEnabled()) {
      save(LogMsg.createLogMsg(LogMsg.DEBUG_I, aMessage));
      // Stored before forwarding, so a wrapped log that throws still leaves the message counted.
      defaultLog.debug(aMessage);
    }
  }

  public void debug(Object aMessage, Throwable aT) {
    if (isDebugEnabled()) {
      save(LogMsg.createLogMsg(LogMsg.DEBUG_I, aMessage, aT));
      defaultLog.debug(aMessage, aT);
    }
  }

  public void error(Object aMessage) {
    if (isErrorEnabled()) {
      save(LogMsg.createLogMsg(LogMsg.ERROR_I, aMessage));
      defaultLog.error(aMessage);
    }
  }

  public void error(Object aMessage, Throwable aT) {
    if (isErrorEnabled()) {
      save(LogMsg.createLogMsg(LogMsg.ERROR_I, aMessage, aT));
      defaultLog.error(aMessage, aT);
    }
  }

  public void fatal(Object aMessage) {
    if (isFatalEnabled()) {
      save(LogMsg.createLogMsg(LogMsg.FATAL_I, aMessage));
      defaultLog.fatal(aMessage);
    }
  }

  public void fatal(Object aMessage, Throwable aT) {
    if (isFatalEnabled()) {
      save(LogMsg.createLogMsg(LogMsg.FATAL_I, aMessage, aT));
      defaultLog.fatal(aMessage, aT);
    }
  }

  public void info(Object aMessage) {
    if (isInfoEnabled()) {
      save(LogMsg.createLogMsg(LogMsg.INFO_I, aMessage));
      defaultLog.info(aMessage);
    }
  }

  public void info(Object aMessage, Throwable aT) {
    if (isInfoEnabled()) {
      save(LogMsg.createLogMsg(LogMsg.INFO_I, aMessage, aT));
      defaultLog.info(aMessage, aT);
    }
  }

  public boolean isDebugEnabled() {
    return false;
  }

  public boolean isErrorEnabled() {
    return true;
  }

  public boolean isFatalEnabled() {
    return true;
  }

  public boolean isInfoEnabled() {
    return true;
  }

  public boolean isTraceEnabled() {
    return false;
  }

  public boolean isWarnEnabled() {
    return true;
  }

  public void trace(Object aMessage) {
    if (isTraceEnabled()) {
      save(LogMsg.createLogMsg(LogMsg.TRACE_I, aMessage));
      defaultLog.trace(aMessage);
    }
  }

  public void trace(Object aMessage, Throwable aT) {
    if (isTraceEnabled()) {
      save(LogMsg.createLogMsg(LogMsg.TRACE_I, aMessage, aT));
      defaultLog.trace(aMessage, aT);
    }
  }

  public void warn(Object aMessage) {
    if (isWarnEnabled()) {
      save(LogMsg.createLogMsg(LogMsg.WARN_I, aMessage));
      defaultLog.warn(aMessage);
    }
  }

  public void warn(Object aMessage, Throwable aT) {
    if (isWarnEnabled()) {
      save(LogMsg.createLogMsg(LogMsg.WARN_I, aMessage, aT));
      defaultLog.warn(aMessage, aT);
    }
  }

}
