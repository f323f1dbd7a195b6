/*
 * Checks the logging pieces. FPCEventListener counts FOP's warnings and errors during a real
 * render, FPCEventProducer builds event messages, XMLLog writes and reads its XML file, and FPCLog
 * and LogMsg follow their in-memory rules. Renders go through FPCEngine with FPCRenderOptions
 * carrying the listener under test plus a second listener that collects every raw Event, so counts
 * can be compared with the source. One test runs FPCMain in a child JVM, with the commons-logging
 * factory set to XMLLogFactory by a -D option.
 */
package com.briviza.fpc.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.briviza.fpc.FPCEngine;
import com.briviza.fpc.FPCRenderOptions;
import com.briviza.fpc.TestFiles;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.stream.StreamSource;

import java.lang.reflect.Method;

import org.apache.fop.events.DefaultEventBroadcaster;
import org.apache.fop.events.Event;
import org.apache.fop.events.EventFormatter;
import org.apache.fop.events.model.EventSeverity;
import org.junit.Test;

/**
 * FOP events counted by FPCEventListener, XML logging, and the rules of FPCLog and LogMsg.
 */
public class LoggingTest {

    /** Renders an FO with an FPCEventListener on an FPCLog; returns the FPCLog. */
    private static FPCLog render(final String aFlow, final FPCEventListener[] aListener, final List<Event> aEvents)
            throws Exception {
        // Every call shares the logging-events directory and overwrites in.fo there; the new
        // listener is handed back through the one-element array aListener so the caller can
        // inspect it after rendering.
        File iDir = TestFiles.dir("logging-events");
        FPCLog iLog = new FPCLog("events");
        aListener[0] = new FPCEventListener(iLog);
        FPCRenderOptions iOptions = new FPCRenderOptions();
        iOptions.addEventListener(aListener[0]);
        // A second listener appends every Event to aEvents, giving raw counts to compare with the
        // listener's own.
        iOptions.addEventListener(aEvents::add);
        // The PDF bytes go to a throwaway stream; only the events and the log matter.
        FPCEngine.newInstance(null).render(new StreamSource(TestFiles.write(iDir, "in.fo", TestFiles.fo(aFlow))),
                new ByteArrayOutputStream(), iOptions);
        return iLog;
    }

    private static int count(final List<Event> aEvents, final EventSeverity aSeverity) {
        int iCount = 0;
        for (Event iEvent : aEvents) {
            iCount += iEvent.getSeverity() == aSeverity ? 1 : 0;
        }
        return iCount;
    }

    @Test
    public void eventListenerCountsTheWarningsAndErrorsFopReports() throws Exception {
        FPCEventListener[] iListener = new FPCEventListener[1];
        List<Event> iEvents = new ArrayList<Event>();
        // The flow holds a missing image and four blocks in a 1cm block-container with hidden
        // overflow; the asserts below require FOP to report at least one error and at least one
        // warning for it.
        FPCLog iLog = render("<fo:block><fo:external-graphic src='no-such-image.png'/></fo:block>"
                + "<fo:block-container height='1cm' overflow='hidden'><fo:block>1</fo:block><fo:block>2</fo:block>"
                + "<fo:block>3</fo:block><fo:block>4</fo:block></fo:block-container>", iListener, iEvents);
        // The listener is reported exactly once as not fully supported, and the FPCLog keeps that
        // notice at info level with the listener's toString in the text.
        int iNotices = 0;
        for (Event iEvent : iEvents) {
            iNotices += iEvent.getEventID().endsWith(".notFullySupportedEventListener") ? 1 : 0;
        }
        assertEquals(1, iNotices);
        assertNotNull(iLog.getLogMsg(LogMsg.INFO_I, "The event listener " + iListener[0] + " is not fully supported."));
        assertTrue(iListener[0].getErrorsNumber() > 0);
        assertTrue(iListener[0].getWarningsNumber() > 0);
        // The listener's counts must equal exactly the number of raw events of each severity.
        assertEquals(count(iEvents, EventSeverity.ERROR), iListener[0].getErrorsNumber());
        assertEquals(count(iEvents, EventSeverity.WARN), iListener[0].getWarningsNumber());

        iEvents.clear();
        // render builds a fresh FPCLog and listener, so for an FO with no problems both counts
        // must be zero.
        render("<fo:block>clean</fo:block>", iListener, iEvents);
        assertEquals(0, iListener[0].getErrorsNumber());
        assertEquals(0, iListener[0].getWarningsNumber());
    }

