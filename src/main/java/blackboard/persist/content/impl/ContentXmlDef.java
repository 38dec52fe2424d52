/*
 * Declares fixed string names, mostly upper-case tag names plus the lower-case key and value, as
 * interface constants, which Java makes implicitly public, static and final. A class that
 * implements this interface reaches them by simple name, together with whatever CommonXmlDef
 * declares; the values are plain literals, with no state or lookup behind them.
 */
package blackboard.persist.content.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * Content Specific Xml Definition values.
 */
public interface ContentXmlDef extends CommonXmlDef
{

  /**
   * Many of these names, such as STR_XML_CONTENT, STR_XML_REGISTRY and STR_XML_FILES, are declared
   * again in ContentXmlDef_Bb5x, so a class implementing both interfaces must qualify them,
   * because Java rejects an ambiguous simple name even when the two values are equal.
   */
  String STR_XML_VERSION = "VERSION";

  String STR_XML_CONTENT = "CONTENT";

  String STR_XML_REGISTRY = "REGISTRY";

  String STR_XML_REGISTRYENTRY = "REGISTRYENTRY";

  String STR_XML_FILES = "FILES";

  String STR_XML_FILE = "FILE";

  // child
  String STR_XML_ATTR_KEY = "key";

  // child
  String STR_XML_ATTR_VALUE = "value";

  String STR_XML_NAME = "NAME";

  String STR_XML_TITLE = "TITLE";

  String STR_XML_BODY = "BODY";

  String STR_XML_TEXT = "TEXT";

  String STR_XML_TYPE = "TYPE";

  String STR_XML_URL = "URL";

  String STR_XML_TITLECOLOR = "TITLECOLOR";

  String STR_XML_PARENTID = "PARENTID";

  String STR_XML_LINKNAME = "LINKNAME";

  String STR_XML_CONTENTHANDLER = "CONTENTHANDLER";

  String STR_XML_OFFLINENAME = "OFFLINENAME";

  String STR_XML_OFFLINEPATH = "OFFLINEPATH";

  String STR_XML_SIZE = "SIZE";

  String STR_XML_ISLESSON = "ISLESSON";

  String STR_XML_ISSEQUENTIAL = "ISSEQUENTIAL";

  String STR_XML_ISFROMCARTRIDGE = "ISFROMCARTRIDGE";

  String STR_XML_ISTRACKED = "ISTRACKED";

  String STR_XML_ISGROUPCONTENT = "ISGROUPCONTENT";

  String STR_XML_ISDESCRIBED = "ISDESCRIBED";

  String STR_XML_ISFOLDER = "ISFOLDER";

  String STR_XML_ISREVIEWABLE = "ISREVIEWABLE";

  String STR_XML_STORAGETYPE = "STORAGETYPE";

  String STR_XML_VIEWMODE = "VIEWMODE";

  String STR_XML_ALLOWGUESTS = "ALLOWGUESTS";

  String STR_XML_ALLOWOBSERVERS = "ALLOWOBSERVERS";

  String STR_XML_LAUNCHINNEWWINDOW = "LAUNCHINNEWWINDOW";

  String STR_XML_RENDERTYPE = "RENDERTYPE";

  String STR_XML_START = "START";

  String STR_XML_END = "END";

  String STR_XML_FILEACTION = "FILEACTION";
}
