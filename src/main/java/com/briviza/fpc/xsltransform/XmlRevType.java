/*
 * Describes one kind of revision: the raw names of its start and end marker elements, a key naming
 * its fpc flag, and an ordered list of change-bar formatting pairs with an optional class name.
 * The static block builds two ready-made kinds once. revst has a solid start-side bar, and cocst
 * has a hidden end-side bar, a grey background and an image.
 */
package com.briviza.fpc.xsltransform;

import java.util.ArrayList;
import java.util.Iterator;

public class XmlRevType
{
  public static final XmlRevType REV_TYPE;
  public static final XmlRevType COC_TYPE;
  
  private String startElement = null;
  private String endElement = null;
  private String key = null;
  private String cbClass = null;
  /**
   * Entries are kept in insertion order, and a name added twice appears twice.
   */
  private ArrayList<CBAttr> cbAttrs = new ArrayList<CBAttr>();
  
  static
  {
    // REV_TYPE is published before its attributes are added, which is harmless because the static
    // block finishes before any other code can use the class.
    XmlRevType iRev = new XmlRevType("REVST", "REVEND", "revst");
    REV_TYPE = iRev;

    iRev.addChangeBarAttribute("change-bar-style", "solid");
    iRev.addChangeBarAttribute("change-bar-color", "black");
    iRev.addChangeBarAttribute("change-bar-width", "medium");
    iRev.addChangeBarAttribute("change-bar-placement", "start");
    iRev.addChangeBarAttribute("change-bar-offset", "6pt");
    iRev.addChangeBarAttribute("background-color", "transparent");
    iRev.addChangeBarAttribute("background-image", "none");
      
    iRev = new XmlRevType("COCST", "COCEND", "cocst");
    iRev.addChangeBarAttribute("change-bar-style", "hidden");
    iRev.addChangeBarAttribute("change-bar-color", "black");
    iRev.addChangeBarAttribute("change-bar-width", "6pt");
    iRev.addChangeBarAttribute("change-bar-placement", "end");
    iRev.addChangeBarAttribute("change-bar-offset", "6pt");
    iRev.addChangeBarAttribute("background-color", "lightgrey");
    iRev.addChangeBarAttribute("background-image", "com/briviza/fpc/xsltransform/greenstar.png");
    
    COC_TYPE = iRev;
  }
  
  public XmlRevType(String aStartElement, 
                    String aEndElement,
                    String aKey)
  {
    startElement = aStartElement;
    endElement = aEndElement;
    key = aKey;
  }

  public String getEndElement()
  {
    return endElement;
  }

  public String getStartElement()
  {
    return startElement;
  }
  
  public String getKey()
  {
    return key;
  }
  
  public void addChangeBarAttribute(String aName, String aValue)
  {
    // A change-bar-class entry is kept apart from the list, and a later one overwrites an earlier
    // one.
    if (aName.equals("change-bar-class"))
    {
      cbClass = aValue;
    }
    else
    {
      CBAttr iAttr = new CBAttr();
      iAttr.name = aName;
      iAttr.value = aValue;
      cbAttrs.add(iAttr);
    }
  }

  public Iterator<CBAttr> getChangeBarAttributes()
  {
    return cbAttrs.iterator();
  }
  
  public String getChangeBarClass()
  {
    // With no class set the key is returned, so REV_TYPE and COC_TYPE give "revst" and "cocst".
    if (cbClass == null)
      return key;
    else
      return cbClass;
  }
  
  public static class CBAttr
  {
    public String name = null;
    public String value = null;
  }
}
