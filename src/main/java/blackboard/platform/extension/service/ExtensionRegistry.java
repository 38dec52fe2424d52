package blackboard.platform.extension.service;

import java.util.Collection;

/**
 * Lookup side of the extension framework. In ExtensionRegistryImpl, an extension counts as trusted
 * when it is not from a plugin or its plugin is signed. An instance whose class does not implement
 * the point's type is logged and left out. getExtension returns null when the ID is unknown, the
 * extension is untrusted, or the type does not match.
 */
public interface ExtensionRegistry
{
  /**
   * Obtains a collection of all extensions which implement the specified extension point
   * type.
   *
   * @param extensionPointId a String representing the extension point extended by
   *                         the extensions to find
   *
   * @return an unmodifiable Collection of all extensions found
   */
  public <T> Collection<T> getExtensions(String extensionPointId);

  /**
   * Obtains a collection of all extensions which implement the specified extension point
   * type.
   * <p>
   * This method can be used to increase system security by only returning
   * instances of extensions that come from installed plugins if these plugins have
   * valid signatures.
   *
   * @param extensionPointId a String representing the extension point extended by
   *                         the extensions to find
   * @param onlyTrusted      Whether to only return extensions that are part of the
   *                         platform or signed extension bundles
   *
   * @return an unmodifiable Collection of extension instances
   */
  public <T> Collection<T> getExtensions(String extensionPointId, boolean onlyTrusted);

  /**
   * Gets the module identifiers for all extensions which implement the specified extension point.
   *
   * @param extensionPointId the unique identifier for the extension point supported
   *                         by the extensions to find.
   * @return an unmodifiable Collection of String module identifiers.
   *
   * @see blackboard.platform.extension.Extension#getModuleIdentifier()
   */
  public Collection<String> getModuleIdentifiers(String extensionPointId);

  /**
   * Obtains the implementation instance for the specified extension.
   *
   * @param extensionId the ID of the extension to obtain
   * @return an instance of the specified extension
   */
  public <T> T getExtension(String extensionId);

  /**
   * Obtains the implementation instance for the specified extension.
   * <p>
   * This method can be used to increase system security by only returning
   * instances of extensions that come from installed plugins if these plugins have
   * valid signatures.
   *
   * @param extensionId the ID of the extension to obtain
   * @param onlyTrusted Whether or not to return extension implementations from
   *                    untrusted plugins.  Untrusted plugins are those without valid
   *                    signatures.  If this parameter is true, then untrusted extensions
   *                    will not be available
   *
   * @return the specified extension
   */
  public <T> T getExtension(String extensionId, boolean onlyTrusted);
}
