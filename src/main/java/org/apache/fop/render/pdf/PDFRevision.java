package org.apache.fop.render.pdf;

import com.briviza.fpc.fo.flow.ChangeBarProperties;

import java.awt.Color;

/** 
 * Utility class to keep revision info
 * for table specific rendering (in a blocks stack).
 * Managed by {@link PDFRenderer} 
 */
public class PDFRevision {
    /**
     * Both positions are stored without the change bar offset; callers add getrevisionOffset()
     * themselves.
     */
    private float ystart,yend; // start, end in positions in the circular (block stacking)
    private String cbClass ;
    
    ChangeBarProperties barProp;
   
   /**
    * Sole constructor
    * @param aCBClass name of the change bar
    * @param aYstart start position (not offsetted by revisionOffset()) 
    * @param aYend   ending position (not offsetted by revisionOffset()) 
    * @param prop change bar value/properties
    */ 
    public PDFRevision(  
            String aCBClass,
            float aYstart, 
            float aYend,
            ChangeBarProperties prop  
            ) {
        // The properties object is kept by reference, not copied, so later changes to it show
        // through the getters.
        cbClass=aCBClass; ystart=aYstart;yend=aYend; barProp=prop;
        
    }
    
    /** start position, not offsetted */
    public float  getYstart(){
        return this.ystart;
    }

    /** ending position, not offsetted */
    public float  getYend(){
        return this.yend;
    }

    /** set ending position, without offset applied */
    public void  setYend(float newEnd){
        this.yend=newEnd;
    }

    /** set start position, without offset applied  */
    public void  setYstart(float newStart){
        this.ystart=newStart;
    }
                
    
    public float getrevisionOffset(){
        // The offset value is divided by 1000, so 5000 becomes 5.0, the same unit as the stored
        // positions.
        return barProp.getOffset().getValue()/1000f;
    }
   
    public Color getRevisionColor(){
        return barProp.getColor();
    }

    public float getRevisionWidth(){
        // Scaled like the offset: a width of 1500 gives 1.5.
        return  barProp.getWidth().getValue()/1000f;            
    }


    public int getRevisionStyle() {
        return barProp.getStyle();
    }

    public int getRevisionPlacement() {
        return barProp.getPlacement();
    }
    
    /**Access the whole properties */
    public ChangeBarProperties getCBprops(){
        return barProp;
    }
    
    public String getCBClass(){
        return cbClass;
    }
    
    
    public String toString(){
        // Gives the class and both raw positions, for example "(cb1/10.0;42.5)".
        return "("+cbClass+"/" +ystart+";"+yend+")";
    }
    
}
