package com.briviza.fpc.ids;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import xxl.core.functions.Function;
import xxl.core.io.converters.Converter;
import xxl.core.util.Interval1D;

/**
 * Class for recording of an id value in the ids recorder (see IdRecorder).<br/>
 * One record contains an Id index and the related pages interval.
 */
public class IdRecord {
    
    /**
     * Maximal size of the Id record.
     */
    static final int ID_MAX_SIZE = IdKey.MAX_SIZE; 
    /**
     * The id part plus two ints of 4 bytes each (first and last page).
     */
    static final int MAX_SIZE = ID_MAX_SIZE + 2 * 4;
    
	/**
	 * The id attribute.
	 */
	private String id = null;
	
	/**
	 * Interval first page number.
	 */
	private int firstPageNumber = 0;
	
	/**
	 * Interval last page number.
	 */
	private int lastPageNumber = 0;
	
    /**
     * Constructor with values.
     * @param aID id
     * @param aFirstPN first page number
     * @param aLastPN last page number
     */
    public IdRecord(final String aID, final int aFirstPN, final int aLastPN) {
    	this.id = aID;
    	this.firstPageNumber = aFirstPN;
    	this.lastPageNumber = aLastPN;
    }
    
	/**
	 * Getter for the id attribute.
	 * @return Id
	 */
	public String getID() {
		return this.id;
	}
	
	/**
	 * Getter for the first page number attribute.
	 * @return First page number
	 */
	public int getFirstPageNumber() {
		return this.firstPageNumber;
	}
	
	/**
	 * Getter for the last page number attribute.
	 * @return Last page number
	 */
	public int getLastPageNumber() {
		return this.lastPageNumber;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "[" + this.id + ":" + this.firstPageNumber + "-" + this.lastPageNumber + "]";
	}

	/**
	 * IO converter for b-tree.
	 */
	static class InputOutputConverter extends Converter {

		private static final long serialVersionUID = 4423872848094334582L;
		
		/**
		 * The Constructor
		 */
		public InputOutputConverter() {
		}
		
		/**
		 * @see xxl.core.io.converters.Converter#write(java.io.DataOutput, java.lang.Object)
		 */
		public void write(DataOutput aDataOutput, Object aObject)  throws IOException {
			IdRecord iData = (IdRecord)aObject;
			// The field order here must match read(): the id, then the first page, then the last
			// page.
			aDataOutput.writeUTF(iData.id);
			aDataOutput.writeInt(iData.firstPageNumber);
			aDataOutput.writeInt(iData.lastPageNumber);
		}
		
		/**
		 * @see xxl.core.io.converters.Converter#read(java.io.DataInput, java.lang.Object)
		 */
		public Object read(DataInput aDataInput, Object aObject) throws IOException {
			// Java evaluates arguments left to right, so the first readInt becomes
			// firstPageNumber, as write() expects.
			return new IdRecord(aDataInput.readUTF(), aDataInput.readInt(), aDataInput.readInt());
		}
	}
	
	
	/**
	 * Function for extention of the whole xxl package, to make BTree (indexed) queries. 
	 */
	static class Descriptor extends Function {
		
		private static final long serialVersionUID = 3109428012684182511L;

		/**
		 * Constructor.
		 */
		public Descriptor() {
		}
		
	    /**
	     * {@inheritDoc}.
	     */
		public Object invoke(Object aObject) {
			// The b-tree indexes each record by an interval built from its id key alone. Records
			// are found and ordered by id only.
			return new Interval1D(
					    new IdKey(((IdRecord)aObject).id), 
					    IdKey.COMPARATOR);		 
		}
	}
	
}
