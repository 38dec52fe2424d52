package blackboard.platform.dataintegration.mapping;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.api.PublicAPI;

/**
 * Contains user-customizations, such as script-overrides for built-in mapping rules,
 * the data integration overall.
 * <p />
 * System-generated defaults will looked for by fully-qualified-attribute for a given
 * ILO and SISO. If the user customizes the mapping, this object will contain attribute
 * bag values for a given fully-qualified-attribute for that ILO and SISO in this object.
 */
@Table("data_intgr_attr")
@PublicAPI
public class DataIntegrationAttributeMapping extends AbstractIdentifiable
{
  /**
   * DataType the persistence layer uses to identify this entity.
   */
  public static final DataType DATA_TYPE = new DataType(DataIntegrationAttributeMapping.class);

  /**
   * The owning object mapping. An attribute name only has meaning within one mapping of a learn
   * and SIS object type pair.
   */
  @Column("data_intgr_obj_pk1")
  @RefersTo(DataIntegrationObjectMapping.class)
  private Id _dataIntegrationObjectId;

  /**
   * Fully qualified attribute name. It is the key of the maps returned by the manager's load and
   * compute methods.
   */
  @Column(value="attribute_name", multiByte=true)
  private String _attributeName;

  @Column("update_ind")
  private boolean _isUpdatedOnChange;

  /**
   * No default is set, so this stays null until assigned.
   */
  @Column("invalid_data_rule")
  private InvalidDataRule _invalidDataRule;

  /**
   * Name of a built-in script, in the form accepted by getBuiltInMappingScript.
   */
  @Column(value="script_name", multiByte=true)
  private String _scriptName;

  /**
   * Script source supplied by the user in place of a built-in rule.
   */
  @Column(value="custom_script", multiByte=true)
  private String _customScript;

  /**
   * Stored codes pair with the constants in order: R SkipRecord, A SkipAttribute, U UseDefault.
   * Reordering either list changes how existing rows read.
   */
  @EnumValueMapping(values = { "R", "A", "U" })
  public enum InvalidDataRule {
    SkipRecord, SkipAttribute, UseDefault
  }

  public Id getDataIntegrationObjectId() {
    return _dataIntegrationObjectId;
  }

  public void setDataIntegrationObjectId(Id dataIntegrationObjectId) {
    _dataIntegrationObjectId = dataIntegrationObjectId;
  }

  public String getAttributeName() {
    return _attributeName;
  }

  public void setAttributeName(String attributeName) {
    _attributeName = attributeName;
  }

  public boolean isUpdatedOnChange() {
    return _isUpdatedOnChange;
  }

  public void setUpdatedOnChange(boolean isUpdatedOnChange) {
    _isUpdatedOnChange = isUpdatedOnChange;
  }

  public InvalidDataRule getInvalidDataRule() {
    return _invalidDataRule;
  }

  public void setInvalidDataRule(InvalidDataRule invalidDataRule) {
    _invalidDataRule = invalidDataRule;
  }

  public String getScriptName()
  {
    return _scriptName;
  }

  public void setScriptName(String scriptName)
  {
    this._scriptName = scriptName;
  }

  public String getCustomScript()
  {
    return _customScript;
  }

  public void setCustomScript(String customScript)
  {
    this._customScript = customScript;
  }
}
