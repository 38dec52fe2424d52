/*
 * A persistent record, mapped to the data_intgr_handler table, of one data integration type: its
 * display name, the type handle it is found by, the pages that create and edit integrations, and
 * the plug-in that installed it. DataIntegrationHandlerManagerImpl selects these records by type
 * handle or by plug-in id. Each link row in data_intgr_handler_link points at one handler's id.
 */
package blackboard.platform.dataintegration.framework;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.plugin.PlugIn;

/**
 * A type of data integration that a plug-in offers (declared in its manifest): its handle and the
 * pages that create and edit integrations of that type.
 */
@Table("data_intgr_handler")
public class DataIntegrationHandler extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType( DataIntegrationHandler.class );

  @Column( value = "name", multiByte = true )
  private String _name;

  /**
   * The manager's loadByTypeHandle filters on this value; where several rows share a handle, it
   * returns the first one loaded.
   */
  @Column( value = "type_handle", multiByte = true )
  private String _typeHandle;

  @Column( value = "create_url", multiByte = true )
  private String _createURL;

  @Column( value = "edit_url", multiByte = true )
  private String _editURL;

  /**
   * deleteHandlersByPluginId selects handlers by this value and removes each one together with its
   * links.
   */
  @Column( value = "plugins_pk1" )
  @RefersTo( PlugIn.class )
  private Id _pluginsId;

  public String getName()
  {
    return _name;
  }

  public void setName( String name )
  {
    _name = name;
  }

  public String getTypeHandle()
  {
    return _typeHandle;
  }

  public void setTypeHandle( String typeHandle )
  {
    _typeHandle = typeHandle;
  }

  public String getCreateURL()
  {
    return _createURL;
  }

  public void setCreateURL( String createURL )
  {
    _createURL = createURL;
  }

  public String getEditURL()
  {
    return _editURL;
  }

  public void setEditURL( String editURL )
  {
    _editURL = editURL;
  }

  public Id getPluginsId()
  {
    return _pluginsId;
  }

  public void setPluginsId( Id pluginsId )
  {
    _pluginsId = pluginsId;
  }
}
