package com.briviza.fpc.ids;

import com.briviza.fpc.FPCUserAgent;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Iterator;

import org.apache.commons.io.filefilter.PrefixFileFilter;
import org.apache.fop.apps.FOUserAgent;

import xxl.applications.indexStructures.BTreeExample;
import xxl.core.cursors.Cursors;
import xxl.core.indexStructures.BTree;
import xxl.core.io.LRUBuffer;
import xxl.core.util.Interval1D;

/**
 * The Ids recorder.<br/>
 * The Ids recorder does allow to store Id values together with their end page area value.<br/>
 */
public final class IdRecorder {

	/**
	 * B-Tree file name general part.
	 */
	private static final String PREFIX_FILE_NAME = "btree";
	
	/**
	 * B-Tree block size (in bytes).
	 */
	private static final int BLOCK_SIZE = 65536;
	
	/**
	 * B-Tree buffer size (in pages).
	 */
	private static final int BUFFER_SIZE = 10;
	
	/**
	 * FOP {@link FOUserAgent}.
	 */
	private FOUserAgent userAgent = null;
	
	/**
	 * The b-tree instance.
	 */
	private BTree btree = null;
	
	/**
	 * IDS directory.
	 */
	private File treeDir = null;
	
	/**
	 * Constructor.<br/>
	 * The default values are used for the IDS tree configuration.
	 */
	public IdRecorder() {
	}
	
	/**
	 * Constructor.<br/>
	 * @param aUserAgent {@link FOUserAgent} to get configuration parameters from (may be null).
	 */
	public IdRecorder(final FOUserAgent aUserAgent) {
		this.userAgent = aUserAgent;
	}
	
	/**
	 * Returns the IDS b-tree name.
	 * @return Tree name
	 */
	private String getTreeName() {
		return this.treeDir.getAbsolutePath() + File.separator + PREFIX_FILE_NAME;
	}
	
	/**
	 * Adds an {@link IdRecord} (Id, PageStart, PageEnd) in the IDS.
	 * @param aIdRecord Id record
	 */
	public synchronized void addIdRecord(final IdRecord aIdRecord) {
		// There is no duplicate check. Inserting the same id twice stores two records, and
		// getIdRecord then throws for that id.
		btree.insert(aIdRecord);
	}
	
	/**
	 * Clears the IDS.
	 */
	public synchronized void clear() {
		// size() walks the whole tree, so an empty tree is never cleared.
		if (size() > 0) {
			btree.clear();
		}
	}
	
	/**
	 * Closes IDS.
	 * @throws Exception Could not close the IDS.
	 */
	public synchronized void close() throws Exception {
		// open() or create() must run first. Otherwise btree and treeDir are null.
		BTreeExample.closeBTree(btree, this.getTreeName(), IdKey.CONVERTER, IdKey.COMPARATOR);
	}
	
	/**
	 * Deletes the B-Tree files (not the directory itself).
	 */
	private void deleteFiles() {
		FilenameFilter iPrefixFilter = new PrefixFileFilter(PREFIX_FILE_NAME);
		// listFiles returns null when treeDir is not a readable directory, and the loop below then
		// throws.
		File[] iFiles = this.treeDir.listFiles(iPrefixFilter);
		for (int iFileIndex = 0; iFileIndex < iFiles.length; iFileIndex++) {
			iFiles[iFileIndex].delete();
		}
	}
	
	/**
	 * Returns all records of the IDS.
	 * @return Iterator on {@link IdRecord}s
	 */
	@SuppressWarnings("unchecked")
	public synchronized Iterator<IdRecord> getAll() {
		// Returns a query over every stored record. size() counts the same query.
		return btree.query(0);
	}
	
	/** 
	 * Search for a value in the Id/Page table.
	 * @param aId Id to search for
	 * @return Id record containing the searched Id, null if the Id has not been found
	 */
	public synchronized IdRecord getIdRecord(final String aId) {
		// The same key at both ends of the interval gives an exact-match lookup on the id.
		@SuppressWarnings("unchecked")
		Iterator<IdRecord> iIter = btree.query(new Interval1D(
				                               new IdKey(aId), 
                                               new IdKey(aId),
                                               IdKey.COMPARATOR));
		IdRecord iResult = null;
		if (iIter.hasNext()) {
		    iResult = iIter.next();
		    if (iIter.hasNext()) {
		    	// Duplicates are only detected here, on lookup, because inserts never reject them.
		    	throw new IllegalStateException("More than one IdRecord has been found for '" + aId + "'");
		    }
		}
		return iResult;
	}
	
	/**
	 * Opens an id recorder from a directory.
	 * @param aIdsDir IDS directory
	 * @throws Exception Catch all
	 */
	public synchronized void open(final File aIdsDir) throws Exception {
		this.treeDir = aIdsDir;
		this.btree = BTreeExample.openBTree(
				this.getTreeName(),
				new LRUBuffer(BUFFER_SIZE),
                new IdRecord.Descriptor(),
                new IdRecord.InputOutputConverter(),
                IdKey.CONVERTER,
                IdKey.COMPARATOR);
	}
	
	/**
	 * Creates an id recorder file directory.
	 * @param aIdsDir IDS directory
	 * @throws Exception Catch all
	 */
	public synchronized void create(final File aIdsDir) throws Exception { 
		// mkdirs' result is ignored. An already existing directory is reused, and its old tree
		// files are deleted below.
		this.treeDir = new File(aIdsDir.getAbsolutePath());
		this.treeDir.mkdirs();
		
		// deletes existing files if ever
		this.deleteFiles();
		
		// creates the btree
		int iNewSize = 0;
		if (this.userAgent != null) { // gets configuration parameter for BTree block size
		    iNewSize = ((FPCUserAgent) this.userAgent).getFPCConfiguration().getIDRecorderSize();
		}
		// A configured value of 0, or no user agent, falls back to the 64 KiB default block size.
		if (iNewSize == 0) {
			iNewSize = BLOCK_SIZE; 
		}
		this.btree = BTreeExample.createBTree(
                this.getTreeName(),
                iNewSize,
                new LRUBuffer(BUFFER_SIZE),
                new IdRecord.Descriptor(),
                IdRecord.MAX_SIZE,
                new IdRecord.InputOutputConverter(),
                IdKey.MAX_SIZE,
                IdKey.CONVERTER,
                IdKey.COMPARATOR);
	}
	
	/**
	 * Removes an Id from the IDS.
	 * @param aId Id
	 */
	public synchronized void removeIdRecord(final String aId) {
		// The record is looked up first because the tree removes by whole record, not by id. An
		// unknown id is a no-op.
		IdRecord iIdRecord = this.getIdRecord(aId);
		if (iIdRecord != null) {
		    btree.remove(iIdRecord);
		}
	}
	
	/**
	 * Returns the number of Ids in the IDS.<br/>
	 * It is not the size in bytes.
	 * @return Number of Ids
	 */
	public synchronized int size() {
		return Cursors.count(btree.query(0));
	}
}
