package blackboard.platform.authentication.impl;

import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.authentication.AbstractUsernamePasswordValidator;
import blackboard.platform.authentication.AuthenticationProvider;
import blackboard.platform.authentication.ValidationResult;
import blackboard.platform.authentication.ValidationStatus;
import blackboard.platform.authentication.password.PasswordValidationAlgorithm;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.multitenancy.MultiTenancyUsernameHelper;
import blackboard.util.BundleUtil;

import java.util.Collection;
import java.util.regex.Pattern;

/**
 * The default username password validator.
 *
 */
public class DefaultUsernamePasswordValidator extends AbstractUsernamePasswordValidator
{
    
  /** 
   * Constructor of the default username password validator.
   *  @param ap authentication provider associated with this validator.
   */
  public DefaultUsernamePasswordValidator(AuthenticationProvider ap) {
    _authenticationProvider = ap;
  }
  
  /** 
   * {@inheritDoc} 
   * @see blackboard.platform.authentication.UsernamePasswordValidator#validate(java.lang.String, java.lang.String)
   */
  @Override
  public ValidationResult validate(String username, String password)
  {
    ValidationResult result = new ValidationResult(_authenticationProvider);
    try {
      User user = null;
      
      // check for a user using this username.   
      MultiTenancyUsernameHelper mtuHelper = MultiTenancyUsernameHelper.Factory.getInstance();
      // The lookup tries the multi-tenancy internal form of the name first.
      String internalUsername = mtuHelper.getInternalUsername(username);
      try
      {
        user = UserDbLoader.Default.getInstance().loadByUserName(internalUsername);
      }
      catch(KeyNotFoundException knfe)
      {
        //if the internal and doesnt match. try to load by username as was supplied.
        if(!username.equals(internalUsername))
        {
          // This fallback runs only when the raw name differs from the internal one. A hit marks
          // the context to skip username conversion.
          try
          {
            user = UserDbLoader.Default.getInstance().loadByUserName(username);
            // we loaded by the username that was on the login, tell the util to skip decoding usernames.
            mtuHelper.markSkipUsernameConversionOnContext(true);
          }
          catch (KeyNotFoundException e)
          {
            // ignore whatever this pops.  Just fall through to keep going, no user found.
          }
        }
      }
      
      // password base authentication.
      if(user != null) {
        
        // On success the user key is the name as typed, not the internal name used for the lookup.
        if(validateInternal(password, user.getPassword())) {
          // successful login.
          result.setUserKey(username);
          result.setStatus(ValidationStatus.Success);
        }else {
          // failed login.
          result.setStatus(ValidationStatus.UserDenied);
          result.setMessage(BundleUtil.getMessage("auth_provider", "login.access.denied"));
        }
      }else {
        // no user found, let validation continue.
        result.setStatus(ValidationStatus.Continue);
      }
    }
    catch(Exception e) {
      // Any exception, from the loaders or from an algorithm, becomes Error with the same
      // access-denied message as a wrong password.
      result.setStatus(ValidationStatus.Error);
      result.setException(e);
      result.setMessage(BundleUtil.getMessage("auth_provider", "login.access.denied"));
    }
    
    return result;
  }

  /**
   * Validates the password against the registered password validation algorithms.
   * @param password input password as provided by client
   * @param dbPassword password stored in database
   * @return true if input password matches password stored in db, false otherwise
   */
  private boolean validateInternal(String password, String dbPassword)
  {
    Collection<PasswordValidationAlgorithm> algorithms =
        ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.authPasswordValidationAlgorithm");

    for(PasswordValidationAlgorithm algorithm : algorithms)
    {
      String prefix = algorithm.getPrefix();
      // An algorithm with a null prefix is tried on every stored password. Otherwise it is tried
      // only when the stored value starts with its prefix taken literally. Pattern.quote stops
      // regex characters in the prefix from acting as a pattern. For example, prefix "{X}" matches
      // "{X}abc" but not "a{X}".
      if(prefix == null || dbPassword.matches(String.format("^%s.*$", Pattern.quote(prefix))))
      {
        boolean result = algorithm.validatePassword(password, dbPassword);
        // The first algorithm that returns true wins. A false result moves on to the next
        // algorithm instead of rejecting the password. With no algorithms registered, every
        // password fails.
        if(result)
          return true;
      }
    }
    
    // if we get to this point, no algorithms returned true.
    return false;
  }

  private AuthenticationProvider _authenticationProvider;
  
}
