package com.briviza.fpc.logging;

import org.apache.fop.events.EventBroadcaster;
import org.apache.fop.events.EventProducer;
import org.apache.fop.fo.FObj;
import org.xml.sax.Locator;

/**
 * Interest interface for all FPC events
 */
public interface FPCEventProducer extends EventProducer
{
    // RetrieveMarkers

    /**
     * Incompatible RM-All within page
     * @param source String with fo:Block's refId
     */
    void incompatibleRMAllWithinPage(Object source);

    /**
     * Only 'fsl-page-boundary' retrieve class supported
     * @param source String with fo:Block's refId
     */
    void onlyPageRetrieveBoundary(Object source);

    // FOTreeBuilder


    void notFullySupportedEventListener(Object source);

    // PDFRenderer

    /**
     * Unavailable Unicode because of font set lack
     * @param source String with fo:Block's refId
     * @param unicode String with Unicode name
     * @param fontName String with an unfound font name
     * @param replacement String with a replacement String
     * @param loc of element possessed unavailable unicode text
     */
    void unavailableUnicodeFontReplacement(Object source, String unicode, String fontName,
            String replacement, Locator loc);

    /**
     * Unavailable Unicode because of font set lack
     * @param source String with fo:Block's refId
     * @param unicode String with Unicode name
     * @param fontName String with an unfound font name
     * @param replacement String with a replacement String
     * @param loc of element possessed unavailable unicode text
     */
    void unavailableUnicodeNoFont(Object source, String unicode, String fontName,
            String replacement, Locator loc);

    /**
     * fo:flow displayed with "overflow" (infoFirstParentID)
     * @param source String with fo:Block's refId
     * @param page String with a page pseudo
     */
    void infoFirstParentID(Object source, String page);

    /**
     * fo:flow displayed with "overflow" (inlineOverflowOnPage)
     * @param source String with fo:Block's refId
     * @param page page number
     * @param children FObj that generated the overflow
     */
    void inlineOverflowOnPage(Object source, int page, FObj children);

    /**
     * -fpc-graph-scale-* "maximize" unsupported attribute
     * @param source String with fo:Block's refId
     * @param attribute String with the unsupported attribute
     * @param loc location of the element
     */
    void ignoreGraphMaximize(Object source, String attribute, Locator loc);

    /**
     * fpc-start-change-bar detected 2 times consecutively
     * @param source String with fo:Block's refId
     * @param id String with the change bar id
     * @param loc location of the element
     */
    void changeBarHasBegun(Object source, String id, Locator loc);

    /**
     * fpc-end-change-bar detected without "start" tag
     * @param source String with fo:Block's refId
     * @param loc location of the element
     */
    void changeBarHasNotBegun(Object source, String id,Locator loc);

    /**
     * Convenience class to obtain the default implementation of FPCEventProducer.
     */
    public static class Provider
    {

      /**
       * Returns the default event producer for the FPCEventProducer interface.
       * @param broadcaster the event broadcaster to attach to
       * @return the event producer
       */
      public static FPCEventProducer get(EventBroadcaster broadcaster)
      {
          // FOP builds the producer for this interface; its methods only fire events, and their
          // text and severity come from FOP's event model.
          return (FPCEventProducer)broadcaster.getEventProducerFor(FPCEventProducer.class);
      }
    }
}
