package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * How a gradebook column counts the activity of a user in an interactive tool: the kind of
 * activity, how many are needed, and whether all counts must be reached (logical and) or any.
 */
@Table("interactive_count_col_def")
public class ActivityCountColumnDef extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType( ActivityCountColumnDef.class );

  @Column("gradebook_main_pk1")
  @RefersTo(GradableItem.class)
  private Id _gradableItemId;

  @Column("activity_type")
  private String _activityType;

  @Column("trigger_count")
  private int _triggerCount;

  @Column("logical_and_ind")
  private boolean _logicalAnd;

  public Id getGradableItemId()
  {
    return _gradableItemId;
  }

  public void setGradableItemId( Id gradableItemId )
  {
    _gradableItemId = gradableItemId;
  }

  public String getActivityType()
  {
    return _activityType;
  }

  public void setActivityType( String activityType )
  {
    _activityType = activityType;
  }

  public int getTriggerCount()
  {
    return _triggerCount;
  }

  public void setTriggerCount( int triggerCount )
  {
    _triggerCount = triggerCount;
  }

  public boolean isLogicalAnd()
  {
    return _logicalAnd;
  }

  public void setLogicalAnd( boolean logicalAnd )
  {
    _logicalAnd = logicalAnd;
  }
}
