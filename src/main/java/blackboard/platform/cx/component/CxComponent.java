package blackboard.platform.cx.component;

import blackboard.data.content.Content;

/**
 * Provides public API for copy, export, and import packages to bundle
 * co-dependent hooks.
 */
public interface CxComponent
{
  /**
   * Components are looked up in the extension registry under this id; see
   * CxComponentFactory.getCxComponents.
   */
  static final String EXTENSION_POINT = "blackboard.platform.cxComponent";

  String getComponentHandle();

  String getApplicationHandle();

  /** human-readable name */
  String getName();

  Usage getUsage();

  void doCopy(CopyControl copyControl);

  void doExport(ExportControl exportControl);

  void doImport(GenericPackageEntry entry, ImportControl importControl);

  void afterImportContent(Content content, ImportControl importControl);

  /**
   * Only CONFIGURABLE components are returned by CxComponentFactory.getConfigurableCxComponents.
   */
  public  enum Usage {ALWAYS, CONFIGURABLE, EXACT}
}
