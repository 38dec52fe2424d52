/*
 * Wraps one object mapping and a resource bundle so the mapping can be shown on screen. Plain
 * getters pass straight through to the mapping. The type getters look up the Learn or SIS object
 * type through the manager factory singleton on every call, with no caching. The insert and delete
 * getters turn the mapping's enum values into bundle strings.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.persist.Id;
import blackboard.platform.api.PublicAPI;
import blackboard.platform.dataintegration.operationdefinition.PersistType;
import blackboard.platform.dataintegration.operationdefinition.RemoveType;
import blackboard.platform.intl.BbResourceBundle;

/**
 * Extended Data Object for getting view of Data Integration Object Mapping.
 */
@PublicAPI
public class DataIntegrationObjectMappingView
{
  private DataIntegrationObjectMapping _mapping;
  /**
   * Supplies the localized labels for insert and delete support, read with the
   * sis.operations.insert.* and sis.operations.delete.* keys.
   */
  private BbResourceBundle _diBundle;

  public DataIntegrationObjectMappingView(DataIntegrationObjectMapping mapping, BbResourceBundle diBundle)
  {
    _mapping = mapping;
    _diBundle = diBundle;
  }

  public Id getId()
  {
    return _mapping.getId();
  }

  public Id getDataIntegrationId()
  {
    return _mapping.getDataIntegrationId();
  }

  public String getLearnObjectType()
  {
    return _mapping.getLearnObjectType();
  }

  public String getLearnObjectTypeDisplayName()
  {
    DataIntegrationLearnObjectType lot = DataIntegrationObjectMappingManagerFactory.getInstance().getLearnObjectType(_mapping.getLearnObjectType());
    return lot.getDisplayName();
  }

  /**
   * Answers whether the mapped Learn type accepts RemoveType.DISABLE; getDeleteSupportDisplayName
   * uses this to pick its wording when delete support is None.
   */
  public boolean getLearnObjectDisablingSupported()
  {
    DataIntegrationLearnObjectType lot = DataIntegrationObjectMappingManagerFactory.getInstance().getLearnObjectType(_mapping.getLearnObjectType());
    return lot.supportsRemoveType(RemoveType.DISABLE);
  }

  public boolean getLearnObjectUpdatingSupported()
  {
    DataIntegrationLearnObjectType lot = DataIntegrationObjectMappingManagerFactory.getInstance().getLearnObjectType(_mapping.getLearnObjectType());
    return lot.supportsPersistType(PersistType.UPDATE);
  }

  /**
   * Both update checks ask the same Learn type, but about different persist types, so a type can
   * support UPDATE without SMART_UPDATE.
   */
  public boolean getLearnObjectSmartUpdatingSupported()
  {
    DataIntegrationLearnObjectType lot = DataIntegrationObjectMappingManagerFactory.getInstance().getLearnObjectType(_mapping.getLearnObjectType());
    return lot.supportsPersistType(PersistType.SMART_UPDATE);
  }

  public String getSisObjectType()
  {
    return _mapping.getSisObjectType();
  }

  public String getSisObjectTypeDisplayName()
  {
    DataIntegrationSISObjectType dot = DataIntegrationObjectMappingManagerFactory.getInstance().getSisObjectType(_mapping.getSisObjectType());
    return dot.getDisplayName();
  }

  public DataIntegrationObjectMapping.InsertSupport getInsertSupport()
  {
    return _mapping.getInsertSupport();
  }

  public String getInsertSupportDisplayName()
  {
    // Stays empty when no case matches, so an insert support value without a case here is shown as
    // a blank label.
    String result = "";

    DataIntegrationObjectMapping.InsertSupport insertSupport = _mapping.getInsertSupport();
    // A null insert support makes the switch throw NullPointerException before any label is
    // chosen.
    switch(insertSupport)
    {
      case None:
        result = _diBundle.getString("sis.operations.insert.none");
        break;
      case InsertOnly:
        result = _diBundle.getString("sis.operations.insert.insert");
        break;
      case UpdateOnly:
        result = _diBundle.getString("sis.operations.insert.update");
        break;
      case SmartUpdate:
        result = _diBundle.getString("sis.operations.insert.smart");
        break;
    }
    return result;
  }

  public DataIntegrationObjectMapping.DeleteSupport getDeleteSupport()
  {
    return _mapping.getDeleteSupport();
  }

  public String getDeleteSupportDisplayName()
  {
    String result = "";

    DataIntegrationObjectMapping.DeleteSupport deleteSupport = _mapping.getDeleteSupport();
    switch(deleteSupport)
    {
      case None:
        // The None label depends on the Learn type. For example, OrgAssociationLearnObjectType
        // supports only DELETE, so the disable check is false and it gets delete.only.none. A type
        // that accepts DISABLE gets delete.none instead.
        result = (getLearnObjectDisablingSupported() ? _diBundle.getString("sis.operations.delete.none") : _diBundle.getString("sis.operations.delete.only.none"));
        break;
      case DisableOnly:
      result = _diBundle.getString("sis.operations.delete.disable");
        break;
      case Purge:
        result = _diBundle.getString("sis.operations.delete.purge");
        break;
    }
    return result;
  }
}