    @Test
    public void everyFpcEventHasAModelAndAMessage() throws Exception {
        // Calls every declared method of FPCEventProducer by reflection with made-up arguments,
        // then formats the latest event to check that the message template uses them.
        DefaultEventBroadcaster iBroadcaster = new DefaultEventBroadcaster();
        List<Event> iEvents = new ArrayList<Event>();
        iBroadcaster.addEventListener(iEvents::add);
        FPCEventProducer iProducer = FPCEventProducer.Provider.get(iBroadcaster);
        for (Method iMethod : FPCEventProducer.class.getDeclaredMethods()) {
            Object[] iArgs = new Object[iMethod.getParameterTypes().length];
            for (int i = 0; i < iArgs.length; i++) {
                Class<?> iType = iMethod.getParameterTypes()[i];
                // String and Object parameters get "argN", int parameters get 7 and any other type
                // gets null; for example a (String, int) method is called with {"arg0", 7}.
                iArgs[i] = iType == String.class || iType == Object.class ? "arg" + i : iType == int.class ? 7 : null;
            }
            iMethod.invoke(iProducer, iArgs);
            String iMessage = EventFormatter.format(iEvents.get(iEvents.size() - 1));
            // Each message must contain the first argument, and every later argument unless it is
            // null.
            assertTrue(iMethod.getName() + ": " + iMessage, iMessage.contains("arg0"));
            for (int i = 1; i < iArgs.length; i++) {
                assertTrue(iMethod.getName() + ": " + iMessage, iArgs[i] == null || iMessage.contains("" + iArgs[i]));
            }
        }
        // One event per declared method, so each producer method broadcasts exactly once.
        assertEquals(FPCEventProducer.class.getDeclaredMethods().length, iEvents.size());
        for (Event iEvent : iEvents) {
            // notFullySupportedEventListener must carry INFO severity, which is why the listener
            // test finds it in the FPCLog under INFO_I.
            if (iEvent.getEventKey().equals("notFullySupportedEventListener")) {
                assertEquals(EventSeverity.INFO, iEvent.getSeverity());
            }
        }
    }

