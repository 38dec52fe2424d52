package blackboard.platform.cx.component;

import blackboard.data.content.Content;

/**
 * Default implementation for components
 */
public abstract class AbstractCxComponent
    implements CxComponent
{
  /**
   * Every hook is a no-op here, so a component overrides only the phases it takes part in;
   * handles, name and usage are left to subclasses.
   */
  @Override
  public void doCopy(CopyControl copyControl)
  {
    // default implementation does nothing
  }

  @Override
  public void doExport(ExportControl exportControl)
  {    
    // default implementation does nothing
  }

  @Override
  public void doImport(GenericPackageEntry entry, ImportControl importControl)
  {
    // default implementation does nothing
  }

  @Override
  public void afterImportContent(Content content, ImportControl importControl)
  {
    // default implementation does nothing
  }
}
