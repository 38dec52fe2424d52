package blackboard.platform.authentication;

import blackboard.platform.authentication.impl.AuthenticationProviderDisplayUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * General results of a validation attempt against an implementation of an authentication provider.
 *
 */
public class ValidationResult {
  
  /**
   * The provider is fixed at construction and may be null. toString then prints null instead of a
   * display name.
   */
  private final AuthenticationProvider _authenticationProvider;
  private String _userKey;
  private String _message;
  /**
   * Status, message, user key and exception all stay null until set, and toString prints them as
   * null.
   */
  private ValidationStatus _status;
  private Throwable _exception;
  /**
   * This list is final and never replaced. getAdditionalInfo returns a read-only view over it, so
   * later additions show through to holders of the view, but they cannot modify it.
   */
  private final List<String> _additionalInfo = new ArrayList<String>();
  
  public ValidationResult(AuthenticationProvider authProvider) {
    _authenticationProvider = authProvider;
  }

  public AuthenticationProvider getAuthenticationProvider() {
    return _authenticationProvider;
  }
  
  /**
   * @return the userKey used to lookup the user on the target system or null if no user was identified
   */
  public String getUserKey() {
    return _userKey;
  }
  public void setUserKey(String userKey) {
    _userKey = userKey;
  }
  
  /**
   * @return the message provided
   */
  public String getMessage() {
    return _message;
  }
  public void setMessage(String message) {
    _message = message;
  }
  
  /**
   * @return the status
   */
  public ValidationStatus getStatus() {
    return _status;
  }
  public void setStatus(ValidationStatus status) {
    this._status = status;
  }
  
  /**
   * @return the cause of the validation issue
   */
  public Throwable getException() {
    return _exception;
  }
  public void setException(Throwable exception) {
    _exception = exception;
  }
  
  /**
   * @return useful information to assist admins and developers in resolving issues related to the validation
   */
  public List<String> getAdditionalInfo()
  {
    return Collections.unmodifiableList(_additionalInfo);
  }
  public void addAdditionalInfo(String info)
  {
    _additionalInfo.add(info);
  }
  public void addAdditionalInfo(Collection<String> info)
  {
    // addAll throws NullPointerException when the collection is null, and nothing is added in that
    // case.
    _additionalInfo.addAll(info);
  }

  @Override
  public String toString()
  {
    StringWriter result = new StringWriter();
    PrintWriter pw = new PrintWriter(result);
    pw.println("Validation Result:");
    pw.println(String.format(" Status: %s", _status));
    pw.println(String.format(" Message: %s", _message));
    pw.println(String.format(" User Key: %s", _userKey));
    pw.println(String.format(" Authentication Provider: %s", _authenticationProvider != null ? AuthenticationProviderDisplayUtils.getAuthProviderDisplayName(_authenticationProvider) : null));
    if(_exception != null)
    {
      pw.print(" Exception: ");
      // The stack trace goes into the same buffer, so the text spans several lines after the
      // Exception label.
      _exception.printStackTrace(pw);
    }
    if(!_additionalInfo.isEmpty())
    {
      pw.println(" Additional Information: ");
      for(String info : _additionalInfo)
      {
        pw.println(String.format("    %s", info));
      }
    }
    return result.toString();
  }
}
