/*
 * Holds one log message as a level code, path-filtered text and an optional throwable or throwable
 * text, filled in by the createLogMsg factories. Levels exist both as short codes, used as table
 * keys by FPCLog, and as lowercase names, used as XML element names by XMLLog and read back from
 * configuration children; the two getType methods convert between them. Message text is stripped
 * of the working directory and file URL prefixes and has backslashes turned to slashes, so logs
 * read alike across machines.
 */
package com.briviza.fpc.logging;

import com.briviza.fpc.FPCEngine;

import java.io.File;

import org.apache.avalon.framework.configuration.Configuration;

@SuppressWarnings("static-access")
public class LogMsg {

  public static final String DEBUG = "debug";
  public static final String ERROR = "error";
  public static final String FATAL = "fatal";
  public static final String INFO = "info";
  public static final String TRACE = "trace";
  public static final String WARN = "warn";

  public static final short UNKNOWN_I = 0;
  public static final short DEBUG_I = 1;
  public static final short ERROR_I = 2;
  public static final short FATAL_I = 3;
  public static final short INFO_I = 4;
  public static final short TRACE_I = 5;
  public static final short WARN_I = 6;

  private static final String USER_DIR_SLASH;

  /**
   * Working directory plus the platform separator, a backslash on Windows; USER_DIR_SLASH is the
   * same text with forward slashes, so both spellings are removed.
   */
  private static final String USER_DIR_BACKSLASH = System.getProperty("user.dir")+File.separator;

  // Location of the FPC resources, removed from messages
  private static final String FPC_PATH;

  static {
    USER_DIR_SLASH = USER_DIR_BACKSLASH.replace('\\','/');

    // Holds the URL string of the resource beside the FPCEngine class.
    FPC_PATH = FPCEngine.class.getResource("version.properties").toString();
  }

  /**
   * A type of UNKNOWN_I, or any code outside 1 to 6, makes getStringType and toString throw
   * IllegalStateException.
   */
  private short type = UNKNOWN_I;
  private Object msg  = "";
  private Throwable throwable = null;
  private String throwableMsg = "";

  public String getMsg()
  {
    return msg.toString();
  }

  public short getType()
  {
    return type;
  }

  public String getStringType()
  {
    return getType(type);
  }

  public Throwable getThrowable()
  {
    return throwable;
  }

  public String getThrowableMsg()
  {
    return throwableMsg;
  }

  public String toString()
  {
    return "["+getType(type)+"] "+msg;
  }

  /**
   * Exact, case-sensitive match; any other name throws IllegalStateException and a null name
   * throws NullPointerException.
   */
  public static short getType(String aType)
  {
    if (aType.equals(LogMsg.DEBUG) )
    {
      return DEBUG_I;
    }
    else if (aType.equals(LogMsg.ERROR) )
    {
      return ERROR_I;
    }
    else if (aType.equals(LogMsg.FATAL) )
    {
      return FATAL_I;
    }
    else if (aType.equals(LogMsg.INFO) )
    {
      return INFO_I;
    }
    else if (aType.equals(LogMsg.TRACE) )
    {
      return TRACE_I;
    }
    else if (aType.equals(LogMsg.WARN) )
    {
      return WARN_I;
    }
    else
    {
      throw new IllegalStateException("Unknown String type for LogMsg : "+aType);
    }
  }

  public static String getType(short aType)
  {
    if (aType == DEBUG_I )
    {
      return LogMsg.DEBUG;
    }
    else if (aType == ERROR_I )
    {
      return LogMsg.ERROR;
    }
    else if (aType == FATAL_I )
    {
      return LogMsg.FATAL;
    }
    else if (aType == INFO_I )
    {
      return LogMsg.INFO;
    }
    else if (aType == TRACE_I )
    {
      return LogMsg.TRACE;
    }
    else if (aType == WARN_I )
    {
      return LogMsg.WARN;
    }
    else
    {
      throw new IllegalStateException("Unknown short type for LogMsg : "+aType);
    }
  }

  /**
   * A null message throws NullPointerException; the throwable text stays empty.
   */
  public static LogMsg createLogMsg(short aType, Object aMessage)
  {
    LogMsg iLogMsg = new LogMsg();
    iLogMsg.type = aType;
    // prepare msg
    iLogMsg.msg = filterPath(aMessage.toString());

    return iLogMsg;
  }

  public static LogMsg createLogMsg(short aType, Object aMessage, Throwable aThrowable)
  {
    LogMsg iLogMsg = new LogMsg();
    iLogMsg.type = aType;

    // prepare msg
    iLogMsg.msg = filterPath(aMessage.toString());
    iLogMsg.throwable = aThrowable;

    return iLogMsg;
  }

  public static LogMsg createLogMsg(Configuration aConfigMsg)
  {
    LogMsg iLogMsg = new LogMsg();
    iLogMsg.type = getType(aConfigMsg.getName());

    // prepare msg
    iLogMsg.msg = filterPath(aConfigMsg.getAttribute("msg", ""));
    // Kept as raw text: the throwable object stays null for messages read from configuration.
    iLogMsg.throwableMsg = aConfigMsg.getAttribute("throwable", "");

    return iLogMsg;
  }

  private static String filterPath(String aMessage)
  {
    StringBuffer iBuffer = new StringBuffer(aMessage);

    //replace "fpc path", before the prefixes it starts with are removed
    int iPos = iBuffer.indexOf(FPC_PATH);
    if (iPos>-1) iBuffer.replace(iPos, iPos+FPC_PATH.length(), "@@@"+FPCEngine.class.getName());

    //remove the user.dir
    iPos = iBuffer.indexOf(USER_DIR_SLASH);
    // Example with working directory /work: 'file:/work/doc.fo' loses '/work/' here, giving
    // 'file:doc.fo', which the 'file:' step below reduces to 'doc.fo'. Each of these steps removes
    // only the first occurrence.
    if (iPos>-1) iBuffer.replace(iPos, iPos+USER_DIR_SLASH.length(), "");
    iPos = iBuffer.indexOf(USER_DIR_BACKSLASH);
    if (iPos>-1) iBuffer.replace(iPos, iPos+USER_DIR_BACKSLASH.length(), "");

    //remove "file:/"
    iPos = iBuffer.indexOf("file:/");
    if (iPos>-1) iBuffer.replace(iPos, iPos+"file:/".length(), "");

     //remove "file:"
    iPos = iBuffer.indexOf("file:");
    if (iPos>-1) iBuffer.replace(iPos, iPos+"file:".length(), "");

    //replace "\" by "/"
    while ((iPos=iBuffer.indexOf("\\"))>-1)
    {
      // Unlike the steps above, this replaces every backslash, not only the first.
      iBuffer.replace(iPos, iPos+"\\".length(), "/");
    }
    return iBuffer.toString();
  }

}
