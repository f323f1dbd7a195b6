/*
 * Wraps FOP's PDF renderer so that a run's listener hears the document, each page sequence, each
 * page and each area carrying an id, in the order they are rendered. startRenderer opens the ids
 * recorder when a directory is set, then reports the document start. renderPage first asks whether
 * to cancel, then stores the page number that startId reads, so areas must be rendered inside a
 * page. startId widens each id's first and last page in idPages. stopRenderer closes the last
 * sequence, writes the ids to the recorder in first-seen order, closes it and reports the document
 * end.
 */
package com.briviza.fpc;

import com.briviza.fpc.ids.IdRecord;
import com.briviza.fpc.ids.IdRecorder;
import com.briviza.fpc.progress.PDFRendererListener;
import com.briviza.fpc.progress.ProgressCanceller;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.fop.apps.FOPException;
import org.apache.fop.area.Area;
import org.apache.fop.area.Block;
import org.apache.fop.area.PageSequence;
import org.apache.fop.area.PageViewport;
import org.apache.fop.area.Trait;
import org.apache.fop.area.inline.InlineArea;
import org.apache.fop.datatypes.PageNumberProperty;
import org.apache.fop.render.pdf.PDFRenderer;

/**
 * PDF renderer of FPC: it tells the run's PDFRendererListener of the document, page sequences,
 * pages and ids rendered, asks the ProgressActionListener at each page whether to stop, and
 * records the ids with their first and last pages when an ids directory is given.
 */
public class FPCPDFRenderer extends PDFRenderer {

    /**
     * True from startPageSequence until the next sequence starts or stopRenderer runs; it keeps
     * endPageSequence from reporting an end before any sequence has started, or reporting one
     * twice.
     */
    private boolean inPageSequence = false;

    /**
     * Set by renderPage and read by startId; it stays null until the first page, so an id met
     * before any page would fail on getAbsoluteValue.
     */
    private PageNumberProperty pageNumber = null;

    /** The first and last page of each id rendered, in order of appearance. */
    private final Map<String, int[]> idPages = new LinkedHashMap<String, int[]>();

    /**
     * Non-null only between startRenderer and stopRenderer, and only when the user agent names an
     * ids directory.
     */
    private IdRecorder idRecorder = null;

    /**
     * The cast requires the renderer's user agent to be an FPCUserAgent; any other agent throws
     * ClassCastException here.
     */
    private FPCUserAgent getFPCUserAgent() {
        return (FPCUserAgent) getUserAgent();
    }

    /**
     * May return null, so every call site checks before notifying.
     */
    private PDFRendererListener getListener() {
        return getFPCUserAgent().getFPCPdfRendererListener();
    }

    /** {@inheritDoc} */
    public void startRenderer(final OutputStream aStream) throws IOException {
        super.startRenderer(aStream);
        if (getFPCUserAgent().getIdsRecordingDirectory() != null) {
            idRecorder = new IdRecorder(getUserAgent());
            try {
                idRecorder.create(getFPCUserAgent().getIdsRecordingDirectory());
            } catch (Exception iExc) {
                // startRenderer may only throw IOException, so any failure to create the recorder
                // is wrapped, keeping the cause.
                throw new IOException("Cannot create the ids recorder", iExc);
            }
        }
        if (getListener() != null) {
            getListener().startDocument();
        }
    }

    /** {@inheritDoc} */
    public void startPageSequence(final PageSequence aPageSequence) {
        // The end of a sequence is reported here, when the next one starts, and in stopRenderer;
        // it is never reported on its own.
        endPageSequence();
        super.startPageSequence(aPageSequence);
        inPageSequence = true;
        if (getListener() != null) {
            getListener().startPageSequence();
        }
    }

    private void endPageSequence() {
        if (inPageSequence && getListener() != null) {
            getListener().endPageSequence();
        }
        inPageSequence = false;
    }

    /** {@inheritDoc} */
    public void renderPage(final PageViewport aPage) throws IOException, FOPException {
        // The cancel check comes before the page is reported or drawn; the message names the page
        // by its formatted number string.
        ProgressCanceller.checkActionCancelRequested(getUserAgent(),
                "Rendering canceled at page " + aPage.getPageNumberString());
        // The absolute page number, not its formatted string, is kept; the same object goes to
        // startPage, endPage and every startId of this page.
        pageNumber = new PageNumberProperty(aPage.getPageNumber());
        if (getListener() != null) {
            getListener().startPage(pageNumber);
        }
        super.renderPage(aPage);
        if (getListener() != null) {
            getListener().endPage(pageNumber);
        }
    }

    /** {@inheritDoc} */
    protected void renderBlock(final Block aBlock) {
        // Taking the id before super.renderBlock lets the listener's startId and endId bracket the
        // block, with nested ids reported inside.
        String iId = startId(aBlock);
        super.renderBlock(aBlock);
        endId(iId);
    }

    /** {@inheritDoc} */
    protected void renderInlineArea(final InlineArea aInlineArea) {
        String iId = startId(aInlineArea);
        super.renderInlineArea(aInlineArea);
        endId(iId);
    }

    /**
     * Notes the page of the area's id, if it has one, and tells the listener.
     */
    private String startId(final Area aArea) {
        // Areas without an id return null; they change neither idPages nor the listener.
        String iId = (String) aArea.getTrait(Trait.PROD_ID);
        if (iId != null) {
            int iPage = pageNumber.getAbsoluteValue();
            int[] iPages = idPages.get(iId);
            if (iPages == null) {
                // An id seen on page 3, then on page 5, then on page 4 ends as {3, 5}: the low
                // bound keeps 3 and the high bound keeps 5.
                idPages.put(iId, new int[] {iPage, iPage});
            } else {
                iPages[0] = Math.min(iPages[0], iPage);
                iPages[1] = Math.max(iPages[1], iPage);
            }
            if (getListener() != null) {
                getListener().startId(iId);
            }
        }
        // The caller hands this back to endId; null means no end is reported.
        return iId;
    }

    private void endId(final String aId) {
        if (aId != null && getListener() != null) {
            getListener().endId(aId);
        }
    }

    /** {@inheritDoc} */
    public void stopRenderer() throws IOException {
        // Closes the last page sequence, which no later startPageSequence will close.
        endPageSequence();
        super.stopRenderer();
        if (idRecorder != null) {
            // The LinkedHashMap yields the ids in the order they were first met, so the records
            // are written in that order.
            for (Map.Entry<String, int[]> iId : idPages.entrySet()) {
                idRecorder.addIdRecord(new IdRecord(iId.getKey(), iId.getValue()[0], iId.getValue()[1]));
            }
            try {
                idRecorder.close();
            } catch (Exception iExc) {
                throw new IOException("Cannot close the ids recorder", iExc);
            }
            // Cleared so that a later stopRenderer does not write the records or close the
            // recorder again.
            idRecorder = null;
        }
        if (getListener() != null) {
            // The document end comes only after the recorder has closed; if closing throws,
            // endDocument is not reported.
            getListener().endDocument();
        }
    }
}
