package blackboard.platform.integration.extension;

import blackboard.platform.integration.provider.SupportProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for SupportProvider implementations that support a given list of features.
 * 
 */
public abstract class SupportProviderImpl extends IntegrationProviderImpl implements
                                                                        SupportProvider
{
  /**
   * Replaced by the constructor argument, which is stored as given; a null list makes
   * isFeatureSupported throw.
   */
  List<Feature> _features = new ArrayList<Feature>();

  /**
   * Creates a SupportProviderImpl instance which supports the specified Features.
   * 
   * @param features The list of supported features
   */
  protected SupportProviderImpl(List<Feature> features)
  {
    _features = features;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.integration.provider.SupportProvider#isFeatureSupported(blackboard.platform.integration.provider.SupportProvider.Feature)
   */
  public boolean isFeatureSupported(Feature feature)
  {
    // Uses List.contains, so a match follows Feature.equals and duplicates change nothing.
    return _features.contains(feature);
  }
}
