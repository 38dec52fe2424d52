package blackboard.platform.gate;

import blackboard.platform.rest.receipt.LocalizableMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Describes the configurable attributes of a tool.
 *
 */
public class ToolAdministrativeProfile
{
  /**
   * If true, allow tool to be included on admin form.
   */
  protected final boolean _controllable;

  /**
   * The description of the tool, shown in the Admin Tool configuration screen below the tool name.
   */
  protected LocalizableMessage _description;
  
  /**
   * List of trusted hosts
   */
  private List<String> _trustedHosts = null;

  /**
   * Constructs a profile
   *
   * @param controllable allow tool to be included on admin form.
   * @param description The description of the tool, shown in the Admin Tool configuration screen below the tool name.
   */
  public ToolAdministrativeProfile(boolean controllable, LocalizableMessage description)
  {
    // Controllability is fixed at construction. The description can be replaced later through
    // setDescription.
    _controllable = controllable;
    _description = description;
  }

  /**
   * @return true if the tool may be included on the admin form
   */
  public boolean isControllable()
  {
    return _controllable;
  }

  /**
   * Gets the {@link LocalizableMessage} representing the description of this tool displayed in the administration configuration
   *
   * This method provides the raw {@link LocalizableMessage} rather than a string.
   * It is the preferred method of obtaining the description if the requester wishes to control the actual value of the description
   * at runtime.
   *
   * @return the tool's description as a LocalizableMessage, which may be null.
   */
  public LocalizableMessage getDescriptionAsMessage()
  {
    return _description;
  }

  /**
   * Gets the string representing the description of this tool displayed in the administration configuration
   *
   * If no description has been provided, this method will return null.
   *
   * To obtain the raw {@link LocalizableMessage}, use {@link ToolAdministrativeProfile#getDescriptionAsMessage()}
   *
   * @return the tool's description.
   */
  public String getDescription()
  {
    // A null description yields null rather than throwing.
    return null == _description ? null : _description.getLocalizedMessage();
  }

  public void setDescription(LocalizableMessage description)
  {
    _description = description;
  }
  
  /**
   * Add a trusted host opens to this tool
   *
   * @param hostname in form {@literal <}host{@literal >}{@literal <}:port{@literal >}
   */
  public void addTrustedHost(String hostname)
  {
    // Created on the first add. Until then the field stays null and getTrustedHosts returns an
    // empty list.
    if (_trustedHosts == null)
    {
      this._trustedHosts = new ArrayList<String>();
    }
    // No format or duplicate check is done, and null is stored like any other value.
    _trustedHosts.add(hostname);
  }
  
  /**
   * Retrieve the trusted hosts that opens to this tool
   *
   *
   */
  public List<String> getTrustedHosts()
  {
    if (_trustedHosts != null)
    {
      // Returns the live list, so callers can change it. The empty list returned before any add is
      // immutable, and adding to it throws.
      return _trustedHosts;
    }
    return Collections.emptyList();
  }

}
