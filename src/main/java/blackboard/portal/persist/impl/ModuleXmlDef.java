package blackboard.portal.persist.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * Interface for storing the tag constants used in the Module XML file.
 * 
 */
public interface ModuleXmlDef extends CommonXmlDef
{

  /**
   * Tag names shared by the module XML loader and persister; renaming one breaks reading files
   * written with the old name.
   */
  String STR_XML_DESCRIPTION = "DESCRIPTION";
  
  String STR_XML_MODULE = "MODULE";

  String STR_XML_HASCHAT = "HASCHATROOM";

  String STR_XML_HASDBOARD = "HASDISCUSSIONBOARD";

  String STR_XML_HASXFER = "HASTRANSFERAREA";

  String STR_XML_ISHTML = "ISHTML";

  String STR_XML_ISNEWLINELITERAL = "ISNEWLINELITERAL";
  
  String STR_XML_TEXT = "TEXT";

  String STR_XML_TITLE = "TITLE";

  String STR_XML_TYPE = "TYPE";

}
