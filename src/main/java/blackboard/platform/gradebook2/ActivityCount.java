/*
 * Maps one row of interactive_count to an object. The row links an attempt or group attempt to the
 * activity count column definition it was counted under. The annotations name the table, the
 * columns and the types each id refers to, and plain getters and setters carry the three ids
 * unchanged.
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * The activity counted for one attempt (or group attempt) under one activity count column
 * definition.
 */
@Table("interactive_count")
public class ActivityCount extends AbstractIdentifiable
{
  /**
   * Identifies this row type to the persistence layer.
   */
  public static final DataType DATA_TYPE = new DataType( ActivityCount.class );

  @Column("col_def_pk1")
  @RefersTo(ActivityCountColumnDef.class)
  private Id _colDefId;

  @Column("attempt_pk1")
  @RefersTo(AttemptDetail.class)
  private Id _attemptId;

  /**
   * Nothing here requires that only one of the attempt ids is set.
   */
  @Column("group_attempt_pk1")
  @RefersTo(GroupAttempt.class)
  private Id _groupAttemptId;

  public Id getColDefId()
  {
    return _colDefId;
  }

  public void setColDefId( Id colDefId )
  {
    _colDefId = colDefId;
  }

  public Id getAttemptId()
  {
    return _attemptId;
  }

  public void setAttemptId( Id attemptId )
  {
    _attemptId = attemptId;
  }

  public Id getGroupAttemptId()
  {
    return _groupAttemptId;
  }

  public void setGroupAttemptId( Id groupAttemptId )
  {
    _groupAttemptId = groupAttemptId;
  }
}
