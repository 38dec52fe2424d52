package blackboard.platform.dataintegration.mapping;

import blackboard.platform.api.PublicAPI;
import blackboard.platform.dataintegration.DataIntegration;

import java.util.Map;

/**
 * Data Integration Extension interface for adding extension helper objects to
 * the script context during script evaluation.
 */
@PublicAPI
public interface DataIntegrationScriptingExtension
{
  /**
   * Get an extension to get helper objects into the script context.
   * @param sisObjType The Data Integration SIS Object Type.
   * @param learnObjectType The Data Integration Learn Object Type.
   * @param integration The DataIntegration.
   *
   * @return Map containing list of extension helpers.
   */
  Map<String, Object> getHelpers(final DataIntegrationSISObjectType sisObjType, final DataIntegrationLearnObjectType learnObjectType, final DataIntegration integration);
}
