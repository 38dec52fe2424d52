package blackboard.platform.authentication;

import java.util.List;

/**
 * Plugin contract for an authentication method. The mode decides which call the platform relies
 * on. USER_PASS handlers must supply a validator, and REDIRECT handlers must supply a login URL.
 * The call that a mode does not use may throw UnsupportedOperationException. Providers store the
 * extension id to find their handler again.
 */
public interface AuthenticationProviderHandler
{
  /**
   * Handlers are registered as plugins under this extension point name.
   */
  public static final String EXTENSION_POINT = "blackboard.platform.authProviderHandler";

  /**
   * Returns the human readable name for the authentication plugin
   *
   * @return The authentication plugin name
   */
  String getDisplayName();

  /**
   * Returns the identifier of the handler. This should be unique and stable
   *
   * @return An alphanumeric identifier
   */
  String getExtensionId();

  /**
   * Returns an enum representing how users are to be validated/authenticated and what additional information
   * is required or provided for the process
   *
   * @return An authentication mode represent the validation requirements
   */
  AuthenticationMode getAuthenticationMode();

  /**
   * Flag specifying whether or not this authentication provider should have a settings page
   *
   * @return whether this authentication provider should have a setting page
   */
  boolean hasSettingsUrl();

  /**
   * Get the URL for this authentication provider settings page
   *
   * @param authProvider The authentication provider to create the url for
   * @param isEdit Flag specifying whether or not the url is for editing an existing authentication provider
   * @return The URL for the settings page
   */
  String getSettingsUrl(AuthenticationProvider authProvider, boolean isEdit);

  /**
   * Get a list of custom links for an authentication Provider associated with this handler
   *
   * @return List of AuthenticationProviderHandlerLink representing custom links.
   */
  List<AuthenticationProviderHandlerLink> getCustomLinks(AuthenticationProvider authenticationProvider);

  /**
   * Returns the implementation of {@link UsernamePasswordValidator} which is responsible for
   * validating the user's credentials.
   *
   * @return A {@link UsernamePasswordValidator} instance to handle username/password based authentication
   * @throws java.lang.UnsupportedOperationException when this handler does not support username/password style authentication
   */
  UsernamePasswordValidator getUsernamePasswordValidator(AuthenticationProvider authProvider);

  /**
   * Get the URL (and parameters) to redirect an entering user to in order to begin the remote authentication sequence.
   *
   * @throws java.lang.UnsupportedOperationException When this handler does not support redirects and therefore cannot produce a url
   */
  String getLoginUrl(AuthenticationProvider authProvider, String returnUrl);

  /**
   * Get the URL that should be used for single sign out with the authentication provider.
   *
   * @param authProvider The current authentication provider
   * @param returnUrl The return URL to specify for post-logout functionality
   * @return A URL that would immediately destroy the user's session with the authentication provider. May be null.
   */
  String getLogoutUrl(AuthenticationProvider authProvider, String returnUrl);

  /**
   * Selects whether users are checked through getUsernamePasswordValidator or sent to getLoginUrl.
   */
  static public enum AuthenticationMode
  {
    /**
     * Use the username/password validator
     */
    USER_PASS,

    /**
     * Use the redirect url
     */
    REDIRECT
  }
}
