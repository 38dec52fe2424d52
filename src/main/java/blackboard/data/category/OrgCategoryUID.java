/*
 * Maps one row of community_course_categories_uid, which pairs an organization category membership
 * with its batch uid; the row also has its own id from AbstractIdentifiable.
 */
package blackboard.data.category;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * Holds the batch uid of a category membership, keyed off the PK of {@link OrganizationCategoryMembership}.
 */
@Table(value="community_course_categories_uid")
public class OrgCategoryUID extends AbstractIdentifiable
{

  public static final DataType DATA_TYPE = new DataType(OrgCategoryUID.class);

  /**
   * Foreign key to OrganizationCategoryMembership; it holds the membership's primary key, while
   * this object's own id identifies the uid row.
   */
  @Column(value = "community_course_categories_pk1")
  @RefersTo(value = OrganizationCategoryMembership.class)
  private Id _orgCategoryMembershipId;

  /**
   * Stored in batch_uid without the multiByte flag that the LTI classes give their string columns.
   */
  @Column(value = "batch_uid")
  private String _batchUID;

  public Id getOrgCategoryMembershipId()
  {
    return _orgCategoryMembershipId;
  }

  public void setOrgCategoryMembershipId(Id orgCategoryMembershipId)
  {
    this._orgCategoryMembershipId = orgCategoryMembershipId;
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
