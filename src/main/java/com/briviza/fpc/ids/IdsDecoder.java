package com.briviza.fpc.ids;

import java.io.File;
import java.io.PrintWriter;
import java.util.Iterator;

/**
 * Class for IDS (IDs recorder) decoding to stdout or to a file.
 */
public class IdsDecoder {

    /**
     * Decodes an IDS into a text file.
     * Text file will be built in the same directory than the IDS, same name with txt extension.
     * IDS directory and file will *not* be deleted.
     * @param aIdsDir ids directory
     * @return Text file where the ids will be put in
     * @throws Exception Exception
     */
    public File decodeToTxt(final File aIdsDir) throws Exception {
    	// The text file is a sibling of the IDS directory, e.g. /data/ids becomes /data/ids.txt.
    	File txt = new File(aIdsDir.getParent(), aIdsDir.getName() + ".txt");
    	PrintWriter iWriter = new PrintWriter(txt);
    	try {
    	    IdRecorder iRecorder = new IdRecorder();
    	    iRecorder.open(aIdsDir);
    	    try {
    	        Iterator<IdRecord> iIter = iRecorder.getAll();
    	        while (iIter.hasNext()) {
    	            iWriter.println(iIter.next());
    	        }
    	    } finally {
    	        // The recorder is closed before the writer, also when an exception is thrown.
    	        iRecorder.close();
    	    }
    	} finally {
    	    iWriter.close();
    	}
        return txt;
    }
    
    /**
     * Decodes an IDS into stdout.
     * IDS directory and file will *not* be deleted.
     * @param aIdsDir ids directory
     * @throws Exception Exception
     */
    public void decodeToStdOut(final File aIdsDir) throws Exception {
    	IdRecorder iRecorder = new IdRecorder();
    	iRecorder.open(aIdsDir);
    	try {
    	    // size() runs a full pass over the tree, and the listing below is a second pass.
    	    System.out.println("Records number = " + iRecorder.size());
    	    Iterator<IdRecord> iIter = iRecorder.getAll();
    	    while (iIter.hasNext()) {
    	        System.out.println("Record = " + iIter.next());
    	    }
    	} finally {
    	    iRecorder.close();
    	}
    }
    
    /**
     * Main method.<br/>
     * One argument: ids directory to decode into text file.
     * @param aArgs argument
     * @throws Exception Exception
     */
    public static void main(String[] aArgs) throws Exception {
    	// aArgs[0] is required; running with no argument throws ArrayIndexOutOfBoundsException.
    	new IdsDecoder().decodeToTxt(new File(aArgs[0]));
    }

}
