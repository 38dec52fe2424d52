/*
 * Holds the element and attribute names for product instance XML; its implementing persister uses
 * the element constants and writes the same attribute strings as literals.
 */
package blackboard.platform.tracking.persist.impl;

import blackboard.persist.impl.CommonXmlDef;

public interface ProductInstanceXmlDef extends CommonXmlDef
{
  public static final String STR_XML_PRODUCT_INSTANCE = "PRODUCT_INSTANCE";
  public static final String STR_XML_BBUID = "BBUID";
  public static final String STR_XML_HOSTNAME = "HOSTNAME";
  public static final String STR_XML_INTEGRATIONS = "INTEGRATIONS";
  public static final String STR_XML_PRODUCT_INSTANCES = "PRODUCT_INSTANCES";
}
