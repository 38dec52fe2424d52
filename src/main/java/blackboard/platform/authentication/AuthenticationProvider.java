/*
 * Persistent authentication provider configuration mapped onto the auth_provider table, holding
 * its name, flags, handler extension id, extended data, lookup method, icon and host restrictions.
 * Several accessors go through the provider manager singleton. getHandler resolves the handler
 * plugin by extension id, and isHostAllowed delegates the host check, passing this provider.
 * getIconUrl and getRestrictedHostsAsList derive their values from stored strings.
 */
package blackboard.platform.authentication;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.ExtendedData;
import blackboard.data.HasExtendedData;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

@Table(value="auth_provider")
public class AuthenticationProvider extends AbstractIdentifiable implements HasExtendedData
{
  public static final DataType DATA_TYPE = new DataType(AuthenticationProvider.class);

  private static final String ICON_URI = "/public/auth_icons/%s/%s";

  @Column(value="name", multiByte=true)
  private String _name;

  @Column(value="description", multiByte=true)
  private String _description;

  @Column(value="enabled_ind")
  private boolean _enabled;

  /**
   * Starts true, so a new provider counts as configured until cleared.
   */
  @Column(value="configured_ind")
  private boolean _configured = true;

  @Column(value="extension_id", multiByte=true)
  private String _extensionId;

  /**
   * Starts as an empty container so callers can add settings without a null check; setExtendedData
   * may still replace it with null.
   */
  @Column(value="extended_data")
  private ExtendedData _extendedData = new ExtendedData();

  @Column(value="lookup_method")
  private LookupMethod _lookupMethod;

  @Column(value="icon_loc")
  private String _iconLocation;

  @Column(value="icon_txt")
  private String _iconText;

  @Column(value="restricted_hosts")
  private String _restrictedHosts;

  @Column(value="position")
  private Integer _position;

public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    _name = name;
  }

  public String getDescription()
  {
    return _description;
  }

  public void setDescription(String description)
  {
    _description = description;
  }

  @Override
  public ExtendedData getExtendedData()
  {
    return _extendedData;
  }

  @Override
  public void setExtendedData(ExtendedData ed)
  {
    _extendedData = ed;
  }

  public boolean isEnabled()
  {
    return _enabled;
  }

  public void setEnabled(boolean enabled)
  {
    _enabled = enabled;
  }

  public boolean isConfigured()
  {
    return _configured;
  }

  public void setConfigured(boolean configured)
  {
    _configured = configured;
  }

  /**
   * A provider is usable only when it is both enabled and configured; a new instance is
   * unavailable because enabled starts false.
   */
  public boolean isAvailable()
  {
    return _enabled && _configured;
  }

  public LookupMethod getLookupMethod()
  {
    return _lookupMethod;
  }

  public void setLookupMethod(LookupMethod lookupMethod)
  {
    _lookupMethod = lookupMethod;
  }

  public void setExtensionId(String extensionId)
  {
    _extensionId = extensionId;
  }

  public String getExtensionId()
  {
    return _extensionId;
  }
  
  public Integer getPosition()
  {
    return _position;
  }

  public void setPosition(Integer position)
  {
    _position = position;
  }
  
  public void setIconLocation(String iconLocation) {
    _iconLocation = iconLocation;
  }

  public String getIconLocation() {
    return _iconLocation;
  }

  public void setIconText(String iconText) {
    _iconText = iconText;
  }

  public String getIconText() {
    return _iconText;
  }

  public void setRestrictedHosts(String restrictedHosts)
  {
    _restrictedHosts = restrictedHosts;
  }

  public String getRestrictedHosts()
  {
    return _restrictedHosts;
  }

  /**
   * Splits the stored text on newlines, then trims and lower-cases each line, so "Foo.edu\r\n bar
   * " gives [foo.edu, bar]. Interior blank lines become empty entries, and null or empty text
   * yields an empty list.
   */
  public List<String> getRestrictedHostsAsList()
  {
    List<String> result = new ArrayList<String>();
    if (StringUtil.notEmpty(_restrictedHosts))
    {
      String[] parts = _restrictedHosts.split("\\n");
      for (String part : parts)
      {
        result.add(part.trim().toLowerCase());
      }
    }

    return result;
  }

  public boolean isHostAllowed(String host)
  {
    // Decides through the manager singleton, which receives this provider and the host name.
    return AuthenticationProviderManagerEx.Factory.getInstance().isHostnameAllowed(this, host);
  }
  
  

  public AuthenticationProviderHandler getHandler()
  {
    // Returns null without consulting the manager when no extension id is set.
    return StringUtil.notEmpty(_extensionId) ? AuthenticationProviderManagerEx.Factory.getInstance().getAuthProviderHandler(_extensionId) : null;
  }

  /**
   * Stored as single letters, U and B, listed in the same order as the constants.
   */
  static public @EnumValueMapping(values={"U", "B"})
    enum LookupMethod
  {
    Username, BatchUid
  }

  public String getIconUrl()
  {
    if(StringUtil.notEmpty(_iconLocation))
    {
      // Requires a saved id; the result has the form /public/auth_icons/<external id>/<icon
      // location>.
      return String.format(ICON_URI, getId().getExternalString(), _iconLocation);
    }
    return null;
  }
}
