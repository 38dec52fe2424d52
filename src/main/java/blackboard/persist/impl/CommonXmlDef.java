/*
 * Shared XML names for the dates and flags elements and for the id attribute, made available to
 * the XML loader and persister by implementing this interface.
 */
package blackboard.persist.impl;

public interface CommonXmlDef
{
  /* XML string constants for dates and flag elements */
  public static final String  STR_XML_CREATED       = "CREATED";
  public static final String  STR_XML_UPDATED       = "UPDATED";
  public static final String  STR_XML_DATES         = "DATES";
  public static final String  STR_XML_ATTR_ID       = "id";
  public static final String  STR_XML_ISAVAILABLE   = "ISAVAILABLE";
  public static final String  STR_XML_FLAGS         = "FLAGS";
}
