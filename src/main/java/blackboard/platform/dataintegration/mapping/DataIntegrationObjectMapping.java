/*
 * Stores one pairing of a SIS object type with a learn object type inside a data integration. Each
 * pairing also holds insert and delete policies and optional course copy settings kept as JSON
 * text. A new instance starts with SmartUpdate insert and Purge delete. getCloneConfig turns the
 * JSON into a CourseCloneConfigImpl and stamps it with this mapping's integration id.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.api.PublicAPI;
import blackboard.platform.dataintegration.DataIntegration;
import blackboard.platform.dataintegration.mapping.impl.CourseCloneConfigImpl;
import blackboard.util.StringUtil;

import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;
import net.sf.json.JsonConfig;

/**
 * Manages a mapping between an normalized SIS Object, and a learn object type.
 * This allows a many-to-many relationship.
 */
@Table("data_intgr_obj")
@PublicAPI
public class DataIntegrationObjectMapping extends AbstractIdentifiable
{
  /**
   * Data type key for this persisted class.
   */
  public static final DataType DATA_TYPE = new DataType(DataIntegrationObjectMapping.class);

  /**
   * Foreign key to the owning data integration; getCloneConfig also copies it into the clone
   * config.
   */
  @Column("data_intgr_pk1")
  @RefersTo(DataIntegration.class)
  private Id _dataIntegrationId;

  @Column(value = "sis_object_type", multiByte=true)
  private String _sisObjectType;

  @Column(value = "learn_object_type", multiByte=true)
  private String _learnObjectType;

  /**
   * Default used when nothing else is set: SmartUpdate.
   */
  @Column("insert_support")
  private InsertSupport _insertSupport = InsertSupport.SmartUpdate;
  
  /**
   * Default used when nothing else is set: Purge.
   */
  @Column("delete_support")
  private DeleteSupport _deleteSupport = DeleteSupport.Purge;
  
  /**
   * JSON text read by getCloneConfig; null or empty means the default clone config.
   */
  @Column("crs_copy_settings")
  private String _copySettings;

  /**
   * The stored letters line up by position with the constants: None is N, InsertOnly is I,
   * UpdateOnly is U, SmartUpdate is S. Reordering either list changes what stored values mean.
   */
  @EnumValueMapping(values = { "N", "I", "U", "S" })
  public enum InsertSupport
  {
    None, InsertOnly, UpdateOnly, SmartUpdate
  }

  /**
   * Same positional pairing: None is N, DisableOnly is D, Purge is P.
   */
  @EnumValueMapping(values = { "N", "D", "P" })
  public enum DeleteSupport
  {
    None, DisableOnly, Purge
  }

  public Id getDataIntegrationId()
  {
    return _dataIntegrationId;
  }

  public void setDataIntegrationId(Id dataIntegrationId)
  {
    _dataIntegrationId = dataIntegrationId;
  }

  public String getSisObjectType()
  {
    return _sisObjectType;
  }

  public void setSisObjectType(String sisObjectType)
  {
    _sisObjectType = sisObjectType;
  }

  public String getLearnObjectType()
  {
    return _learnObjectType;
  }

  public void setLearnObjectType(String learnObjectType)
  {
    _learnObjectType = learnObjectType;
  }

  public InsertSupport getInsertSupport()
  {
    return _insertSupport;
  }

  public void setInsertSupport(InsertSupport insertSupport)
  {
    _insertSupport = insertSupport;
  }

  public DeleteSupport getDeleteSupport()
  {
    return _deleteSupport;
  }
  
  public void setDeleteSupport(DeleteSupport deleteSupport)
  {
    _deleteSupport = deleteSupport;
  }
  
  public void setCopySettings(String copySettings)
  {
    _copySettings = copySettings;
  }
  
  public String getCopySettings()
  {
    return _copySettings;
  }
  
  /**
   * Returns the CourseCloneConfig for this object mapping, will always be not null.
   * @return CourseCloneConfig object
   */
  public CourseCloneConfigImpl getCloneConfig()
  {
    // Starting from a default config keeps the result non-null when no settings are stored.
    CourseCloneConfigImpl ccc = new CourseCloneConfigImpl();
    // StringUtil.notEmpty skips parsing for both null and empty settings.
    if(StringUtil.notEmpty(_copySettings)) 
    {
      JSONObject jsonObject = JSONObject.fromObject(_copySettings);
      JsonConfig config = new JsonConfig();
      // dataIntegrationId is left out of the JSON conversion, so the value comes from this
      // mapping's field and not from the stored text.
      config.setExcludes(new String[]{"dataIntegrationId"});
      config.setRootClass(CourseCloneConfigImpl.class);
      // The parsed object replaces the default one.
      ccc = (CourseCloneConfigImpl)JSONSerializer.toJava(jsonObject, config);
    }
    // This runs on both paths. For example, with _copySettings null, the result is a fresh default
    // config that carries only this mapping's integration id.
    ccc.setDataIntegrationId(_dataIntegrationId);
    return ccc;
  }

}
