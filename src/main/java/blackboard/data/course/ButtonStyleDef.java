/*
 * Names the attribute keys ButtonStyle stores its values under; each string equals the literal
 * ButtonStyle passes directly.
 */
package blackboard.data.course;

import blackboard.data.BbObjectDef;

public abstract interface ButtonStyleDef extends BbObjectDef
{
  public static final String TYPE = "Type";
  public static final String SHAPE = "Shape";
  public static final String TEXT_COLOR = "TextColor";
  public static final String NAME = "Name";
  public static final String DESCRIPTION = "Description";
}
