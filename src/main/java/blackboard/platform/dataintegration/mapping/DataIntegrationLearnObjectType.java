package blackboard.platform.dataintegration.mapping;

import blackboard.platform.api.PublicAPI;
import blackboard.platform.dataintegration.operationdefinition.PersistOperation;
import blackboard.platform.dataintegration.operationdefinition.PersistType;
import blackboard.platform.dataintegration.operationdefinition.RemoveOperation;
import blackboard.platform.dataintegration.operationdefinition.RemoveType;

import java.util.Map;

/**
 * This represents a concrete data integration operation (learn object type) that is
 * supported (of the object's from this type) and SIS (of the object's of this type).  Each
 * ILO and SISO can only be related to exactly one SIS operation.
 *
 */
@PublicAPI
public interface DataIntegrationLearnObjectType {

  /**
   * Implementations register under this id and are looked up by the string their getType returns.
   * getNewPersistOperation and getNewRemoveOperation return a newly configured instance on each
   * call in the implementations here, so callers may change the result freely.
   */
  public static final String EXTENSION_POINT = "blackboard.platform.dataIntegrationLearnObjectType";

  /**
   * Get the type for this ILO type.
   * @return The ILO type.
   */
  String getType();

  /**
   * This intended for display purposes only.
   * @return The display name.
   */
  String getDisplayName();


  /**
   * For persist operations, we're now aware of how a sisobject maps. For fully-mapped objects,
   * this is relatively easy to understand (just a name value pair). For complex mappings,
   * such as user (which can contain role, in a non-consistent way), then this metadata
   * object has to be populated upfront.
   *
   * @return Null if we don't know how to explicitly map. If we do, a mapping of a fully
   * qualified attribute address, to attribute metadata (column businesstype and name).
   */
  public Map<String, AttributeMetadata> getAttributeMetadataForPersistOperation();

  /**
   * @return The new persist operation to be used, if this ILO type supports persist.
   */
  PersistOperation getNewPersistOperation();
  
  /**
   * @return The new remove operation to be used, if this ILO type supports remove.
   */
  RemoveOperation getNewRemoveOperation();

  /**
   * @return True if this rotype supports the remove type, false otherwise.
   */
  boolean supportsRemoveType(RemoveType persistType);

  /**
   *
   * @return True if it supports the persist type, false otherwise.
   */
  boolean supportsPersistType(PersistType persistType);
}
