/*
 * Converts an object graph from the PDFI toolkit into FOP PDF objects so that a converted page can
 * be placed in a PDFDocument as a form XObject. createFormFromPDFIPage clones the page resources
 * and content stream through cloneForNewDocument, which walks lists, arrays, dictionaries, streams
 * and indirect objects recursively and turns leaf values into FOP names, numbers, booleans and
 * strings. A map kept by each adapter, clonedVersion, remembers each clone so that shared
 * references are converted once. Indirect objects are keyed by object and generation number, and
 * every cloned indirect object is registered with the target document.
 */
package org.apache.fop.render.pdf.jillus;

import com.briviza.jillus.toolkit.pdf.PDFIIndirectObject;
import com.briviza.jillus.toolkit.pdf.PDFIPage;
import com.briviza.jillus.toolkit.pdf.PDFITools;
import com.briviza.jillus.toolkit.pdf.base.PDFIArray;
import com.briviza.jillus.toolkit.pdf.base.PDFIBoolean;
import com.briviza.jillus.toolkit.pdf.base.PDFIDictionary;
import com.briviza.jillus.toolkit.pdf.base.PDFIName;
import com.briviza.jillus.toolkit.pdf.base.PDFINumber;
import com.briviza.jillus.toolkit.pdf.base.PDFIStream;
import com.briviza.jillus.toolkit.pdf.base.PDFIString;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.fop.pdf.PDFArray;
import org.apache.fop.pdf.PDFDictionary;
import org.apache.fop.pdf.PDFDocument;
import org.apache.fop.pdf.PDFFormXObject;
import org.apache.fop.pdf.PDFName;
import org.apache.fop.pdf.PDFNumber;
import org.apache.fop.pdf.PDFObject;
import org.apache.fop.pdf.PDFStream;

/** 
 *  PDF adaptator for CGM-by-Jillus images.
 * 
 */
public class CGMJillusAdapter {

    /** logging instance */
    protected static Log log = LogFactory.getLog(CGMJillusAdapter.class);

    /**
     * Target document: every cloned indirect object and the page resources are registered here.
     */
    private PDFDocument pdfDoc;
    
    public CGMJillusAdapter(PDFDocument pdfDoc) {
        this.pdfDoc = pdfDoc;
    }

    /**
     * table base<->copied
     * used to resolve multiple ref to the same object 
     * not needed, but there are so many objects, 
     * its in order to avoid performance penalties
     */
    private Map clonedVersion=new HashMap();
    
    
    /**
     * Clones with the object itself as the cache key; all nested values go through this form.
     */
    private Object cloneForNewDocument(Object base ) throws IOException{
        return cloneForNewDocument(base,base);
    }

    /**
     * Returns null for null input, or else the cached clone for keyBase if there is one. keyBase
     * differs from base only when an indirect object is unwrapped, so that the inner value is
     * cached under the indirect object's number key.
     */
    private Object cloneForNewDocument(Object base,Object keyBase) throws IOException {
        if ( base == null){
            return null;
        }
        
        Object retval=getCachedClone(keyBase);
        if (retval!=null){
            return retval;
        }
        if ( base instanceof List){
            PDFArray array=new PDFArray();
            List list=(List)base;
            for (int i=0;i<list.size();i++){
                array.add(cloneForNewDocument(list.get(i)  )    );
            }
            retval=array;
        }else if (base instanceof PDFIIndirectObject){
            PDFIIndirectObject object = (PDFIIndirectObject) base;
            // The content is cloned under the indirect object's key, so a second reference to the
            // same object number finds the registered PDFObject in the cache instead of
            // registering a duplicate.
            PDFObject obj=(PDFObject)cloneForNewDocument(object.getObject(),object);
            pdfDoc.registerObject( obj);
            if (log.isTraceEnabled()){
                log.trace("Object registered: " +obj +" "+obj. getObjectID() + // forces ref#
                        " for PDFIIndirectObject: " +object.getObjectNumber()+ " "+  object.getGenerationNumber()
              );
            }
            retval=obj;
        }else if ( base instanceof PDFIArray){
            PDFArray newArray=new PDFArray();
            PDFIArray array=(PDFIArray)base;
            for (int i=0;i<array.size();i++){
                newArray.add(cloneForNewDocument(array.get(i)));
            }
            retval= newArray;
        }else if ( base instanceof PDFIStream){
            PDFIStream originalStream=(PDFIStream)base;
            PDFStream stream=new PDFStream();
            // the stream is decoded and set without filters
            byte[]encodedData =   IOUtils.toByteArray ( PDFITools.getFilteredStream(originalStream) );
            stream.setData( encodedData);
            transferDict(originalStream, stream);
            retval= stream;
        } else if (base instanceof PDFIDictionary){
            PDFIDictionary origDic=(PDFIDictionary)base;
            List keys=origDic.keyList();
            PDFDictionary dic= new PDFDictionary();
            for (int i=0;i<keys.size();i++){
                PDFIName key = (PDFIName)keys.get(i);
                dic.put(key.getName(),(cloneForNewDocument(origDic.getObject(key))  ));
            }
            retval= dic;
        }else if ( base instanceof PDFIName){
            retval= new PDFName(((PDFIName)base).getName());
        } else if ( base instanceof PDFINumber){
            PDFNumber number=new PDFNumber();
            number.setNumber((((PDFINumber)base).getValue()));
            retval= number;
        }else if ( base instanceof PDFIBoolean){
            // Booleans and strings become plain Java values, not FOP PDF objects.
            retval= ((PDFIBoolean)base).getValue();
        }else if ( base instanceof PDFIString){
            retval= ( (PDFIString)base).getString();
        }else{
            // Any other PDFI type stops the clone with an exception rather than dropping the
            // value.
            throw new UnsupportedOperationException("NYI: " + base.getClass().getName());
        }
        // The clone is cached only after its children are cloned, so the entry holds the finished
        // clone.
        cacheClonedObject(keyBase,retval);
        return retval;
    }

