package blackboard.platform.integration.provider;

import java.util.Set;

/**
 * Provider extension provides certain information about the
 * connector. This interface may be used by third parties.
 * See individual methods for more details.
 */     
public interface IntegrationExtension
{
  /**
   * Only one version exists, so a new version must be added here before any extension can report
   * it.
   */
  static enum Version { Version1 };
  
  /**
   * Returns the version number of this extension object
   *
   * @return Version of the extension object
   */
  Version getVersion();

  /**
   * Returns the supported provider object id for the given provider type.
   *
   * @param providerType The type of provider
   * @return the provider object id
   */
  String getProviderId(IntegrationProvider.ProviderType providerType);

  /**
   * Returns of sets of connectors in the environment. Usually
   * there is only one.
   *
   * @return the connector set
   */
  Set<String> getConnectorTypes();

  /**
   * Returns the name of the connector
   *
   * @param connectorType The type of connector
   * @return the connector name
   */
  String getConnectorName(String connectorType);

  /**
   * Flushes the connector cache.
   */
  void flushConnectorCache();

  /**
   * Returns the signed value of the connector version. A negative number
   * means that the connector is OLDER than the DLI version. A zero signals
   * a version match. A positive score signals that the connector is NEWER.
   *
   * @return the version value
   */
  int getConnectorVersion();
}
