/*
 * Settings of one user map, with plain getters and setters; the annotations tie each field to its
 * column in the table.
 */
package blackboard.platform.user.mapping.service;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * A named map of users to mapping keys (table user_map). The map may name the MappingSupport
 * extension that generates its keys.
 */
@Table("user_map")
public class UserMap extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(UserMap.class);

  /**
   * value names the column, and def the attribute name by which the field is known elsewhere.
   */
  @Column(value = "name", def = "name", multiByte = true)
  private String _name;

  @Column(value = "automatic_update_ind", def = "automaticUpdate")
  private boolean _automaticUpdate;

  /**
   * Holds the name of the MappingSupport extension as a string, not as a reference to the
   * extension.
   */
  @Column(value = "mapping_support", def = "mappingSupport")
  private String _mappingSupport;

  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    _name = name;
  }

  public boolean getAutomaticUpdate()
  {
    return _automaticUpdate;
  }

  public void setAutomaticUpdate(boolean automaticUpdate)
  {
    _automaticUpdate = automaticUpdate;
  }

  public String getMappingSupport()
  {
    return _mappingSupport;
  }

  public void setMappingSupport(String mappingSupport)
  {
    _mappingSupport = mappingSupport;
  }
}
