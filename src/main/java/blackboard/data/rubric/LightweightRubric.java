package blackboard.data.rubric;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * Maps only the title column of the rubric table, so this class carries a rubric's id and title
 * and nothing else.
 */
@Table(value = "rubric")
public class LightweightRubric extends AbstractIdentifiable
{
  /** DataType value for this class. */
  public static final DataType DATA_TYPE = new DataType(LightweightRubric.class);

  @Column(value = "title", 
      def = "title",
      multiByte = true)
  private String _title;

  /**
   * @return the _title
   */
  public String getTitle()
  {
    return _title;
  }

  /**
   * @param title the _title to set
   */
  public void setTitle(String title)
  {
    this._title = title;
  }
  
}
