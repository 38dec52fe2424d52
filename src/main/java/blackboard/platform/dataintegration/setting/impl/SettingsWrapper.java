package blackboard.platform.dataintegration.setting.impl;

import blackboard.platform.dataintegration.DataIntegration;
import blackboard.platform.dataintegration.mapping.DataIntegrationAttributeMapping;
import blackboard.platform.dataintegration.mapping.DataIntegrationObjectMapping;

import java.util.List;

import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Settings wrapper class for data integration exports and imports.
 * The object is used to transform data integrations and its settings
 * into an exportable object and back again. 
 */
@XmlRootElement
public class SettingsWrapper
{
  private DataIntegration _dataIntegration;
  /**
   * The object mappings for the DI
   */
  private List<DataIntegrationObjectMapping> _objMapping;
  /**
   * The attribute mappings for the DI.
   */
  private List<DataIntegrationAttributeMapping> _attrMapping;
  
  /**
   * The data integration itself.
   * @return the data integration
   */
  public DataIntegration getDataIntegration()
  {
    return _dataIntegration;
  }

  /**
   * Set the data integration
   * @param di the data integration
   */
  public void setDataIntegration(DataIntegration di)
  {
    _dataIntegration = di;
  }
  
  /**
   * A list of object mapping for a data integration.
   * @return the object mappings
   */
  @XmlElementWrapper(name="objectMappings")
  public List<DataIntegrationObjectMapping> getObjectMapping()
  {
    // Returns the held list itself, so changes made through it, including the id rewrites during
    // saving, show in the wrapper. Null until set.
    return _objMapping;
  }

  /**
   * List of all object mappings for a data integration.
   * The list may be empty, but not null.
   * @param objMapping the object mapping to set
   */
  public void setObjectMapping(List<DataIntegrationObjectMapping> objMapping)
  {
    // Stored as given, without a copy.
    _objMapping = objMapping;
  }

  /**
   * a list of attribute mappings to save to persistance, one
   * for each attribute for each object managed by this DI.
   * @return the attribute mappings
   */
  @XmlElementWrapper(name="attributeMappings")
  public List<DataIntegrationAttributeMapping> getAttributeMapping()
  {
    // When filled by getSettingWrapperForDataIntegration, holds only the customized attribute
    // mappings of each object mapping.
    return _attrMapping;
  }

  /**
   * Set the attribute mapping for this DI.
   * @param attrMapping the attribute mappings
   */
  public void setAttributeMapping(List<DataIntegrationAttributeMapping> attrMapping)
  {
    _attrMapping = attrMapping;
  }

  
}
