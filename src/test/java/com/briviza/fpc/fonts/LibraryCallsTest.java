/*
 * Unit checks of small public helpers. They cover character-code parsing and formatting in
 * EntityMapping, implementation lookup in ConfigurationServices from a system property or a
 * properties resource, and the strings built by the CSV and trace retrieve-marker formats. The
 * only shared state is one system property, which is set and cleared inside a single test.
 */
package com.briviza.fpc.fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.briviza.fpc.fo.marker.CsvRetrieveMarker;
import com.briviza.fpc.fo.marker.FPCRetrieveMarkerInterface;
import com.briviza.fpc.fo.marker.TraceRetrieveMarker;
import com.briviza.fpc.util.ConfigurationServices;

import java.util.ArrayList;

import org.apache.fop.datatypes.PageNumberProperty;
import org.junit.Test;

/**
 * The public calls of EntityMapping, ConfigurationServices and the retrieve-marker formats.
 */
public class LibraryCallsTest {

    @Test
    public void entityMappingParsesAndFormatsCharacterCodes() {
        // parseCharValue reads an x prefix followed by text as hex, all digits as decimal, and a
        // lone character as its own code, so "x" alone gives 'x'; empty or null input gives -1.
        assertEquals(65, EntityMapping.parseCharValue("x41"));
        assertEquals(65, EntityMapping.parseCharValue("65"));
        assertEquals(65, EntityMapping.parseCharValue("A"));
        assertEquals('x', EntityMapping.parseCharValue("x"));
        assertEquals(-1, EntityMapping.parseCharValue(""));
        assertEquals(-1, EntityMapping.parseCharValue(null));
        // toHexString pads to four hex digits, also accepts a decimal string such as "8364", and
        // shows -1 as its 32-bit two's complement.
        assertEquals("x0041", EntityMapping.toHexString(65));
        assertEquals("x20ac", EntityMapping.toHexString("8364"));
        assertEquals("xffffffff", EntityMapping.toHexString(-1));
        assertEquals("#", EntityMapping.UNKNOWN_CHAR.getFoAttributes().getValue("character"));
        EntityMapping.Entity iEntity = EntityMapping.createEntity(EntityMapping.Entity.CHARACTER);
        // A unicode attribute in hex derives the character attribute from it, and other attributes
        // such as color are kept as given.
        iEntity.setFoAttributes(new String[][] {{"unicode", "x20ac"}, {"color", "red"}});
        assertEquals("\u20ac", iEntity.getFoAttributes().getValue("character"));
        assertEquals("red", iEntity.getFoAttributes().getValue("color"));
        // Only known entity kinds are created; "inline" gives null.
        assertNull(EntityMapping.createEntity("inline"));
    }

    @Test
    public void configurationServicesFindImplementations() {
        String iKey = "com.briviza.fpc.test.Iface";
        // An unset property gives null, a class name gives an instance of that class, and a name
        // that cannot be loaded gives null rather than an exception.
        assertNull(ConfigurationServices.getImplClassFromJVMParam(iKey));
        System.setProperty(iKey, ArrayList.class.getName());
        try {
            assertTrue(ConfigurationServices.getImplClassFromJVMParam(iKey) instanceof ArrayList);
            System.setProperty(iKey, "no.such.Impl");
            assertNull(ConfigurationServices.getImplClassFromJVMParam(iKey));
        } finally {
            // Cleared in finally so the property cannot leak into later tests in the same JVM.
            System.clearProperty(iKey);
        }
        // The resource fpc-test-services.properties maps the marker interface to
        // TraceRetrieveMarker; an absent key, the test key or an absent resource all give null.
        assertTrue(ConfigurationServices.getImplClassFromPropertiesFile("fpc-test-services.properties",
                FPCRetrieveMarkerInterface.class.getName()) instanceof TraceRetrieveMarker);
        assertNull(ConfigurationServices.getImplClassFromPropertiesFile("fpc-test-services.properties", "missing.Iface"));
        assertNull(ConfigurationServices.getImplClassFromPropertiesFile("fpc-test-services.properties", iKey));
        assertNull(ConfigurationServices.getImplClassFromPropertiesFile("no-such.properties", iKey));
        try {
            // Lookup through services throws UnsupportedOperationException instead of returning.
            ConfigurationServices.getImplClassFromServices(FPCRetrieveMarkerInterface.class);
            fail("UnsupportedOperationException expected");
        } catch (UnsupportedOperationException iExc) {
            assertEquals("Not implemented", iExc.getMessage());
        }
    }

    @Test
    public void retrieveMarkersFormatThePriorAndPageValues() throws Exception {
        PageNumberProperty iPage = new PageNumberProperty(3);
        String[] iValues = {"A2", "A3"};
        FPCRetrieveMarkerInterface iCsv = new CsvRetrieveMarker();
        // The CSV format joins the prior value and the page values with " ; " and leaves out a
        // null prior value; null page values give an empty string.
        assertEquals("A1 ; A2 ; A3", iCsv.getUserDefinedMarker("c", iPage, iValues, "A1"));
        assertEquals("A2 ; A3", iCsv.getUserDefinedMarker("c", iPage, iValues, null));
        assertEquals("", iCsv.getUserDefinedMarker("c", iPage, null, null));
        FPCRetrieveMarkerInterface iTrace = new TraceRetrieveMarker();
        // The trace format labels both parts and leaves out the preceding part when it is null; an
        // empty array still prints the labelled page part with nothing inside.
        assertEquals("LastPrecedingMarkerValue( A1 ) CurrentPageMarkerValues( A2 ; A3 )",
                iTrace.getUserDefinedMarker("c", iPage, iValues, "A1"));
        assertEquals("CurrentPageMarkerValues(  )", iTrace.getUserDefinedMarker("c", iPage, new String[0], null));
    }
}
