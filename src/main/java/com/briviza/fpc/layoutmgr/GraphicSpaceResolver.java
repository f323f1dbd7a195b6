package com.briviza.fpc.layoutmgr;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.fop.fo.Constants;
import org.apache.fop.fo.flow.ExternalGraphic;
import org.apache.fop.layoutmgr.KnuthElement;
import org.apache.fop.layoutmgr.LayoutManager;
import org.apache.fop.layoutmgr.NonLeafPosition;
import org.apache.fop.layoutmgr.Position;
import org.apache.fop.layoutmgr.inline.ExternalGraphicLayoutManager;
import org.apache.fop.layoutmgr.inline.LineLayoutManager;

/**
 * Class to resolve the space problem of the graphics inside a line (external graphic + text).<br/>
 */
public final class GraphicSpaceResolver implements Constants {

    /**
     * Logger for this class (commons-logging).
     */
    private static Log log = LogFactory.getLog(GraphicSpaceResolver.class);
    
    /**
     * Constructor (note: disabled).
     */
    private GraphicSpaceResolver() {
    }
   
    /**
     * Maximizes the width and height of the external graphics of the given elements.
     * @param aEffectiveList a KnuthElement list
     * @param aStartElementIndex start calculation with this element
     * @param aEndElementIndex end at this element (included)
     * @param aFreeSpace total free space of the line
     */
    public static void performGraphicMaximization(final List aEffectiveList, 
    		                                      final int aStartElementIndex, 
    		                                      final int aEndElementIndex,
    		                                      final int aFreeSpace) {
        // gets the maximized graphics
        HashMap<ExternalGraphic, Object[]> iMaxWidthGraphs = new HashMap<ExternalGraphic, Object[]>();
        // Both maps are keyed by graphic. A graphic reached from several elements keeps only the
        // last element and position seen.
        HashMap<ExternalGraphic, Object[]> iMaxHeightGraphs = new HashMap<ExternalGraphic, Object[]>();
        KnuthElement iKElt = null;
        for (int i = aStartElementIndex; i <= aEndElementIndex; i++) {
            iKElt = (KnuthElement) aEffectiveList.get(i);
            Position iPos = iKElt.getPosition();
            // Positions may be nested. Unwrap them down to the leaf to reach the line's own break
            // position.
            while (iPos instanceof NonLeafPosition) {
                iPos = ((NonLeafPosition) iPos).getPosition();
            }
            // Only elements that end a line carry the line layout manager whose child graphics are
            // inspected.
            if ((iPos instanceof LineLayoutManager.LineBreakPosition) 
            		&& (iPos.getLM() instanceof LineLayoutManager)) {
                List iChildLMs = ((LineLayoutManager) iPos.getLM()).getChildLMs();
                for (Iterator iChildLMIter = iChildLMs.iterator(); iChildLMIter.hasNext(); ) {
                    LayoutManager iChildLM = (LayoutManager) iChildLMIter.next();
                    if (iChildLM instanceof ExternalGraphicLayoutManager) { // external graphic only
                    	ExternalGraphic iGraphic = (ExternalGraphic) iChildLM.getFObj();
					    // Put in the store of width maximization graphics
                    	if ((iGraphic.needWidthMaximization()) 
                    		 && (((LineLayoutManager.LineBreakPosition) iPos).getDifference() > 0)) {
                            // Width maximization needs a positive line difference to grow into.
                            iMaxWidthGraphs.put(iGraphic, new Object[]{iChildLM, iKElt, iPos});
                        }
						// Put in the store of height maximization graphics
                        if ((iGraphic.needHeightMaximization())
                             && (aFreeSpace > 0)) {
                            // Height maximization needs positive free space passed in for the
                            // whole line.
                            iMaxHeightGraphs.put(iGraphic, new Object[]{iChildLM, iKElt, iPos});
                        }						
                    }
                }
            }
        }
        
		// This merges both maps, so a graphic maximized in both width and height gets its line
		// area updated only once.
		HashMap<ExternalGraphic, ExternalGraphicLayoutManager> iMaxGraphs 
						  = new HashMap<ExternalGraphic, ExternalGraphicLayoutManager>();
		
		// Handle the max-width graphics
		if (iMaxWidthGraphs.size() > 0) {		
			// The difference of each line and the number of its width graphics, taken before any
			// update.
			HashMap<Position, int[]> iLines = new HashMap<Position, int[]>();
			for (Object[] iMaxWidthGraph : iMaxWidthGraphs.values()) {
				LineLayoutManager.LineBreakPosition iLine = (LineLayoutManager.LineBreakPosition) iMaxWidthGraph[2];
				if (!iLines.containsKey(iLine)) {
					iLines.put(iLine, new int[] {iLine.getDifference(), 0});
				}
				iLines.get(iLine)[1]++;
			}
			Iterator<ExternalGraphic> iter = iMaxWidthGraphs.keySet().iterator();						  
			while (iter.hasNext()) {
				ExternalGraphic iGraph = iter.next();
				// The graphics on one line split its difference evenly, as the height graphics
				// below split the free space, so the line grows by its difference once.
				int[] iLine = iLines.get(iMaxWidthGraphs.get(iGraph)[2]);
				int iFreeSpace = iLine[0] / iLine[1];
				((ExternalGraphicLayoutManager) iMaxWidthGraphs.get(iGraph)[0]).updateInlineAreaWidth(iFreeSpace);
				((LineLayoutManager.LineBreakPosition) iMaxWidthGraphs.get(iGraph)[2]).updateLineWidth(iFreeSpace);
				iMaxGraphs.put(iGraph, (ExternalGraphicLayoutManager)iMaxWidthGraphs.get(iGraph)[0]);
			}
		}		
		
		// Handle the max-height graphics
		if (iMaxHeightGraphs.size() > 0) {
 		    // Free space is split evenly using integer division, e.g. 1000 over 3 graphics gives
 		    // 333 each, and the 1 left over is not assigned.
 		    int iFreeSpace = aFreeSpace / iMaxHeightGraphs.size();
			Iterator<ExternalGraphic> iter = iMaxHeightGraphs.keySet().iterator();	
			while (iter.hasNext()) {
				ExternalGraphic iGraph = iter.next();
				((ExternalGraphicLayoutManager) iMaxHeightGraphs.get(iGraph)[0]).updateInlineAreaHeight(iFreeSpace);
				((LineLayoutManager.LineBreakPosition) iMaxHeightGraphs.get(iGraph)[2]).updateLineHeight(iFreeSpace);
				KnuthElement iGraphElt = (KnuthElement) iMaxHeightGraphs.get(iGraph)[1];
				// The Knuth element's width grows by the same share, keeping it consistent with
				// the enlarged graphic.
				iGraphElt.setW(iGraphElt.getW() + iFreeSpace);
				iMaxGraphs.put(iGraph, (ExternalGraphicLayoutManager)iMaxHeightGraphs.get(iGraph)[0]);
			}
		}				
   
		// Update the areas on the width or height modify
		if (iMaxGraphs.size() > 0) {
			Iterator<ExternalGraphic> iter = iMaxGraphs.keySet().iterator();
			while(iter.hasNext()) {
				ExternalGraphic iGraph = iter.next();
				// This runs after all width and height changes, so each area is rebuilt from its
				// final size.
				iMaxGraphs.get(iGraph).updateLineArea();					
			}
		}
    }
    
}
