/*
 * Extends FPCLog so each stored message is also written as one line, an element named by its level
 * with the text in a msg attribute, to the current writer. startLogger clears stored messages and
 * writes the XML header and opening log tag; endLogger writes the closing tag and closes the
 * writer, and with no writer messages are only stored. When a system property names a log file,
 * instances built by name write to one shared writer opened by the first of them and closed by a
 * shutdown hook. The File constructor reads such a file back, storing each element as a message.
 */
package com.briviza.fpc.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;
import org.xml.sax.SAXException;

public class XMLLog extends FPCLog {

  /**
   * The property name is the class name plus '.logfile'; its value is a file path, resolved
   * against the working directory when relative.
   */
  public static final String GLOBAL_LOGFILE_SYSTEM_PROPERTY = XMLLog.class.getName()+".logfile";

  private Writer output = null;

  private boolean globalOutput = false;

  /**
   * The writer of the global log file, opened by the first instance and shared by the others.
   */
  private static Writer globalWriter = null;

  public XMLLog(String aName) {
    super(aName);
    // When the system property names a file, every instance logs to that file, which the first
    // instance opens and closes at JVM exit; startLogger is refused afterwards.
    String iLogFile = System.getProperty(GLOBAL_LOGFILE_SYSTEM_PROPERTY);
    if (iLogFile != null && globalWriter != null)
    {
      output = globalWriter;
      globalOutput = true;
    }
    else if (iLogFile != null)
    {
      try
      {
        // startLogger runs before globalOutput is set, since it refuses to start once that flag is
        // true; the UTF-8 encoding matches the XML declaration it writes.
        startLogger(new OutputStreamWriter(new FileOutputStream(iLogFile), "UTF-8"));
        globalWriter = output;
        trace("logfile = "+System.getProperty("user.dir")+File.separator+iLogFile);
        globalOutput = true;

        // The hook writes the closing tag and closes the shared file; an I/O failure there is
        // rethrown unchecked.
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable()
          {
            public void run()
            {
              try
              {
                endLogger();
              }
              catch (IOException iExc)
              {
                throw new RuntimeException(iExc);
              }
            }
          }));
      }
      catch (IOException iExc)
      {
        throw new RuntimeException(iExc.getMessage(), iExc);
      }
    }
  }

  public XMLLog(File aLogFile) throws IOException
  {
    super("");
    Configuration iLogConf = null;
    try
    {
      iLogConf =
        // Builds apache configuration, based on configuration file.
        new DefaultConfigurationBuilder().buildFromFile(aLogFile);

      Configuration[] iMsgs = iLogConf.getChildren();
      for (int iMsgIndex = 0;iMsgIndex < iMsgs.length;iMsgIndex++)
      {
        // The writer is still null here, so messages are only stored; entries with the same level
        // and text collapse into one.
        save(LogMsg.createLogMsg(iMsgs[iMsgIndex]));
      }
    }
    catch (SAXException iExc) {
      throw new IOException("Unreadable xml log file '"+aLogFile.getAbsolutePath()+"' : "+iExc.getMessage(), iExc);
    }
    catch (ConfigurationException iExc)
    {
      throw new IOException("Invalid xml log file '"+aLogFile.getAbsolutePath()+"' : "+iExc.getMessage(), iExc);
    }
  }

  public void startLogger(Writer aOutput) {
    if (globalOutput)
    {
      throw new IllegalArgumentException("Global output has been set");
    }
    resetMessages();
    // A writer given here should encode as UTF-8 to match the declaration saveStart writes.
    output = aOutput;
    saveStart(output);
  }

  public void endLogger() throws IOException {
    // Closing tag before flush and close; with no writer nothing is written, and output is left
    // null so later messages are only stored.
    saveEnd(output);
    if (output != null)
    {
      output.flush();
      output.close();
    }
    output = null;
  }

  protected void save(LogMsg aLogMsg) {
    super.save(aLogMsg);
    // Writes the text already filtered by LogMsg, so the file and the stored table hold the same
    // text.
    save(aLogMsg.getMsg(), aLogMsg.getType(), output);
  }

  private static void save(String aMsg, short aType, Writer aOutput) {
    save(aMsg, LogMsg.getType(aType), aOutput);
  }

  private static void save(String aMsg, String aType, Writer aOutput) {
    try {
      String iXMLMsg = toXMLString(aMsg);
      if (aOutput != null) {
         aOutput.write("  <"+aType+" msg=\""+iXMLMsg+"\"/>\n");
         // Flushed per line so each message reaches the stream as it is logged.
         aOutput.flush();
      }
    }
    catch (IOException iExc) {
      throw new IllegalStateException("Can't write log message \""+aMsg+"\" : "+iExc.getMessage(), iExc);
    }
  }

  private static String toXMLString(String aMsg)
  {
    StringBuffer iBuffer = new StringBuffer(aMsg);
    for (int iPos=0;iPos<iBuffer.length();iPos++)
    {
      char iChar = iBuffer.charAt(iPos);
      // skip the inserted entity; the loop increment moves to the next character
      switch (iChar)
      {
      case '&':
        iBuffer.replace(iPos, iPos+1, "&amp;");
        // Jumps to the last character of the inserted entity; the loop increment then moves past
        // it, so the '&' of the entity is not escaped again. For example "a&b" becomes "a&amp;b".
        iPos += 4;
        break;
      case '"':
        iBuffer.replace(iPos, iPos+1, "&quot;");
        iPos += 5;
        break;
      case '<':
        iBuffer.replace(iPos, iPos+1, "&lt;");
        iPos += 3;
        break;
      case '>':
        iBuffer.replace(iPos, iPos+1, "&gt;");
        iPos += 3;
        break;
      }
    }
    return iBuffer.toString();
  }

  private static void saveStart(Writer aOutput) {
    try {
      if (aOutput != null) {
         aOutput.write("<?xml version='1.0' encoding='UTF-8' ?>\n");
         aOutput.write("<log>\n");
      }
    }
    catch (IOException iExc) {
      throw new IllegalStateException("Can't write log messages : "+iExc.getMessage(), iExc);
    }
  }

  private static void saveEnd(Writer aOutput) {
    try {
      if (aOutput != null) {
        aOutput.write("</log>\n");
      }
    }
    catch (IOException iExc) {
      throw new IllegalStateException("Can't write log messages : "+iExc.getMessage(), iExc);
    }
  }
}
