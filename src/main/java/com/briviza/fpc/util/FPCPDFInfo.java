package com.briviza.fpc.util;

import com.briviza.fpc.FPCEngine;

import java.util.Date;

/**
 * This object contains the PDF document information.
 */
public class FPCPDFInfo {

    /**
     * See {@link #getProducer()}
     */
    private String producer;

    /**
     * See {@link #getTitle()}
     */
    private String title    = null;

    /**
     * See {@link #getAuthor()}
     */
    private String author   = null;

    /**
     * See {@link #getKeywords()}
     */
    private String keywords = null;

    /**
     * See {@link #getCreationDate()}
     */
    private Date   creationDate = null;

    /**
     * See {@link #getCreator()}
     */
    private String creator;

    /**
     * Creates a new FPCPDFInfo object.
     */
    public FPCPDFInfo() {
        // The producer is set at construction to a fixed label plus the engine version;
        // setProducer can replace it.
        this.setProducer("Airbus FPC - Version " + FPCEngine.getVersion());
    }

    /**
     * Returns the producer file information.
     *
     * @return the producer file information.
     */
    public String getProducer() {
        return this.producer;
    }

    /**
     * Sets the producer file information.
     *
     * @param aProducer
     *            The producer file information.
     */
    public void setProducer(final String aProducer) {
        // No check is made; null is stored as given.
        this.producer = aProducer;
    }

    /**
     * Returns the creator file information.
     *
     * @return the creator file information.
     */
    public String getCreator() {
        // Null until set, unlike producer.
        return this.creator;
    }

    /**
     * Sets the creator file information.
     *
     * @param aCreator
     *            The creator file information.
     */
    public void setCreator(final String aCreator) {
        this.creator = aCreator;
    }

    /**
     * Returns the PDF title.
     *
     * @return the PDF title.
     */
    public String getTitle() {
        // Title, author, keywords and creation date are all null until set; null means the field
        // is left empty.
        return this.title;
    }

    /**
     * Sets the PDF title.
     *
     * @param aTitle
     *            The PDF title.
     */
    public void setTitle(final String aTitle) {
        this.title = aTitle;
    }

    /**
     * Returns the PDF author.
     *
     * @return the PDF author.
     */
    public String getAuthor() {
        return this.author;
    }

    /**
     * Sets the PDF author.
     *
     * @param aAuthor
     *            The PDF author.
     */
    public void setAuthor(final String aAuthor) {
        this.author = aAuthor;
    }

    /**
     * Returns the PDF keywords.
     *
     * @return the PDF keywords.
     */
    public String getKeywords() {
        return this.keywords;
    }

    /**
     * Sets the PDF keywords.
     *
     * @param aKeywords
     *            The PDF keywords.
     */
    public void setKeywords(final String aKeywords) {
        this.keywords = aKeywords;
    }

    /**
     * Returns the Date when PDF was created.
     *
     * @return the Date when PDF was created.
     */
    public Date getCreationDate() {
        // Returns the stored Date itself, so changes made by the caller show up here.
        return this.creationDate;
    }

    /**
     * Sets the Date when PDF was created.
     *
     * @param aDate
     *            The Date when PDF was created.
     */
    public void setCreationDate(final Date aDate) {
        // The given Date is stored as is, not copied, so later changes to it by the caller apply
        // here.
        this.creationDate = aDate;
    }
}
