/*
 * String constants naming the XML elements for an attempt file, its list, attempt id and file
 * type.
 */
package blackboard.persist.gradebook.impl.impl;

public interface AttemptFileXmlDef
{
  public static final String STR_XML_ATTEMPTFILE = "ATTEMPTFILE";
  public static final String STR_XML_ATTEMPTFILES = "ATTEMPTFILES";

  public static final String STR_XML_ATTEMPTID = "ATTEMPTID";
  public static final String STR_XML_FILETYPE = "FILETYPE";
}
