/*
 * Strips revision marker elements out of a SAX event stream and turns the spans between them into
 * namespaced flags in the output. Each start or end marker is recognised by its raw name in
 * startsTable or endsTable. It toggles a revision type in revState and is itself dropped. While a
 * type is open, every element passed on gains an fpc:<key>="true" attribute, and every run of text
 * is wrapped in fpc:<key> elements that close again at the next element boundary. The first
 * element also gets an xmlns:fpc declaration, and setXMLPOutputStream can route the result to a
 * file that parse closes.
 */
package com.briviza.fpc.xsltransform;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xml.serializer.ToXMLStream;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

public class XmlRevPreProcessor extends XMLFilterImpl
{
  private static Log log = LogFactory.getLog(XmlRevPreProcessor.class.getName());
  /**
   * Keyed by the start element's raw name; when two types share a name, the first one registered
   * wins and the other is only logged.
   */
  private Hashtable<String, XmlRevType> startsTable = new Hashtable<String, XmlRevType>();
  private Hashtable<String, XmlRevType> endsTable = new Hashtable<String, XmlRevType>();
  private RevState revState = null;
  private boolean isFpcNamespaceProcessed = false;
  /**
   * Null when no text run is open; otherwise it holds the wrapper elements opened for the current
   * run, with the innermost on top.
   */
  private Stack<XmlRevType> charRevStack; 
  private FileOutputStream xmlpOutputStream = null;
  
  public XmlRevPreProcessor(XmlRevType[] aRevTypes) throws SAXException, ParserConfigurationException
  {
    // The wrapped reader comes from a default JAXP factory, which is not namespace-aware, so
    // elements are identified by their raw qualified names.
    super(SAXParserFactory.newInstance().newSAXParser().getXMLReader());

    // Init internal revision element stores.
    for (int i=0; i<aRevTypes.length; i++)
    {
      if (startsTable.containsKey(aRevTypes[i].getStartElement()))
      {
        log.warn("Start revision element is defined twice : " + aRevTypes[i].getStartElement());
      }
      else
      {
        startsTable.put(aRevTypes[i].getStartElement(), aRevTypes[i]);
      }
      if (endsTable.containsKey(aRevTypes[i].getEndElement()))
      {
        log.warn("End revision element is defined twice : " + aRevTypes[i].getEndElement());
      }
      else
      {
        endsTable.put(aRevTypes[i].getEndElement(), aRevTypes[i]);
      }
    }

    revState = new RevState(aRevTypes);
  }

  public void setXMLPOutputStream(File aXMLPFile) throws FileNotFoundException
  {
    // Serializes the filtered events to the file as indented ISO-8859-1 XML; the stream is opened
    // here and closed when parse ends.
    ToXMLStream iOutput = new ToXMLStream();
    iOutput.setEncoding("ISO-8859-1");
    xmlpOutputStream = new FileOutputStream(aXMLPFile);
    iOutput.setOutputStream(xmlpOutputStream);
    iOutput.setIndent(true);
    // This replaces any content handler set earlier, so it must be called before parse to take
    // effect.
    setContentHandler(iOutput);
  }

  public void parse(InputSource aInput) throws SAXException, IOException
  {
    try
    {
      super.parse(aInput);
    }
    finally
    {
      // Closing in finally releases the file even when parsing throws; without an output file the
      // field stays null and nothing is closed.
      if (xmlpOutputStream != null)
      {
        xmlpOutputStream.close();
      }
    }
  }
  
  public void startPrefixMapping(String aPrefix, String aUri) throws SAXException
  {
    log.trace("xmlprepro.startPrefixMapping " + aPrefix + ":" + aUri);
    super.startPrefixMapping(aPrefix, aUri);
  }
  
  public void endElement(String aNamespaceURI, 
          String aLocalName, 
          String aRawName) throws SAXException
  {
    // Open text wrappers must end before this element does, or the output would nest them across
    // the element boundary.
    closeRevCharacters();
    log.trace("xmlprepro.endElement " + aNamespaceURI + "/" + aLocalName + "/" + aRawName);
    // A marker's state change happens at its start tag, so its end tag is only dropped.
    if (isRevElement(aNamespaceURI, aLocalName, aRawName))
    {
      return;
    }
    else
    {
      super.endElement(aNamespaceURI, aLocalName, aRawName);
    }
  }

  public void startElement(String aNamespaceURI, 
    String aLocalName, 
    String aRawName, 
    Attributes aAttrs) throws SAXException
  {
    // A new element ends the current text run, so that run's wrappers close before the element is
    // opened.
    closeRevCharacters();
    log.trace("xmlprepro.startElement " + aNamespaceURI + "/" + aLocalName + "/" + aRawName);
    Attributes iAttrs = aAttrs;

    // Add fpc namespace to root element if necessary.
    // TODO : manage other prefix than 'fpc'.
    if (!isFpcNamespaceProcessed)
      iAttrs = updateNamespaces(iAttrs);

    // Markers only change the revision state and never reach the content handler.
    if (isRevElement(aNamespaceURI, aLocalName, aRawName))
    {
      updateRevState(aNamespaceURI, aLocalName, aRawName);
      return;
    }
    else
    {
      // Flags are added only to elements passed on; for example, with revst open, a para element
      // is forwarded as para with fpc:revst="true".
      iAttrs = updateRevState(iAttrs);

      super.startElement(aNamespaceURI, aLocalName, aRawName, iAttrs);
    }
  }

