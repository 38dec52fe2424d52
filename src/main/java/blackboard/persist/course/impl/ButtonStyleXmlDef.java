package blackboard.persist.course.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * XML definition for the blackboard.data.course.ButtonStyle data type
 *
 */
public interface ButtonStyleXmlDef extends CommonXmlDef
{
  /** XML tag for the root ButtonStyle element */
  public static final String STR_XML_BUTTON = "BUTTON";
  /** XML tag for the Shape value */
  public static final String STR_XML_SHAPE = "SHAPE";
  /** XML tag for the Style value */
  public static final String STR_XML_STYLE = "STYLE";
}
