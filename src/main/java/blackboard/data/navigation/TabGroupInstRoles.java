/*
 * Maps one row of tab_group_inst_roles, which pairs a tab group with an institution role. Its two
 * id fields are bound to columns by the mapping annotations, and each field names the record class
 * it points to.
 */
package blackboard.data.navigation;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.role.PortalRole;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

import java.io.Serializable;

/**
 * An institution role that a tab group is restricted to.
 */
@Table("tab_group_inst_roles")
public class TabGroupInstRoles
  extends AbstractIdentifiable implements Serializable
  {
  public static final DataType DATA_TYPE = new DataType(TabGroupInstRoles.class);

  public void setTabGroupId(Id tabGroupId)
    {
    this.tabGroupId = tabGroupId;
    }

  public Id getInstitutionRoleId()
    {
    return institutionRoleId;
    }

  public void setInstitutionRoleId(Id institutionRoleId)
    {
    this.institutionRoleId = institutionRoleId;
    }

  @Column("tab_group_pk1")
  @RefersTo(TabGroup.class)
  private Id tabGroupId;

  /**
   * Column institution_roles_pk1 points at a PortalRole, the class that holds institution roles.
   */
  @Column("institution_roles_pk1")
  @RefersTo(PortalRole.class)
  private Id institutionRoleId;
  }