  public void characters(char[] aChars,
                  int aStart,
                  int aLength) throws SAXException
  {
    // Only the first characters call after an element boundary opens wrappers; later calls in the
    // same run find the stack already set, so a run split over several calls gets one set of
    // wrappers.
    openRevCharacters();
    super.characters(aChars, aStart, aLength);
  }

  private void openRevCharacters() throws SAXException
  {
    if (charRevStack == null)
    {
      charRevStack = new Stack<XmlRevType>();
      // Wrappers open in the order of revState's types; with revst listed before cocst and both
      // open, text becomes fpc:revst holding fpc:cocst holding the text.
      XmlRevType[] iRevTypes = revState.getRevTypes();
      for (int i=0; i<iRevTypes.length; i++)
      {
        XmlRevType iType = iRevTypes[i];
        if (revState.isRevised(iType))
        {
          // Calling super sends the wrapper straight to the content handler, bypassing this
          // filter's own startElement and its state logic.
          super.startElement("http://briviza.com/fpc", iType.getKey(), 
          "fpc:" + iType.getKey(), new AttributesImpl());
          charRevStack.push(iType);
        }
      }
    }
  }

  private void closeRevCharacters() throws SAXException
  {
    if (charRevStack != null)
    {
      // Popping closes the wrappers in reverse of their opening order, which keeps the nesting
      // well-formed.
      while (charRevStack.size() > 0)
      {
        XmlRevType iType = charRevStack.pop();
        super.endElement("http://briviza.com/fpc", iType.getKey(), 
              "fpc:" + iType.getKey());
      }
      // Resetting to null lets the next characters call open fresh wrappers that match the state
      // at that point.
      charRevStack = null;
    }
  }
      
  private boolean isRevElement(String aNamespaceURI, 
          String aLocalName, 
          String aRawName)
  {
    boolean iIsRevElt = false;
    // Only the raw name is compared; the namespace URI and local name are ignored.
    iIsRevElt = iIsRevElt || (startsTable.get(aRawName) != null);
    iIsRevElt = iIsRevElt || (endsTable.get(aRawName) != null);
    
    return iIsRevElt;
  }

  private boolean updateRevState(String aNamespaceURI, 
          String aLocalName, 
          String aRawName)
  {
    XmlRevType iType = null;
    
    // Update rev state if start calls.
    iType = startsTable.get(aRawName);
    // A start marker sets its type; opening a type that is already open is logged and leaves the
    // state unchanged.
    if (iType != null)
    {
      boolean iIsProcessing = revState.isRevised(iType);
      if (iIsProcessing)
      {
        log.warn("element has already been opened : " + iType.getStartElement());
      }
      else
      {
        revState.updateRevState(iType, true);
      }

      // Explicitly return from method (even if expression is too short).
      return true;
    }

    // Update rev state if end calls.
    iType = endsTable.get(aRawName);
    // An end marker clears its type; closing a type that is not open is logged and ignored. The
    // method gives true for any marker and false for other names.
    if (iType != null)
    {
      boolean iIsProcessing = revState.isRevised(iType);
      if (!iIsProcessing)
      {
        log.warn("element has already been closed : " + iType.getEndElement());
      }
      else
      {
        revState.updateRevState(iType, false);
      }

      // Explicitly return from method (even if expression is too short).
      return true;
    }

    return false;
  }

  private Attributes updateRevState(Attributes aAttrs)
  {
    Attributes iAttrs = aAttrs;
    
    XmlRevType[] iRevTypes = revState.getRevTypes();
    for (int i=0; i<iRevTypes.length; i++)
    {
      XmlRevType iType = iRevTypes[i];
      if (revState.isRevised(iType))
      {
        // The incoming attributes are copied once, at the first open type, so with no type open
        // the caller gets back the same object untouched.
        if (iAttrs == aAttrs)
        {
          iAttrs = new AttributesImpl(aAttrs);
        }
        
        ((AttributesImpl) iAttrs).addAttribute(
          "http://briviza.com/fpc", iType.getKey(), 
          "fpc:" + iType.getKey(), "CDATA", "true");
      }
    }
    
    return iAttrs;
  }
  
  private Attributes updateNamespaces(Attributes aAttrs)
  {
    Attributes iAttrs = aAttrs;
    // TODO : manage other prefix than 'fpc'.
    if (aAttrs.getIndex("xmlns:fpc") < 0)
    {
      // A copy is made rather than changing the parser's Attributes; an element that already
      // declares xmlns:fpc keeps it as is.
      iAttrs = new AttributesImpl(aAttrs);
      // Add namespace prefix declaration - works for root element only.
      ((AttributesImpl) iAttrs).addAttribute("xmlns", "fpc", "xmlns:fpc", "CDATA", "http://briviza.com/fpc");
    }
    
    // The flag is set whether or not a declaration was added, so only the document's first element
    // is examined.
    isFpcNamespaceProcessed = true;
    
    return iAttrs;
  }
}
