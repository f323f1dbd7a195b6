/*
 * Renders ProgressTest's two-sequence FO through the command line with -idsdir, then reads the
 * recorded ids back through IdsDecoder and through IdRecorder. Block b spans pages 1 and 2 and
 * block c sits on page 10, so each record carries a distinct first and last page.
 */
package com.briviza.fpc.ids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briviza.fpc.TestFiles;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * Ids recording by `fpc -idsdir`, its decoding, and the rules of IdRecorder.
 */
public class IdsRecordingTest {

    /**
     * Each test records into its own directory, so one test's removals cannot affect the other's
     * store.
     */
    private static File record(final String aName) throws Exception {
        File iDir = TestFiles.dir(aName);
        File iFo = TestFiles.write(iDir, "in.fo", com.briviza.fpc.progress.ProgressTest.TWO_SEQUENCES);
        File iIds = new File(iDir, "ids");
        TestFiles.main("-fo", iFo.getPath(), "-pdf", new File(iDir, "out.pdf").getPath(), "-idsdir", iIds.getPath());
        return iIds;
    }

    @Test
    public void recordedIdsAreDecodedWithTheirFirstAndLastPages() throws Exception {
        File iIds = record("ids-decode");
        assertTrue(new File(iIds, "btree.dat").isFile());
        // IdsDecoder writes ids.txt into the parent of the ids directory, one record per line as
        // [id:first-last].
        IdsDecoder.main(new String[] {iIds.getPath()});
        assertEquals(Arrays.asList("[b:1-2]", "[c:10-10]"),
                Files.readAllLines(new File(iIds.getParentFile(), "ids.txt").toPath()));
    }

    @Test
    public void recorderAnswersLookupRemoveClearAndReopens() throws Exception {
        File iIds = record("ids-recorder");
        IdRecorder iRecorder = new IdRecorder();
        // Lookups follow open; closing and reopening later shows whether changes reached the
        // stored data.
        iRecorder.open(iIds);
        assertEquals(2, iRecorder.size());
        assertEquals(2, iRecorder.getIdRecord("b").getLastPageNumber());
        assertNull(iRecorder.getIdRecord("unknown"));
        // Removing an unknown id throws nothing and removes nothing: after it and the removal of
        // b, the size goes from 2 to 1.
        iRecorder.removeIdRecord("unknown");
        iRecorder.removeIdRecord("b");
        assertNull(iRecorder.getIdRecord("b"));
        assertEquals(1, iRecorder.size());
        iRecorder.close();

        // After reopening, c is still there with its page range 10-10.
        iRecorder.open(iIds);
        assertEquals("[c:10-10]", iRecorder.getIdRecord("c").toString());
        iRecorder.clear();
        assertEquals(0, iRecorder.size());
        iRecorder.close();
        // clear is kept across a close as well, so the reopened store is empty.
        iRecorder.open(iIds);
        assertEquals(0, iRecorder.size());
        iRecorder.close();
    }
}
