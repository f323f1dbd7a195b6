package com.briviza.fpc;

import com.briviza.fpc.fo.FPCLayoutManagerMapping;
import com.briviza.fpc.progress.PDFRendererListener;
import com.briviza.fpc.progress.ProgressActionListener;
import com.briviza.fpc.util.FPCPDFInfo;

import java.io.File;

import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.render.pdf.PDFRendererConfigurator;

/**
 * User agent of an FPC run. It carries the FPC configuration, the listeners, the PDF
 * information and the ids directory, and installs the FPC PDF renderer, configured from the
 * factory's xconf, as the renderer of the run, and the FPC layout managers in the factory.
 */
public class FPCUserAgent extends FOUserAgent {

    private FPCConfiguration fpcConfiguration;

    private PDFRendererListener pdfRendererListener;

    private ProgressActionListener progressActionListener;

    private File idsRecordingDirectory;

    /**
     * Creates a user agent with its own FPC PDF renderer.
     *
     * @param aFopFactory the FOP factory
     * @throws FOPException if the renderer settings of the xconf are invalid
     */
    public FPCUserAgent(final FopFactory aFopFactory) throws FOPException {
        super(aFopFactory);
        // An override already on the factory is kept. The factory is shared, so the mapping set
        // here stays for later user agents of the same factory.
        if (aFopFactory.getLayoutManagerMakerOverride() == null) {
            aFopFactory.setLayoutManagerMakerOverride(new FPCLayoutManagerMapping());
        }
        // The renderer is set up here, not chosen by FOP, so that every run of this agent gets
        // FPCPDFRenderer.
        FPCPDFRenderer iRenderer = new FPCPDFRenderer();
        // FPCPDFRenderer casts getUserAgent() to FPCUserAgent, so it must be this agent before
        // rendering starts.
        iRenderer.setUserAgent(this);
        // Applies the PDF renderer settings of the factory's xconf, fonts included. Invalid
        // settings throw FOPException.
        new PDFRendererConfigurator(this).configure(iRenderer);
        setRendererOverride(iRenderer);
    }

    /**
     * @return the FPC configuration
     */
    public FPCConfiguration getFPCConfiguration() {
        return this.fpcConfiguration;
    }

    /**
     * @param aConfiguration the FPC configuration
     */
    public void setFPCConfiguration(final FPCConfiguration aConfiguration) {
        this.fpcConfiguration = aConfiguration;
    }

    /**
     * @return the rendering progress listener, or null
     */
    public PDFRendererListener getFPCPdfRendererListener() {
        return this.pdfRendererListener;
    }

    /**
     * @param aListener the rendering progress listener, or null
     */
    public void setFPCPdfRendererListener(final PDFRendererListener aListener) {
        this.pdfRendererListener = aListener;
    }

    /**
     * @return the listener asked whether to cancel, or null
     */
    public ProgressActionListener getFPCProgressActionListener() {
        return this.progressActionListener;
    }

    /**
     * @param aListener the listener asked whether to cancel, or null
     */
    public void setFPCProgressActionListener(final ProgressActionListener aListener) {
        this.progressActionListener = aListener;
    }

    /**
     * Hands the PDF information to the document information of the PDF.
     *
     * @param aPdfInfo the PDF information
     */
    public void setFPCPDFInfo(final FPCPDFInfo aPdfInfo) {
        // aPdfInfo must not be null. Every field, the producer included, replaces the agent's
        // value, even when it is null.
        setProducer(aPdfInfo.getProducer());
        setCreator(aPdfInfo.getCreator());
        setTitle(aPdfInfo.getTitle());
        setAuthor(aPdfInfo.getAuthor());
        setKeywords(aPdfInfo.getKeywords());
        setCreationDate(aPdfInfo.getCreationDate());
    }

    /**
     * @return the directory the ids are recorded in, or null
     */
    public File getIdsRecordingDirectory() {
        return this.idsRecordingDirectory;
    }

    /**
     * @param aDirectory the directory the ids are recorded in, or null
     */
    public void setIdsRecordingDirectory(final File aDirectory) {
        this.idsRecordingDirectory = aDirectory;
    }
}
