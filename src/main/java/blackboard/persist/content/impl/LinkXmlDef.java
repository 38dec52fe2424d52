/*
 * Names the LINK, REFERREDTO, REFERRER and TITLE elements and the type attribute of link XML, on
 * top of the common XML names.
 */
package blackboard.persist.content.impl;

import blackboard.persist.impl.CommonXmlDef;

public abstract interface LinkXmlDef extends CommonXmlDef
{
  public static final String STR_XML_LINK = "LINK";
  public static final String STR_XML_REFERREDTO = "REFERREDTO";
  public static final String STR_XML_REFERRER = "REFERRER";
  public static final String STR_XML_TITLE = "TITLE";
  public static final String STR_XML_ATTR_TYPE = "type";
}