    @Test
    public void xmlLogOfAStartedFpcMainIsWrittenAndReadBack() throws Exception {
        File iDir = TestFiles.dir("logging-xml");
        // Starts a separate JVM on the same class path; --add-exports exports the JDK's internal
        // Xerces parsers package to unnamed modules, and the -D options choose XMLLogFactory and a
        // global log file log.xml, which resolves against the working directory iDir.
        ProcessBuilder iBuilder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "--add-exports", "java.xml/com.sun.org.apache.xerces.internal.parsers=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"),
                "-Dorg.apache.commons.logging.LogFactory=" + XMLLogFactory.class.getName(),
                "-D" + XMLLog.GLOBAL_LOGFILE_SYSTEM_PROPERTY + "=log.xml",
                "com.briviza.fpc.util.FPCMain", "-xml", new File("examples/hello.xml").getAbsolutePath(),
                "-xsl", new File("examples/hello.xsl").getAbsolutePath(), "-pdf", "out.pdf", "-tmpfo", "out.fo");
        // The child's merged output goes to console.txt, leaving a record when the exit code is
        // not zero.
        iBuilder.directory(iDir).redirectErrorStream(true).redirectOutput(new File(iDir, "console.txt"));
        assertEquals(0, iBuilder.start().waitFor());
        String iLog = new String(Files.readAllBytes(new File(iDir, "log.xml").toPath()), StandardCharsets.UTF_8);
        // The log starts with the XML declaration and <log>, each entry is an empty element
        // indented by two spaces with a msg attribute, no message keeps a file: prefix, and the
        // log ends with </log>.
        assertTrue(iLog.startsWith("<?xml version='1.0' encoding='UTF-8' ?>\n<log>\n  <info msg=\""));
        assertTrue(iLog.contains("  <info msg=\"Intermediate FO file is: out.fo\"/>\n"));
        assertFalse(iLog.contains("file:"));
        assertTrue(iLog.endsWith("</log>\n"));

        // Reading the file back through XMLLog finds the same info message and no warnings.
        XMLLog iRead = new XMLLog(new File(iDir, "log.xml"));
        assertNotNull(iRead.getLogMsg(LogMsg.INFO_I, "Intermediate FO file is: out.fo"));
        assertEquals(0, iRead.sizeWarnings());
    }

    @Test
    public void xmlLogsOfTheGlobalLogFileShareItAndKeepItsText() throws Exception {
        File iFile = new File(TestFiles.dir("logging-global"), "log.xml");
        // With the global log file property set, both XMLLog instances write into the one file;
        // the property is JVM-wide, so it is cleared in finally.
        System.setProperty(XMLLog.GLOBAL_LOGFILE_SYSTEM_PROPERTY, iFile.getPath());
        try {
            XMLLog iFirst = new XMLLog("first");
            new XMLLog("second").warn("second \u00e9\u20ac");
            iFirst.warn("first");
            // endLogger is called on the first log only; reading back still finds both loggers'
            // warnings, and the second one's é and euro sign survive the round trip.
            iFirst.endLogger();
        } finally {
            System.clearProperty(XMLLog.GLOBAL_LOGFILE_SYSTEM_PROPERTY);
        }
        XMLLog iRead = new XMLLog(iFile);
        assertEquals(2, iRead.sizeWarnings());
        assertNotNull(iRead.getLogMsg(LogMsg.WARN_I, "second \u00e9\u20ac"));
    }

    @Test
    public void xmlLogCountsDistinctMessagesAndRefusesUnknownTypes() throws Exception {
        File iDir = TestFiles.dir("logging-read");
        // The two warn entries with msg 'a' count once, giving two distinct warnings, one error
        // and four messages in all.
        XMLLog iLog = new XMLLog(TestFiles.write(iDir, "log.xml", "<log><warn msg='a'/><warn msg='a'/>"
                + "<warn msg='b'/><error msg='c'/><info msg='d'/></log>"));
        assertEquals(2, iLog.sizeWarnings());
        assertEquals(1, iLog.sizeErrors());
        assertEquals(4, iLog.size());
        try {
            // An element name that is not a log type is refused with an exception that names the
            // element.
            new XMLLog(TestFiles.write(iDir, "bad.xml", "<log><oops msg='a'/></log>"));
            fail("IllegalStateException expected");
        } catch (IllegalStateException iExc) {
            assertTrue(iExc.getMessage().contains("oops"));
        }
    }

    @Test
    public void xmlLogEscapesItsMessages() throws Exception {
        XMLLog iLog = new XMLLog("escape");
        StringWriter iOut = new StringWriter();
        // startLogger writes the declaration and the opening <log> to the writer; no </log>
        // appears because the logger is never ended.
        iLog.startLogger(iOut);
        // Ampersand, double quotes and angle brackets in a message become entities; the debug
        // message is not written at all.
        iLog.warn("a & \"b\" <c>");
        iLog.debug("dropped");
        assertEquals("<?xml version='1.0' encoding='UTF-8' ?>\n<log>\n"
                + "  <warn msg=\"a &amp; &quot;b&quot; &lt;c&gt;\"/>\n", iOut.toString());
    }

    @Test
    public void fpcLogKeepsEnabledLevelsAndCountsATextOnce() {
        FPCLog iLog = new FPCLog("rules");
        // Debug and trace are off by default, so their messages are not kept.
        assertFalse(iLog.isDebugEnabled() || iLog.isTraceEnabled());
        iLog.debug("d");
        iLog.trace("t");
        iLog.info("i");
        iLog.warn("w");
        // The second "w", carrying a throwable, counts as the same text, so there is one warning;
        // fatal does not add to the error count, and size counts the four texts i, w, e and f.
        iLog.warn("w", new RuntimeException());
        iLog.error("e");
        iLog.fatal("f");
        assertNull(iLog.getLogMsg(LogMsg.DEBUG_I, "d"));
        assertNull(iLog.getLogMsg(LogMsg.TRACE_I, "t"));
        assertEquals(1, iLog.sizeWarnings());
        assertEquals(1, iLog.sizeErrors());
        assertEquals(4, iLog.size());
        // resetMessages drops every kept message.
        iLog.resetMessages();
        assertEquals(0, iLog.size());
    }

    @Test
    public void logMsgNamesTypesBothWaysAndFiltersPaths() {
        // getType maps a name to its type code and a code back to its name; an unknown name or
        // UNKNOWN_I throws IllegalStateException with the bad input in the message.
        assertEquals(LogMsg.WARN_I, LogMsg.getType("warn"));
        assertEquals("fatal", LogMsg.getType(LogMsg.FATAL_I));
        try {
            LogMsg.getType("warning");
            fail("IllegalStateException expected");
        } catch (IllegalStateException iExc) {
            assertTrue(iExc.getMessage().contains("warning"));
        }
        try {
            LogMsg.getType(LogMsg.UNKNOWN_I);
            fail("IllegalStateException expected");
        } catch (IllegalStateException iExc) {
            assertTrue(iExc.getMessage().contains("0"));
        }
        // createLogMsg strips the working-directory prefix and a file: prefix and turns
        // backslashes into slashes, so "<user.dir>/a/b.fo" becomes "a/b.fo" and "file:c\d.xsl"
        // becomes "c/d.xsl".
        String iUserDir = System.getProperty("user.dir") + File.separator;
        assertEquals("see a/b.fo and c/d.xsl", LogMsg.createLogMsg(LogMsg.INFO_I,
                "see " + iUserDir + "a/b.fo and file:c\\d.xsl").getMsg());
        // toString prefixes the type name in brackets, and "file:/x" loses "file:/" as well,
        // leaving "x".
        assertEquals("[warn] x", LogMsg.createLogMsg(LogMsg.WARN_I, "file:/x").toString());
    }
}
