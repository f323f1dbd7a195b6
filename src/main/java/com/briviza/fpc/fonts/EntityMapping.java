/*
 * Maps Unicode code points to entities that stand for that character in FOP output, either as an
 * fo:character or an fo:external-graphic. Each entity keeps its attributes as name/value pairs,
 * which it turns into SAX attributes and into a new FO node under a given parent. Static helpers
 * convert character codes between hex ("x"-prefixed), decimal and single-character text.
 */
package com.briviza.fpc.fonts;

import java.util.Collection;
import java.util.HashMap;

import javax.xml.transform.stream.StreamSource;

import org.apache.fop.fo.FONode;
import org.apache.fop.fo.flow.ExternalGraphic;
import org.apache.fop.fonts.FontResolver;
import org.xml.sax.helpers.AttributesImpl;

public class EntityMapping {
	
	/**
	 * Fallback entity: its "unicode" value "#" is not numeric, so parseCharValue yields '#' and
	 * the attribute becomes character="#".
	 */
	public static final CharacterEntity UNKNOWN_CHAR;
	static {
		UNKNOWN_CHAR= new CharacterEntity();
		UNKNOWN_CHAR.setFoAttributes(new String[][] {
				{"unicode", "#"},
			});
	}

	private static final int HEX_BASE = 16;
	private static final int DEC_BASE = 10;

	public static abstract class Entity {
		public static final String CHARACTER = "character";
		public static final String EXTERNAL_GRAPHIC = "external-graphic";
		/**
		 * Each row is a {name, value} pair. It starts empty, so getFoAttributes gives an empty set
		 * until attributes are set.
		 */
		protected String[][] foAttributes;
		public Entity() {
			foAttributes = new String[0][2];
		}
		public void setFoAttributes (String[][] aFoAttributes) {
			// Stores the given array itself, so changes made later by subclasses or by resolveSrc
			// act on the caller's array.
			foAttributes = aFoAttributes;
		}
		public org.xml.sax.Attributes getFoAttributes () {
			AttributesImpl iAttrs = new AttributesImpl();
			for (int iAttrIndex = 0; iAttrIndex < foAttributes.length; iAttrIndex++) {
				iAttrs.addAttribute("", foAttributes[iAttrIndex][0], foAttributes[iAttrIndex][0], "CDATA", foAttributes[iAttrIndex][1]);
			}
			return iAttrs;

		}
		public abstract  FONode getFONode (FONode aParent);
		public abstract  String getFoElement ();
	}

	public static class GraphEntity extends Entity {
		@Override
		public String getFoElement() {
			return EXTERNAL_GRAPHIC;
		}

		@Override
		public FONode getFONode(FONode aParent) {
			return new ExternalGraphic(aParent);

		}
		/**
		 * Replaces every "src" value with the system ID of the resolved StreamSource, or with null
		 * if the resolver finds nothing. It returns the last src value, or null when there is no
		 * src attribute.
		 */
		public String resolveSrc (FontResolver aResolver) {
			String iSrc = null;
				for (int i = 0; i < foAttributes.length; i++) {
					if (foAttributes[i][0].equals("src")) {
						StreamSource source = (StreamSource) aResolver.resolve(foAttributes[i][1]);
						if (source == null) {
							foAttributes[i][1] = null;
						} else {
							foAttributes[i][1] = source.getSystemId();
						}
						iSrc = foAttributes[i][1];
					}
				}
			return iSrc;
		}
	}

	public static class CharacterEntity extends Entity {

		/**
		 * Replace unicode → character in attributes
		 * @param aFoAttributes
		 */
		@Override
		public void setFoAttributes(String[][] aFoAttributes) {
			super.setFoAttributes(aFoAttributes);
			for (int i = 0; i < foAttributes.length; i++) {
				if (foAttributes[i][0].equals("unicode")) {
					foAttributes[i][0] = CHARACTER;
					// The char cast keeps only the low 16 bits of the code. For example, "x0041"
					// gives 65, which becomes the string "A".
					foAttributes[i][1] = new String(new char[] {(char) parseCharValue(foAttributes[i][1])});
				}
			}


		}

		@Override
		public String getFoElement() {
			return CHARACTER;
		}
		@Override
		public FONode getFONode(FONode aParent) {
			return new org.apache.fop.fo.flow.Character(aParent);
		}
	}

	/**
	 * Keyed by the Unicode code point the entity stands for; a second put for the same code
	 * replaces the earlier entity.
	 */
	private HashMap <Integer, Entity> entities = new HashMap<Integer, Entity>();

	public EntityMapping() {
		//empty mapping
	}

	public void put (int aEntUnicode, Entity aEntity) {
		this.entities.put(new Integer(aEntUnicode), aEntity);
	}

	public void putAll (EntityMapping aEntityMapping) {
		// Entries of the other mapping override existing entries with the same code point.
		this.entities.putAll(aEntityMapping.entities);
	}

	public Entity get (int aEntUnicode) {
		return this.entities.get(new Integer(aEntUnicode));
	}
	
	public Collection<Integer> getUnicodes () {
		return this.entities.keySet();
	}

	public static Entity createEntity (String aType) {
		if (aType.equals(Entity.CHARACTER)) {
			return new EntityMapping.CharacterEntity();
		} else if (aType.equals(Entity.EXTERNAL_GRAPHIC)) {
			return new EntityMapping.GraphEntity();
		}
		// Any other element name gives null.
		return null;
	}

	/**
	 * "x41" parses as hex to 65 and "65" parses as decimal to 65. "A" fails both parses and falls
	 * back to its first character, which is 65. Null or empty input gives -1.
	 */
	public static int parseCharValue (String aCharCode) {
		int iCharValue = -1;
		try {
			if (aCharCode.startsWith("x")) {
				iCharValue = Integer.parseInt(aCharCode.substring(1), HEX_BASE);
			} else {
				iCharValue = Integer.parseInt(aCharCode, DEC_BASE);
			}
		} catch (java.lang.NumberFormatException iExc) {
			if (aCharCode != null && aCharCode.length() > 0) {
				iCharValue = aCharCode.charAt(0);
			} else {
				iCharValue = -1;
			}
		} catch (java.lang.NullPointerException iExc) {
			iCharValue = -1;
		}
		return iCharValue;
	}

	public static String toDecString (String aUnicode) {
		int iDec = parseCharValue(aUnicode);
		return toDecString(iDec);
	}

	public static String toDecString (int aUnicode) {
		return ""+aUnicode;
	}

	public static String toHexString (String aUnicode) {
		int iDec = parseCharValue(aUnicode);
		return toHexString(iDec);
	}

	public static String toHexString (int aUnicode) {
		String iHexString = ""+ Integer.toHexString(aUnicode);
		// Pads to at least four lowercase hex digits: 65 gives "x0041", and 0x1F600 gives
		// "x1f600".
		while (iHexString.length() < 4) {
			iHexString = "0" + iHexString;
		}
		return "x"+iHexString;
	}

	public static String toUnicodeString (String aUnicode) {
		int iDec = parseCharValue(aUnicode);
		return  toUnicodeString(iDec);
	}

	public static String toUnicodeString (int aUnicode) {
		return  new String(new char[] { (char) aUnicode});
	}
}
