package com.briviza.fpc.xsltransform;

import com.briviza.fpc.FPCConfiguration;
import com.briviza.fpc.exception.FPCException;
import com.briviza.pdom.PDOM;
import com.briviza.pdom.PDOMException;
import com.briviza.pdom.ReservedDocumentException;
import com.briviza.pdom.configuration.Configuration;
import com.briviza.pdom.configuration.ConfigurationException;

import java.io.File;
import java.io.FileNotFoundException;

import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogConfigurationException;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * This class enables to create and use a PDOM document as a DOMSource. 
 * <p> In fact, it uses two features of PDOM :
 * <ul>
 * <li> Use of a XML Source as a input to generate a PDOM file.
 * <li> Use a PDOM file as a DOM tree. 
 * </ul>
 * In a way, it emulates the behavior of a pipe on Unixes.
 */
public class FPCPDOMSource extends DOMSource {

	private static Log log = LogFactory.getLog(FPCPDOMSource.class);
	private PDOM pdom = null;

	/**
	 * Constructor of PDOMSource
	 * 
	 * @param aPDOMDocument a PDOM document
	 * @param aPDOM a PDOM
	 */
	public FPCPDOMSource(Node aPDOMDocument, PDOM aPDOM) {
		super(aPDOMDocument);
		pdom = aPDOM;
	}

	/**
	 * Getter of PDOM
	 * 
	 * @return a PDOM
	 */
	public PDOM getPDOM() {
		return pdom;
	}
	
	/**
	 * Creates a PDOM from the InputStream of an input XML source.
	 *  
	 * @param aXMLStream an input XML source
	 * @param aPDOMFile the resulting PDOM file
	 * @param aFPCConfiguration the FPC configuration
	 * 
	 * @return a DOMSource created from the newly created PDOM.
	 * 
	 * @throws FPCException
	 *             any errors occured in the application
	 */
	public static Source createPDOMSource(StreamSource aXMLStream, File aPDOMFile, FPCConfiguration aFPCConfiguration) throws FPCException {

		// Every checked failure below is wrapped in FPCException, so callers see a single
		// exception type; no path returns null.
		Source iXmlSource = null;
		try {
			Configuration iPdomConf = Configuration.getDefault();
			// Each configured revision type becomes a PDOM revision definition (key plus start and
			// end element), so the stored document carries the revision marks that RevUtil later
			// reads back as user data.
			for (int iRevIndex = 0; iRevIndex < aFPCConfiguration.getRevisionTypes().length; iRevIndex++) {
				XmlRevType iRevType = aFPCConfiguration.getRevisionTypes()[iRevIndex];
				iPdomConf.getPersistentStorageConfiguration().addRevisionDefinition(iRevType.getKey(), iRevType.getStartElement(),
						iRevType.getEndElement());
			}
			iPdomConf.getRuntimeConfiguration().setLogger(LogFactory.getLog(PDOM.class.getName()));
			PDOM iPdom = new PDOM(iPdomConf);
			// Any existing file at this path is removed first so that the PDOM is created fresh
			// from the XML source rather than against an older file.
			aPDOMFile.delete();
			iPdom.create(SAXSource.sourceToInputSource(aXMLStream), aPDOMFile);

			log.info("Intermediate PDOM file is: " + aPDOMFile.getAbsolutePath());

			// The returned source keeps the PDOM instance so callers can reach it through getPDOM
			// while the opened document is in use.
			Document iPDOMDoc = iPdom.open(aPDOMFile);
			iXmlSource = new FPCPDOMSource(iPDOMDoc, iPdom);

		} catch (LogConfigurationException iExc) {
			throw new FPCException(iExc);
		} catch (PDOMException iExc) {
			throw new FPCException(iExc);
		} catch (ConfigurationException iExc) {
			throw new FPCException(iExc);
		} catch (ReservedDocumentException iExc) {
			throw new FPCException(iExc);
		} catch (FileNotFoundException iExc) {
			throw new FPCException(iExc);
		} catch (SAXException iExc) {
			throw new FPCException(iExc);
		}

		return iXmlSource;
	}
}
