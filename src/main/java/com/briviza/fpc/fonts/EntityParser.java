/*
 * Copies UTF-8 text from a stream to a print stream, writing characters of 255 and above as
 * hexadecimal character references.
 */
package com.briviza.fpc.fonts;

import com.sun.org.apache.xerces.internal.impl.io.UTF8Reader;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import org.apache.commons.logging.LogFactory;

public class EntityParser {


	public void convertUTF8toEntity (InputStream  aInput, PrintStream aOutput) throws IOException {
		UTF8Reader reader = new UTF8Reader(aInput);

		boolean iSignature = false;
		int iVal;
		// Reading stops at the first value that is not above zero, which includes end of stream
		// (-1).
		while ((iVal = reader.read()) > 0) {
			if (!iSignature) {
				// Only the first character is checked for the byte-order mark, and a missing mark
				// only logs a warning.
				if (iVal != 0xFEFF) {
					LogFactory.getLog(EntityParser.class).warn("File is not with UTF-8 encoding");
				}
				iSignature  = true;
			}
			if(iVal==0xFEFF) continue; // ignore UTF 8 BOM
			// Values below 255 are written as-is. 255 and above become a hex reference: 0x20AC
			// gives "&#x20ac;".
			if (iVal < 255) {
				aOutput.print((char)iVal);
			} else {
				aOutput.print("&#x"+Integer.toHexString(iVal)+";");
			}
		}
		reader.close();
	}
}
