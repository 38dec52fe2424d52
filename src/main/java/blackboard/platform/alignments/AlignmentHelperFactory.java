package blackboard.platform.alignments;

import blackboard.platform.extension.service.ExtensionRegistryFactory;

/**
 * The alignments are kept by the goals plug-in, which registers its helper as the extension
 * {@link #EXTENSION_ID}.
 */
public class AlignmentHelperFactory
{
  public static final String EXTENSION_ID = "blackboard.platform.alignments.alignmentHelper";

  /**
   * @throws IllegalStateException If no plug-in has registered a helper.
   */
  public static AlignmentHelper getInstance()
  {
    AlignmentHelper helper = ExtensionRegistryFactory.getInstance().getExtension(EXTENSION_ID);
    if (helper == null)
    {
      throw new IllegalStateException("No alignment helper is registered as " + EXTENSION_ID);
    }
    return helper;
  }
}
