/*
 * Links a platform user to an LMS integration as one row of user_lms_integration, holding the
 * user's username on the LMS side and the external source id and source. Both keys start as
 * Id.UNSET_ID and all three strings as null until set or loaded; each accessor reads or writes one
 * field directly.
 */
package blackboard.platform.integration;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("user_lms_integration")
public class UserLmsIntegration extends AbstractIdentifiable
{
  public String getSourcedidId()
  {
    return _sourcedidId;
  }

  public void setSourcedidId(String sourcedidId)
  {
    _sourcedidId = sourcedidId;
  }

  public String getSourcedidSource()
  {
    return _sourcedidSource;
  }

  public void setSourcedidSource(String sourcedidSource)
  {
    _sourcedidSource = sourcedidSource;
  }

  public String getLmsUsername()
  {
    return _lmsUsername;
  }

  public void setLmsUsername(String lmsUsername)
  {
    _lmsUsername = lmsUsername;
  }

  /**
   * The field is _integrationId, but the accessors and the mapping name both say lmsIntegrationId,
   * so search by either name when changing it.
   */
  public Id getLmsIntegrationId()
  {
    return _integrationId;
  }

  public void setLmsIntegrationId(Id integrationId)
  {
    _integrationId = integrationId;
  }

  public Id getUserId()
  {
    return _userId;
  }

  public void setUserId(Id userId)
  {
    _userId = userId;
  }

  public static final DataType DATA_TYPE = new DataType(UserLmsIntegration.class);

  @Column(value="lms_integrations_pk1", def="lmsIntegrationId")
  @RefersTo(LmsIntegration.class)
  private Id _integrationId = Id.UNSET_ID;

  @Column(value="users_pk1", def="userId")
  @RefersTo(User.class)
  private Id _userId = Id.UNSET_ID;

  @Column(value="lms_username", def="lmsUsername", multiByte=true)
  private String _lmsUsername = null;

  /**
   * Same column and mapping names as the matching pair in CourseLmsIntegration.
   */
  @Column(value="sourcedid_id", def="sourcedidId", multiByte=true)
  private String _sourcedidId = null;

  @Column(value="sourcedid_source", def="sourcedidSource", multiByte=true)
  private String _sourcedidSource = null;
}
