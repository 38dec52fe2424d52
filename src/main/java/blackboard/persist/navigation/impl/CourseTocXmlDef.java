package blackboard.persist.navigation.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * Repository for the xml tags and attributes for the items
 * contained within a course toc.
 */
public interface CourseTocXmlDef
  extends CommonXmlDef
{
  // General Item Parts
  public static final String STR_XML_COURSETOC = "COURSETOC";
  public static final String STR_XML_ISENABLED = "ISENABLED";

  // General Item Links
  public static final String STR_XML_LABEL = "LABEL";
  public static final String STR_XML_TARGETTYPE = "TARGETTYPE";
  public static final String STR_XML_LAUNCHINNEWWINDOW = "LAUNCHINNEWWINDOW";
  /**
   * The tag text is spelled "ISENTYRPOINT"; existing XML uses this spelling, so changing it breaks
   * reading and writing of saved files.
   */
  public static final String STR_XML_ISENTRYPOINT = "ISENTYRPOINT";
  public static final String STR_XML_ALLOWOBSERVERS = "ALLOWOBSERVERS";
  
  public static final String STR_XML_URL = "URL";

  public static final String STR_XML_INTERNALHANDLE = "INTERNALHANDLE";
  public static final String STR_XML_ALLOWGUESTS = "ALLOWGUESTS";
}
