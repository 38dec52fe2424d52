/*
 * Holds the element and attribute names used when content handlers are read from XML.
 * ContentHandlerXmlLoaderImpl implements this interface so that it can use the names unqualified,
 * and the interface also inherits the shared names from CommonXmlDef.
 */
package blackboard.platform.plugin.impl;

import blackboard.persist.impl.CommonXmlDef;

public interface ContentHandlerXmlDef extends CommonXmlDef
{

  public static final String STR_XML_ACTION_HTTP_CP_VIEW = "HTTPCPVIEW";

  public static final String STR_XML_ACTION_HTTP_CREATE = "HTTPCREATE";

  public static final String STR_XML_ACTION_HTTP_MODIFY = "HTTPMODIFY";

  public static final String STR_XML_ACTION_HTTP_REMOVE = "HTTPREMOVE";

  public static final String STR_XML_ACTION_HTTP_VIEW = "HTTPVIEW";

  public static final String STR_XML_AVAILABLE_IND = "AVAILABLEIND";
  
  public static final String STR_XML_APPLICATION = "APPLICATION"; 

  /**
   * This names the element for a single handler, while the plural name below names the list
   * element whose matching children are loaded.
   */
  public static final String STR_XML_CONTENTHANDLER = "CONTENTHANDLER";

  public static final String STR_XML_CONTENTHANDLERS = "CONTENTHANDLERS";

  public static final String STR_XML_HANDLE = "HANDLE";

  public static final String STR_XML_ICON_LIST = "ICONLIST";

  public static final String STR_XML_ICON_TOOLBAR = "ICONTOOLBAR";

  public static final String STR_XML_NAME = "NAME";

  public static final String STR_XML_PLUGINID = "PLUGINID";

  /**
   * These two attribute names are lower case, unlike the upper-case element names above.
   */
  public static final String STR_XML_ATTR_KEY = "key";

  public static final String STR_XML_ATTR_VALUE = "value";

}
