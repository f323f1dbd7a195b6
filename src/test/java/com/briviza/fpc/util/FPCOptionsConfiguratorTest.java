/*
 * Checks FPCOptionsConfigurator.parseArgs, which splits one command-line string into separate
 * arguments.
 */
package com.briviza.fpc.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Splitting of a command line held in one string.
 */
public class FPCOptionsConfiguratorTest {

    @Test
    public void quotesKeepSpacesAndAreStripped() {
        // Double and single quotes keep spaces and are stripped, an empty quoted pair gives an
        // empty argument, runs of spaces add no empty ones, and a closing quote ends its argument,
        // so "x"y yields x and y.
        assertArrayEquals(new String[] {"-fo", "a b.fo", "-pdf", "c d.pdf", "", "x", "y"},
                FPCOptionsConfigurator.parseArgs("-fo \"a b.fo\"  -pdf 'c d.pdf' \"\" \"x\"y"));
    }

    @Test
    public void tabsSeparateArgumentsLikeSpaces() {
        // Tabs, whether leading or mixed with spaces, separate arguments and produce no empty
        // ones.
        assertArrayEquals(new String[] {"-fo", "a.fo"}, FPCOptionsConfigurator.parseArgs("\t-fo \t a.fo"));
        assertArrayEquals(new String[] {"-fo", "a.fo", "b"}, FPCOptionsConfigurator.parseArgs("-fo\ta.fo b"));
    }

    @Test
    public void missingQuoteFails() {
        try {
            // An unclosed quote throws, naming the quote character and the whole input.
            FPCOptionsConfigurator.parseArgs("-fo 'a.fo");
            fail("IllegalStateException expected");
        } catch (IllegalStateException iExc) {
            assertEquals("Missing ' in [-fo 'a.fo]", iExc.getMessage());
        }
    }
}
