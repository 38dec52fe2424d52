/*
 * Extension contract whose feature id DarklightManager matches against requested ids.
 */
package blackboard.platform.plugin;

public interface DarklightFeature
{
  public String getFeatureId();
}
