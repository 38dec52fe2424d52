/*
 * Mutable holder for the result of a username/password login. It is filled through its setters and
 * read back through its getters, with no checks or defaults. Every field stays null until it is
 * set, so a reader must allow for a missing status, message, provider or user.
 */
package blackboard.platform.authentication.impl;

import blackboard.data.user.User;
import blackboard.platform.authentication.AuthenticationProvider;
import blackboard.platform.authentication.UsernamePasswordValidationChain;
import blackboard.platform.authentication.ValidationStatus;
import blackboard.platform.authentication.ValidationSummary;

/**
 * The outcome of a username/password login: its status and message, the provider that decided
 * it, and the user found.
 */
public class ValidationSummaryImpl implements ValidationSummary
{
  private String _attemptedUsername;
  private ValidationStatus _status;
  private String _message;
  private AuthenticationProvider _matchingAuthenticationProvider;
  /**
   * The user key and the user are set separately, so nothing here keeps them describing the same
   * account.
   */
  private String _userKey;
  private User _user;
  /**
   * The chain is kept by reference, and its lists are live, so results added to it after it is
   * stored here can still be seen through getValidationChain.
   */
  private UsernamePasswordValidationChain _validationChain;

  public String getAttemptedUsername()
  {
    return _attemptedUsername;
  }

  public void setAttemptedUsername(String attemptedUsername)
  {
    _attemptedUsername = attemptedUsername;
  }

  public ValidationStatus getStatus()
  {
    return _status;
  }

  public void setStatus(ValidationStatus status)
  {
    _status = status;
  }

  public String getMessage()
  {
    return _message;
  }

  public void setMessage(String message)
  {
    _message = message;
  }

  public AuthenticationProvider getMatchingAuthenticationProvider()
  {
    return _matchingAuthenticationProvider;
  }

  public void setMatchingAuthenticationProvider(AuthenticationProvider provider)
  {
    _matchingAuthenticationProvider = provider;
  }

  public String getUserKey()
  {
    return _userKey;
  }

  public void setUserKey(String userKey)
  {
    _userKey = userKey;
  }

  public User getUser()
  {
    return _user;
  }

  public void setUser(User user)
  {
    _user = user;
  }

  public UsernamePasswordValidationChain getValidationChain()
  {
    return _validationChain;
  }

  public void setValidationChain(UsernamePasswordValidationChain validationChain)
  {
    _validationChain = validationChain;
  }
}
