/*
 * Maps one row of course_users_uid through the mapping annotations: the course membership the row
 * refers to and its batch uid. It has only plain getters and setters, with no checks.
 */
package blackboard.data.course;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * Holds the batch uid of a course membership, keyed off the PK of {@link CourseMembership}.
 */
@Table(value="course_users_uid")
public class CourseMembershipUID extends AbstractIdentifiable
{

  /**
   * Identifies this mapped class to the persistence layer.
   */
  public static final DataType DATA_TYPE = new DataType(CourseMembershipUID.class);

  @Column(value = "course_users_pk1")
  @RefersTo(value = CourseMembership.class)
  private Id _courseMembershipId;

  /**
   * setBatchUID takes any value, null included, without checking it.
   */
  @Column(value = "batch_uid")
  private String _batchUID;

  public Id getCourseMembershipId()
  {
    return _courseMembershipId;
  }

  public void setCourseMembershipId(Id courseMembershipId)
  {
    this._courseMembershipId = courseMembershipId;
  }

  public String getBatchUID()
  {
    return _batchUID;
  }

  public void setBatchUID(String batchUID)
  {
    this._batchUID = batchUID;
  }
}
