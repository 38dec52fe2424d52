package blackboard.platform.authentication;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.authentication.impl.AuthenticationManagerImpl;

import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;

/**
 * The primary interface for validating users and interacting with the
 * authentication subsystems.
 */
public interface AuthenticationManagerEx extends AuthenticationManager
{
  /**
   * All callers share one AuthenticationManagerImpl, and AuthenticationManager.Factory points at
   * this same field. The one-time login flow has three steps: createOneTimeLogin issues a ticket
   * for an existing user, isValidOneTimeLoginTicket checks it against a request, and
   * validateOneTimeLogin returns the matching user or null.
   */
  public static final IFactory<? extends AuthenticationManagerEx> Factory = SingletonFactory.getFactory(AuthenticationManagerImpl.class);

  /**
   * Create a one-time login which can be used to temporarily gain entry to the system.
   *
   * @param username The user to grant login capabilities to. Required.
   * @param description An arbitrary value to dictate the usage of this ticket. Optional.
   * @param expirationDate The date at which this ticket will no longer be valid. Optional.
   * @return The model object representing the ticket
   * @throws KeyNotFoundException if the user cannot be found
   */
  AuthenticationOneTimeLogin createOneTimeLogin(String username, String description, Calendar expirationDate) throws KeyNotFoundException;

  /**
   * Determine whether the one-time login ticket is valid for the request.
   *
   * @param ticket The alphanumeric value that uniquely identifies the ticket to be validated. Required.
   * @param request The HTTP request which was used to attempt entry into the system
   * @return {@code true} if the ticket is valid, false otherwise
   */
  boolean isValidOneTimeLoginTicket(String ticket, HttpServletRequest request);

  /**
   * Validate the one-time login ticket for the specified username and return the matching user.
   *
   * @param username The user to validate the ticket for. Required.
   * @param ticket The alphanumeric value that attempts to link to a known ticket. Required.
   * @param request The HTTP request which was used to attempt entry into the system
   * @return The Blackboard user, or {@code null} if the ticket was invalid
   */
  User validateOneTimeLogin(String username, String ticket, HttpServletRequest request);
}
