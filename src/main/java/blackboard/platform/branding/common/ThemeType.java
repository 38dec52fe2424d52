package blackboard.platform.branding.common;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * A kind of theme; themes and color palettes keep their style sheets per theme type.
 */
@Table(value = "theme_type")
public class ThemeType extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(ThemeType.class);

  @Column(value = "type", def = "type")
  private String _type;

  public String getType()
  {
    return _type;
  }

  public void setType(String type)
  {
    _type = type;
  }
}
