package com.briviza.fpc;

import com.briviza.fpc.exception.FPCException;
import com.briviza.fpc.progress.PDFRendererListener;
import com.briviza.fpc.progress.ProgressActionListener;
import com.briviza.fpc.util.FPCOptionsConfigurator;
import com.briviza.fpc.util.FPCPDFInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.fop.events.EventListener;

/**
 * FPC options
 */
public abstract class FPCOptions {
    /**
     * The options parser
     */
    protected FPCOptionsConfigurator parser;

    /**
     * Temporary XML file used when preprocess file in case of revisions functionality
     */
    protected File tmpXmlpFile;

    /**
     * Directory for IDs recording files
     */
    private File idsRecording;

    /**
     * Temporary FO file, produced by Transformer as intermediate file before real
     * PDF rendering
     */
    private File tmpFoFile;

    /**
     * Temporary PDOM file used by FPCPDOMSource
     */
    private File tmpPDOMFile;

    /**
     * The PdfRenderer listener
     */
    private PDFRendererListener pdfRendererListener;

    /**
     * The transformation/rendering progression action listener
     */
    private ProgressActionListener progressActionListener;
    /**
     * FOP Event listeners
     */
    private List<EventListener> eventListeners;

    /**
     * Additional pdf information
     */
    private FPCPDFInfo pdfInfo = null;

    /**
     * Leaves all options unset; getters then return null except getPdfInfo.
     */
    public FPCOptions() {
    }

    /**
     * Instanciate FPCOptions from a String containing command line option
     *
     * @param aOptions String containing command line option
     * @throws FPCException
     */
    public FPCOptions(String aOptions) throws FPCException {
        this();
        // Splits the single string into arguments the same way a command line would be split.
        String[] iArgs = FPCOptionsConfigurator.parseArgs(aOptions);
        getParser().parseArgs(iArgs, this);
    }

    /**
     * Instanciate FPCOptions from a command line
     *
     * @param aCommandLineOptions command line option
     * @throws FPCException
     */
    public FPCOptions(String[] aCommandLineOptions) throws FPCException {
        this();
        getParser().parseArgs(aCommandLineOptions, this);
    }

    /**
     * Created lazily so subclasses may set their own parser beforehand.
     */
    protected FPCOptionsConfigurator getParser() {
        if (this.parser == null) {
            this.parser = new FPCOptionsConfigurator();
        }
        return this.parser;
    }

    /**
     * Setting the directory for the IDs records
     *
     * @param aIdsDirectory the directory for the IDs records
     */
    public void setIdsRecordingDirectory(File aIdsDirectory) {
        this.idsRecording = aIdsDirectory;
    }

    /**
     * @return the directory where IDs ar recorded
     */
    public File getIdsRecordingDirectory() {
        return this.idsRecording;
    }

    /**
     * @return the tmpFoFile
     */
    public File getTmpFoFile() {
        return this.tmpFoFile;
    }

    /**
     * For users bypassing parser
     */
    public void setTmpFoFile(File aTmpFoFile) {
        this.tmpFoFile = aTmpFoFile;
    }

    public File getTmpPDOMFile() {
        return this.tmpPDOMFile;
    }

    /**
     * For users bypassing parser
     */
    public void setTmpPDOMFile(File aTmpPDOMFile) {
        this.tmpPDOMFile = aTmpPDOMFile;
    }

    /**
     * Usage
     */
    public void usage() {
        getParser().usage();
    }

    /**
     * @return the PdfRendererListener
     */
    public PDFRendererListener getPdfRendererListener() {
        return pdfRendererListener;
    }

    /**
     * Setting the PdfRendererListener
     *
     * @param aPdfRendererListener the PdfRendererListener
     */
    public void setPdfRendererListener(PDFRendererListener aPdfRendererListener) {
        this.pdfRendererListener = aPdfRendererListener;
    }

    /**
     * @return the transformation/rendering progression action listener
     */
    public ProgressActionListener getProgressActionListener() {
        return progressActionListener;
    }

    /**
     * Setting the progress action listener
     *
     * @param aProgressActionListener the progress action listener
     */
    public void setProgressActionListener(ProgressActionListener aProgressActionListener) {
        this.progressActionListener = aProgressActionListener;
    }

    /**
     * @return the eventListeners list
     */
    public List<EventListener> getEventListeners() {
        return eventListeners;
    }

    /**
     * @return true if at least one event listeners is set
     */
    public boolean hasEventListeners() {
        // Null and empty lists both count as no listeners.
        return eventListeners != null && eventListeners.size() > 0;
    }

    /**
     * Add an event listener
     *
     * @param aEventListener the event listener
     */
    public void addEventListener(EventListener aEventListener) {
        // The list is created on first add, so getEventListeners returns null until then.
        if (eventListeners == null) {
            eventListeners = new ArrayList<EventListener>();
        }
        eventListeners.add(aEventListener);
    }

    /**
     * @return the pdf information
     */
    public FPCPDFInfo getPdfInfo() {
        // Never returns null; a default info object is created and kept on first access.
        if (this.pdfInfo == null) {
            this.pdfInfo = new FPCPDFInfo();
        }
        return pdfInfo;
    }

    /**
     * Sets FPCPDFInfo
     *
     * @param aPdfInfo the FPCPDfInfo
     */
    public void setPdfInfo(FPCPDFInfo aPdfInfo) {
        // Setting null makes the next get create a fresh default.
        this.pdfInfo = aPdfInfo;
    }

}
