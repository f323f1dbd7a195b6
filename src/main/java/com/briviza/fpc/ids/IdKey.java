package com.briviza.fpc.ids;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Comparator;

import xxl.core.comparators.ComparableComparator;
import xxl.core.functions.Function;
import xxl.core.io.Convertable;
import xxl.core.io.converters.ConvertableConverter;
import xxl.core.io.converters.Converter;

/**
 * Id provider for {@link IdRecorder}.
 */
public class IdKey implements Comparable, Convertable {

	/**
	 * Key converter for the b-tree (key part).
	 */
	static final Converter CONVERTER = new ConvertableConverter(
	        new Function() {
				private static final long serialVersionUID = -1048326172751357289L;
	            public Object invoke() {
	                // Returns an empty key; read() fills in the id when the converter deserializes
	                // a key.
	                return new IdKey();
	            }
	        }
	);
	
	/**
	 * Descriptor comparator for the b-tree.
	 */
	static final Comparator COMPARATOR = new ComparableComparator();

	/**
	 * Maximal key size: the 2-byte length written by writeUTF and an id of up to 256 bytes.
	 */
	static final int MAX_SIZE = 2 + 256;
	
	private static final long serialVersionUID = -6798371071376317449L;
		 
	/**
	 * The Id attribute.
	 */
	private String id = null;
	
	/**
	 * Constructor with id attribute.
	 * @param aId Id attribute
	 */
	public IdKey(String aId) {
		this.id = aId;
	}

	/**
	 * Constructor.
	 */
	public IdKey() {
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object aObject) {
		IdKey key = (IdKey)aObject;  
        // Natural String order. A key whose id is null, such as a fresh instance not yet read,
        // throws NullPointerException here.
        return id.compareTo(key.id);		 
	}

	/* (non-Javadoc)
	 * @see xxl.core.io.Convertable#read(java.io.DataInput)
	 */
	public void read(DataInput aDataInput) throws IOException {
		// This must mirror write(): one modified-UTF-8 string that carries its own length prefix.
		this.id = aDataInput.readUTF();
	}

	/* (non-Javadoc)
	 * @see xxl.core.io.Convertable#write(java.io.DataOutput)
	 */
	public void write(DataOutput aDataOutput) throws IOException {
        // writeUTF adds a 2-byte length before the bytes, so the stored size is larger than the
        // character count.
        aDataOutput.writeUTF(this.id);
	}

}