    /**Check if object is already present in local copy of objects */  
    private Object getCachedClone(Object base) {
        return clonedVersion.get (getBaseKey(base)    );
    }

    /**Save object in local copy of objects */
    private void cacheClonedObject(Object base, Object cloned) {
        clonedVersion.put(getBaseKey(base), cloned);
        
    }
    
    /**
     * Indirect objects are keyed by a string such as "12 0" for object 12, generation 0, so
     * distinct wrapper instances for the same object share one cache entry; other values key on
     * themselves, by their own equals and hashCode.
     */
    private Object getBaseKey(Object base) {
        if (base instanceof PDFIIndirectObject) {
            PDFIIndirectObject obj = (PDFIIndirectObject) base;
            return obj.getObjectNumber() + " " + obj.getGenerationNumber();
        }
        return base;
    }   


    /**
     * Copies each key of the source dictionary into the target, cloning each value; both stream
     * cloning and form creation use it.
     */
    private void transferDict(PDFIDictionary orgDict,PDFDictionary targetDict) throws IOException {
        List keys=orgDict.keyList();
        for (int i=0;i<keys.size();i++){
            PDFIName key = (PDFIName)keys.get(i);
            targetDict.put(key.getName(),(cloneForNewDocument(orgDict.getObject(key))  ));
        }
    }

    /**
     * Creates a Form Object that represents a given page. Many FOP algorithm are generic and work regardless the nature of the document image   
     * @param page the page to convert
     * @param key the key of the form object
     * @return the created form object
     * @throws IOException if the page content cannot be read
     * @see org.apache.fop.pdf.PDFObject#makeReference()
     */
    public PDFFormXObject createFormFromPDFIPage(PDFIPage page,String key) throws IOException {
        // The resources are cloned first and registered, so that makeReference can give the form
        // an indirect reference to them.
        PDFDictionary pageResources = (PDFDictionary)cloneForNewDocument(page.getResources());
        pdfDoc.registerObject(pageResources);
        PDFIStream originalPageContents = page.getContents();
        PDFStream pageStream = (PDFStream)cloneForNewDocument(originalPageContents);
        PDFFormXObject form=pdfDoc.addFormXObject(null,pageStream, pageResources.makeReference(),key);
        // The entries of the original content stream dictionary are added to the form dictionary
        // as well.
        transferDict(originalPageContents, form);
                

        AffineTransform at = form.getMatrix();
        // scale = 1/pageSizeInPoints.Width...Height.
        Rectangle mediaBox = page.findMediaBox();
        // Scaling by the reciprocal of the media box size maps the page onto a unit square: with a
        // 612 by 792 box, the corner (612, 792) maps to (1, 1).
        at.scale(1f/mediaBox.getWidth(),1f/mediaBox.getHeight());
        form.setMatrix(at);
        
        // set bounding box as ORIGINALLY declared in the PDF file
        Rectangle pageRect = page.getMediaBox();
        // The bounding box keeps the declared media box origin and size, untransformed.
        form.setBBox(new Rectangle2D.Float(
                (float)pageRect.getX(),
                (float)pageRect.getY(),
                (float)pageRect.getWidth(), 
                (float)pageRect.getHeight()));
 
        return form;
    }

}
