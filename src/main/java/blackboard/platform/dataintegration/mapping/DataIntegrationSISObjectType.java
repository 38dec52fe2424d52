package blackboard.platform.dataintegration.mapping;

import blackboard.platform.api.PublicAPI;
import blackboard.platform.dataintegration.DataIntegration;
import blackboard.platform.dataintegration.DataIntegrationDocument;

import java.util.List;
import java.util.Map;

/**
 * An object type (i.e. User) from the SIS that we can integrate with.
 */
@PublicAPI
public interface DataIntegrationSISObjectType
{
  /**
   * Extension point identifier for SIS object types. DataIntegrationSISObjectTypeEx declares its
   * own constant with a different value, so a reference through that subinterface reads that one.
   */
  public static final String EXTENSION_POINT = "blackboard.platform.dataIntegrationSISObjectType";

  /**
   * Returns the string based identifier of this type.
   */
  String getType();

  /**
   * Returns a string based identification of this type that's suitable for display on the GUI.
   */
  String getDisplayName();

  /**
   * Returns a list of available documentation for this type.
   */
  List<DataIntegrationDocument> getDocumentation();

  /**
   * Provides default attribute mappings for the mapped object, keyed by the attribute name with the
   * DataIntegrationAttributeMapping as the values.
   *
   * @param learnType Learn type identifier.
   * @param integration DataIntegration we're modifying the mappings for; may be null.
   */
  Map<String, DataIntegrationAttributeMapping> getDefaultAttributeMappings(String learnType, DataIntegration integration);

  /**
   * A List of mapping scripts and their return types.
   */
  List<MappingScriptMetadata> getMappingScriptMetadata();

  /**
   * Same as above, but filtered down based on the DataIntegration passed in, which may be null.
   *
   * @param integration
   */
  List<MappingScriptMetadata> getMappingScriptMetadata(DataIntegration integration);

  /**
   * Returns the expected mapping script for the passed in script name.
   *
   * @param scriptName
   */
  String getMappingScript(String scriptName);
}
