/*
 * Holds the XML element names for a single task progress record and for a list of them, their
 * task, user, status and priority fields, and a value attribute, in addition to the names in
 * CommonXmlDef.
 */
package blackboard.persist.task.impl;

import blackboard.persist.impl.CommonXmlDef;

public interface TaskProgressXmlDef extends CommonXmlDef
{
  public static final String STR_XML_ATTR_VALUE = "value";
  public static final String STR_XML_TASKPROGRESS = "TASKPROGRESS";
  public static final String STR_XML_TASKPROGRESSLIST = "TASKPROGRESSLIST";
  public static final String STR_XML_TASKID = "TASKID";
  public static final String STR_XML_USERID = "USERID";
  public static final String STR_XML_STATUS = "STATUS";
  public static final String STR_XML_PRIORITY = "PRIORITY";
}
