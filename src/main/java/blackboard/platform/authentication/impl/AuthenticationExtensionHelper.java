/*
 * Gives callers lists of the extensions registered at three authentication extension points:
 * pre-validation checks, post-validation checks and post-login URL interceptors. Each public
 * getter passes its point's name to one private generic method, which asks the extension registry
 * and copies what it returns.
 */
package blackboard.platform.authentication.impl;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.platform.authentication.PostLoginUrlInterceptor;
import blackboard.platform.authentication.UsernamePasswordPostValidationCheck;
import blackboard.platform.authentication.UsernamePasswordPreValidationCheck;
import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the extensions registered at the authentication extension points, in the order the
 * extension registry gives them.
 */
public class AuthenticationExtensionHelper
{
  public static final IFactory<AuthenticationExtensionHelper> Factory = SingletonFactory.getFactory(AuthenticationExtensionHelper.class);

  public List<UsernamePasswordPreValidationCheck> getAllUsernamePasswordPreValidationChecks()
  {
    return getExtensions(UsernamePasswordPreValidationCheck.EXTENSION_POINT);
  }

  public List<UsernamePasswordPostValidationCheck> getAllUsernamePasswordPostValidationChecks()
  {
    return getExtensions(UsernamePasswordPostValidationCheck.EXTENSION_POINT);
  }

  public List<PostLoginUrlInterceptor> getAllPostLoginUrlInterceptors()
  {
    return getExtensions(PostLoginUrlInterceptor.EXTENSION_POINT);
  }

  private <T> List<T> getExtensions(String extensionPoint)
  {
    // The new ArrayList lets a caller add or remove items without touching the registry's
    // collection; T is erased at runtime, so an extension of the wrong type fails only when an
    // element is used.
    return new ArrayList<T>(ExtensionRegistryFactory.getInstance().<T>getExtensions(extensionPoint));
  }
}
