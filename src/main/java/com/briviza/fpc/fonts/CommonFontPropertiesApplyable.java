/*
 * Lets an object expose the CommonFont properties it carries.
 */
package com.briviza.fpc.fonts;

import org.apache.fop.fo.properties.CommonFont;

public interface CommonFontPropertiesApplyable {
	public CommonFont getCommonFont();
}
