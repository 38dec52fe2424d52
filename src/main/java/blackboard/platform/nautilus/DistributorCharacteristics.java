package blackboard.platform.nautilus;

import java.util.Map;

/**
 * What the notification settings need to know about a distributor: the key that method settings
 * store for it, the resource key of its method name, whether it is on by default, its place among
 * the methods, which admin settings apply to it, and its display labels.
 */
public class DistributorCharacteristics
{
  /**
   * The admin settings a distributor may offer, named by the method setting property they set.
   */
  public enum AdminSetting
  {
    ENABLED("isEnabled"), CAN_USER_CHANGE("canUserChange");

    private String _name;

    AdminSetting(String name)
    {
      _name = name;
    }

    public String sName()
    {
      return _name;
    }
  }

  private String _key;
  private String _labelKey;
  private boolean _availableByDefault;
  private int _order;
  private Map<String, Boolean> _adminSettingAvailability;
  private Map<String, String> _labels;

  public DistributorCharacteristics(String key, String labelKey, boolean availableByDefault, int order,
                                    Map<String, Boolean> adminSettingAvailability, Map<String, String> labels)
  {
    _key = key;
    _labelKey = labelKey;
    _availableByDefault = availableByDefault;
    _order = order;
    _adminSettingAvailability = adminSettingAvailability;
    _labels = labels;
  }

  public String getKey()
  {
    return _key;
  }

  public boolean isAvailableByDefault()
  {
    return _availableByDefault;
  }
}
