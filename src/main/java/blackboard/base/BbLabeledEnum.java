package blackboard.base;

import blackboard.platform.intl.BundleManagerFactory;

/**
 * A BbEnum whose constants have a display label: a key in the bundle that the subclass names.
 */
public abstract class BbLabeledEnum extends BbEnum
{
  private final String _displayKey;

  protected BbLabeledEnum(String fieldName, String displayKey)
  {
    super(fieldName);
    _displayKey = displayKey;
  }

  /**
   * Returns the name of the bundle that holds the display labels.
   */
  protected abstract String getBundleName();

  /**
   * Returns the display label of this constant in the current locale.
   */
  public String getDisplayName()
  {
    return BundleManagerFactory.getInstance().getBundle(getBundleName()).getString(_displayKey);
  }
}
