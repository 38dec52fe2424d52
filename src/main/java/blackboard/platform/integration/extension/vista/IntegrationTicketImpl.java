/*
 * Mutable holder for the values of a Vista integration ticket: user id, password, salt, an
 * institution id and two property objects. Plain values are stored as given, but the setters for
 * the auth and SSO properties build new property objects from raw strings, so each of those
 * getters returns null until its setter has run, then the object from the latest call.
 */
package blackboard.platform.integration.extension.vista;

import com.webct.platform.sdk.integration.common.AuthProperties;
import com.webct.platform.sdk.integration.common.SSOProperties;

/**
 * Implementation of IntegrationTicket.
 *
 */
public class IntegrationTicketImpl implements IntegrationTicket
{
  /**
   * These fields have package access, so code in this package can assign them directly instead of
   * going through the string setters.
   */
  AuthProperties _authProperties;
  SSOProperties _ssoProperties;
  String _instLcImsId;
  String _password;
  String _userId;
  String _salt;

  public AuthProperties getAuthProperties()
  {
    return _authProperties;
  }

  public void setAuthPropertiesString(String properties)
  {
    AuthProperties authProperties = new AuthProperties(properties);
    _authProperties = authProperties;
  }

  public String getInstLcImsId()
  {
    return _instLcImsId;
  }

  public void setInstLcImsId(String instLcImsId)
  {
    _instLcImsId = instLcImsId;
  }

  public String getPassword()
  {
    return _password;
  }

  public void setPassword(String password)
  {
    this._password = password;
  }

  public String getSalt()
  {
    return _salt;
  }

  public void setSalt(String salt)
  {
    this._salt = salt;
  }

  public SSOProperties getSSOProperties()
  {
    return _ssoProperties;
  }

  public void setSSOPropertiesString(String properties)
  {
    SSOProperties ssoProperties = new SSOProperties(properties);
    _ssoProperties = ssoProperties;
  }

  public String getUserId()
  {
    return _userId;
  }

  public void setUserId(String userId)
  {
    this._userId = userId;
  }
}
