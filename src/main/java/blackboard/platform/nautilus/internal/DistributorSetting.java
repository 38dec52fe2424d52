/*
 * Maps one user's on/off choice for a distributor to a table row through the column annotations.
 * The distributor value is normalised in its setter, so values stored through it are lower case.
 */
package blackboard.platform.nautilus.internal;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * Whether one user has a notification distributor turned on; the distributor is stored by its
 * key in lower case.
 */
@Table("eud_distributor_setting")
public class DistributorSetting extends AbstractIdentifiable
{
  /**
   * Type marker for this record, used as other types' DATA_TYPE is used with Id.generateId.
   */
  public static final DataType DATA_TYPE = new DataType( DistributorSetting.class );

  @Column(value = "distributor", def = "distributor")
  private String _distributor;

  /**
   * The user column is marked as referring to User records.
   */
  @Column(value = "users_pk1", def = "userId")
  @RefersTo(value = User.class)
  private Id _userId;

  @Column(value = "enabled_ind", def = "enabled")
  private boolean _enabled;

  public String getDistributor()
  {
    return _distributor;
  }

  public void setDistributor( String distributor )
  {
    // For example, "Email" is stored as "email". Null stays null rather than causing a
    // NullPointerException.
    _distributor = ( null == distributor ) ? null : distributor.toLowerCase();
  }

  public Id getUserId()
  {
    return _userId;
  }

  public void setUserId( Id userId )
  {
    _userId = userId;
  }

  public boolean isEnabled()
  {
    return _enabled;
  }

  public void setEnabled( boolean enabled )
  {
    _enabled = enabled;
  }
}
