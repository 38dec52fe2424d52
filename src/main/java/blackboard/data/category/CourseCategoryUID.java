/*
 * Maps one row of gateway_course_categories_uid, which pairs a course category membership with its
 * batch uid; the row also has its own id from AbstractIdentifiable.
 */
package blackboard.data.category;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * Holds the batch uid of a category membership, keyed off the PK of {@link CourseCategoryMembership}.
 */
@Table(value="gateway_course_categories_uid")
public class CourseCategoryUID extends AbstractIdentifiable
{

  public static final DataType DATA_TYPE = new DataType(CourseCategoryUID.class);

  /**
   * Foreign key to CourseCategoryMembership; it holds the membership's primary key, while this
   * object's own id identifies the uid row.
   */
  @Column(value = "gateway_course_categories_pk1")
  @RefersTo(value = CourseCategoryMembership.class)
  private Id _courseCatMembershipId;

  /**
   * Stored in batch_uid without the multiByte flag that the LTI classes give their string columns.
   */
  @Column(value = "batch_uid")
  private String _batchUID;

  public Id getCourseCatMembershipId()
  {
    return _courseCatMembershipId;
  }

  public void setCourseCatMembershipId(Id courseCatMembershipId)
  {
    this._courseCatMembershipId = courseCatMembershipId;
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
