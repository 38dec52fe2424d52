package blackboard.platform.authentication.impl;

import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.authentication.AuthenticationEvent;
import blackboard.platform.authentication.AuthenticationManagerEx;
import blackboard.platform.authentication.AuthenticationOneTimeEvent;
import blackboard.platform.authentication.AuthenticationOneTimeLogin;
import blackboard.platform.authentication.AuthenticationProvider;
import blackboard.platform.authentication.AuthenticationProviderManagerEx;
import blackboard.platform.authentication.EventType;
import blackboard.platform.authentication.PostLoginUrlInterceptor;
import blackboard.platform.authentication.UsernamePasswordPostValidationCheck;
import blackboard.platform.authentication.UsernamePasswordPreValidationCheck;
import blackboard.platform.authentication.ValidationResult;
import blackboard.platform.authentication.ValidationStatus;
import blackboard.platform.authentication.ValidationSummary;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.multitenancy.MultiTenancyUsernameHelper;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.authentication.HttpAuthUtil;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceFactory;
import blackboard.platform.session.impl.NullSession;
import blackboard.util.BundleUtil;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is the framework default implementation of the
 * {@link AuthenticationManagerEx} interface.
 *
 */
public class AuthenticationManagerImpl implements AuthenticationManagerEx
{

  /**
   * 
   * @see blackboard.platform.authentication.AuthenticationManager#findUser(java.lang.String, blackboard.platform.authentication.AuthenticationProvider)
   */
  public User findUser(String userKey, AuthenticationProvider ap)
  {
    // Returns null when there is no match, the lookup method is unhandled, or any error occurs.
    // Only unexpected errors are logged.
    try
    {
      UserDbLoader loader = UserDbLoader.Default.getInstance();
      
      switch(ap.getLookupMethod())
      {
        case Username:
          
          // Username lookups go through the multi-tenancy internal name. Batch uid lookups use the
          // key as given.
          MultiTenancyUsernameHelper mtuHelper = MultiTenancyUsernameHelper.Factory.getInstance();
          String username = mtuHelper.getInternalUsername(userKey);
          return loader.loadByUserName(username);
          
        case BatchUid:
          
          return loader.loadByBatchUid(userKey);
          
        // Falls out of the switch to the null return below.
        default:
          
          // Do nothing.  A null will get returned to the method caller
      }
    }
    catch(KeyNotFoundException knfe)
    {
      // Do nothing, this is expected in most cases
    }
    catch(Exception e)
    {
      LogServiceFactory.getInstance().logError("Unexpected error finding user: " + userKey, e);
    }
    
    // There was no user returned or a KeyNotFoundException was thrown.  Either way
    // there is nothing to return and the process should continue
    return null;
  }
  
  
  /**
   * @see blackboard.platform.authentication.AuthenticationManager#getLoginUrl(java.lang.String)
   */
  public String getLoginUrl(String destinationUrl)
  {
    // For example, "/x" gives "/?new_loc=" followed by the URL-encoded "/x". A null or empty
    // destination gives "/".
    if(StringUtil.notEmpty(destinationUrl))
    {
      return String.format("/?new_loc=%s", UrlUtil.encodeUrl(destinationUrl));
    }
    
    return "/";
  }
  
  
  /**
   * @see blackboard.platform.authentication.AuthenticationManager#validateUser(java.lang.String, java.lang.String, javax.servlet.http.HttpServletRequest)
   */
  public ValidationSummary validateUser(String username, String password, HttpServletRequest request)
  {
    // The finally block resets the skip-conversion flag on the context on every return or
    // exception path.
    try
    {
      // Define our return type
      ValidationSummaryImpl summary = new ValidationSummaryImpl();
      
      // Now define a validation chain that we can track failed attempts
      UsernamePasswordValidationChainImpl chain = new UsernamePasswordValidationChainImpl();
      summary.setValidationChain(chain);
      
      // Set the status to continue.  This will be changed once we validate we have a good username/password
      summary.setStatus(ValidationStatus.Continue);
      
      // Get a reference to our extension helper
      AuthenticationExtensionHelper extensionHelper = AuthenticationExtensionHelper.Factory.getInstance();
      AuthenticationProviderManagerEx authProviderMgr = AuthenticationProviderManagerEx.Factory.getInstance();
      UsernamePasswordAuthenticationProviderFilterHelper filterHelper = UsernamePasswordAuthenticationProviderFilterHelper.Factory.getInstance();
      
      // The converted name is recorded first, so denied and not-found summaries still carry it.
      String attemptedUsername = MultiTenancyUsernameHelper.Factory.getInstance().getInternalUsername(username);
      summary.setAttemptedUsername(attemptedUsername);

      // Go through each authentication provider and look for the user to validate
      boolean doValidation = true;
      ValidationResult vResult = null;
      
      // First process the pre-validation checks
      List<UsernamePasswordPreValidationCheck> preValidationChecks = extensionHelper.getAllUsernamePasswordPreValidationChecks();
      // Pre-checks get the raw username and run in order. The first UserDenied stops the remaining
      // pre-checks and all provider validation. Other statuses are recorded in the chain and
      // otherwise ignored.
      for(UsernamePasswordPreValidationCheck preValidationCheck : preValidationChecks)
      {
        // Do the check
        vResult = preValidationCheck.preValidationChecks(username, password);
        chain.addPreValidationCheckResult(vResult);
        
        // See if we need to set our values based on the validation result
        if(vResult.getStatus() == ValidationStatus.UserDenied)
        {
          // There was a pre-validation step that failed.  Set our return values
          // and quit the process.
          doValidation = false;
          summary.setMessage(vResult.getMessage());
          summary.setStatus(ValidationStatus.UserDenied);
          break;
        }
      }
      
      // Make sure we should continue processing
      if(doValidation)
      {
        // Get the config for if we are stopping on an error
        boolean continueOnError = authProviderMgr.isContinueOnError();
        
        // Get all enabled and username-based authentication providers
        List<AuthenticationProvider> providers = authProviderMgr.loadUserPassAuthenticationProviders(true);
        
        // Common code to do our individual searches.
        // 
        // Go through each provider, see if it applies and we have a match
        for(AuthenticationProvider provider : providers)
        {
          // See if this user has passed our filter
          if(!filterHelper.providerPassesFilters(provider, chain, request))
          {
            // This provider was filtered out.  Go to the next one
            continue;
          }
          
          // Now perform our validation with the provider's handler
          ValidationResult result = provider.getHandler().getUsernamePasswordValidator(provider).validate(username, password);
          // Every provider that passes the filters has its result recorded, whatever its status.
          chain.addValidationResult(result);
          
          // Evaluate the result status
          ValidationStatus status = result.getStatus();
          // The first UserDenied or Success ends the loop, so providers later in the list are
          // never tried.
          if(status == ValidationStatus.UserDenied)
          {
            
            attemptedUsername = MultiTenancyUsernameHelper.Factory.getInstance().getInternalUsername(username);
            summary.setAttemptedUsername(attemptedUsername);
            summary.setMatchingAuthenticationProvider(provider);
            summary.setMessage(result.getMessage());
            summary.setStatus(ValidationStatus.UserDenied);
            break;
          }
          else if(status == ValidationStatus.Success)
          {
            // We have a validated username/password.  
            String userKey = result.getUserKey();
            attemptedUsername = MultiTenancyUsernameHelper.Factory.getInstance().getInternalUsername(username);
            summary.setAttemptedUsername(attemptedUsername);
            summary.setMatchingAuthenticationProvider(provider);
            summary.setUserKey(userKey);
            // findUser may return null, so a Success summary can carry a null user. The
            // post-checks receive that value.
            summary.setUser(findUser(userKey, provider));
            summary.setMessage(null);
            summary.setStatus(ValidationStatus.Success);
            break;
          }
          else if(status == ValidationStatus.Error)
          {
            // With continueOnError off, the first Error ends the search. Otherwise the status is
            // reset to Continue and the next provider is tried.
            if(!continueOnError)
            {
              // An error occurred and we don't continue on error.  Abort the process.
              summary.setMatchingAuthenticationProvider(provider);
              summary.setMessage(result.getMessage());
              summary.setStatus(ValidationStatus.Error);
              break;
            }
            else
            {
              // Ignore the error and keep searching the remaining providers
              summary.setStatus(ValidationStatus.Continue);
            }
          }
        }
        
        // We continue but there was no valid user and password
        if(summary.getStatus() == ValidationStatus.Continue)
        {
          // Reached when no provider decided, the provider list was empty, or every error was
          // skipped. The caller gets UserNotFound with the generic access-denied message.
          summary.setStatus(ValidationStatus.UserNotFound);
          summary.setMessage(BundleUtil.getMessage("auth_provider", "login.access.denied"));
        }
        else if(summary.getStatus() == ValidationStatus.Success)
        {
          // We previously had a successful username/password.  We need to process the post validation checks
          List<UsernamePasswordPostValidationCheck> postValidationChecks = extensionHelper.getAllUsernamePasswordPostValidationChecks();
          // Post-checks run only after a Success. The first UserDenied overrides the status and
          // message, but the matching provider and user stay set.
          for(UsernamePasswordPostValidationCheck postValidationCheck : postValidationChecks)
          {
            // Do the check
            vResult = postValidationCheck.postValidationChecks(summary.getUser());
            chain.addPostValidationCheckResult(vResult);
            
            // See if we need to set our values based on the validation result
            if(vResult.getStatus() == ValidationStatus.UserDenied)
            {
              // There was a post-validation step that failed.  Set our return values
              // and quit the process.
              summary.setMessage(vResult.getMessage());
              summary.setStatus(ValidationStatus.UserDenied);
              break;
            }
          }
        }
      }
      
      // Return the summary information
      return summary;
    }
    finally
    {
      // Reset the username conversion flag on the context
      MultiTenancyUsernameHelper.Factory.getInstance().markSkipUsernameConversionOnContext(false);
    }
  }
  

  /**
   * @see blackboard.platform.authentication.AuthenticationManager#createOneTimeLogin(java.lang.String, java.lang.String, java.util.Calendar)
   */
  public AuthenticationOneTimeLogin createOneTimeLogin(String username, String entryCode, Calendar expirationDate) throws KeyNotFoundException
  {
    // These defaults are what gets logged when creation fails before they are replaced: no ticket,
    // the raw username and an empty message.
    String ticketString = null;
    String userString = username;
    String msg = "";
    
    // Define a value that we will end up returning
    AuthenticationOneTimeLogin otl = null;
    
    // Get a reference to our dao
    AuthenticationOneTimeLoginDAO otlDAO = AuthenticationOneTimeLoginDAO.Factory.getInstance();
    
    // Every outcome passes through the finally block, so one LoginCreated event is fired for
    // success and failure alike. Exceptions not caught below are logged with the empty message.
    try
    {      
      // Load up the user
      UserDbLoader loader = UserDbLoader.Default.getInstance();
      // The raw username is used here, without the multi-tenancy conversion applied in findUser.
      User user = loader.loadByUserName(username);
      
      // Create our one time login object
      otl = new AuthenticationOneTimeLogin();
      otl.setUserId(user.getId());
      // Only the hash of the entry code is stored. validateOneTimeLogin compares against a hash of
      // the entered code.
      otl.setEntryCode(SecurityUtil.getHashValue(entryCode));
      otl.setExpirationDate(expirationDate);
      
      // The ticket is read only after persist.
      otlDAO.persist(otl);
      
      BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
      String formattedExpiry = locale.formatDateTime(otl.getExpirationDate().getTime(), 
          BbLocale.Date.SHORT, BbLocale.Time.LONG);
      
      // Set our variables for logging
      ticketString = otl.getTicket();
      userString = user.getUserName();
      msg = String.format("One time login ticket created.  User: %s, Ticket Id: %s, Expiration: %s", 
          userString, ticketString, formattedExpiry);
    }
    catch(KeyNotFoundException knfe)
    {
      // set our message and rethrow the exception.  The attempt will still be logged
      msg = String.format("One time login ticket creation failed.  Username does not exist: %s", username);
      throw knfe;
    }
    catch(PersistenceException pe)
    {
      // set our message and throw the appropriate runtime exception
      msg = String.format("One time login ticket creation failed.  Error Message: %s", pe.getMessage());
      // Checked persistence failures leave as the unchecked PersistenceRuntimeException.
      throw new PersistenceRuntimeException(pe);
    }
    finally
    {
      // Log our attempt
      logTicket(ticketString, msg, userString, null, EventType.LoginCreated);
    }
    
    return otl;
  }
  

  /**
   * @see blackboard.platform.authentication.AuthenticationManager#isValidOneTimeLoginTicket(java.lang.String, javax.servlet.http.HttpServletRequest)
   */
  public boolean isValidOneTimeLoginTicket(String ticket, HttpServletRequest request)
  {
    // Initialize a result to send back
    boolean result = false;
    
    // Get a reference to our dao file
    AuthenticationOneTimeLoginDAO otlDAO = AuthenticationOneTimeLoginDAO.Factory.getInstance();
    
    // Checks only that the ticket exists and has not expired. The entry code is not checked and
    // the ticket is not consumed.
    try
    {
      // Get the current date and time
      Calendar now = Calendar.getInstance();
      
      // Lookup the one-time-login ticket
      AuthenticationOneTimeLogin otl = otlDAO.loadByTicket(ticket);
      
      // Check to see if the login is valid
      if(otl.getExpirationDate().after(now))
      {
        // The ticket has not expired yet
        result = true;
      }
      else
      {
        // On the expired path, the user is loaded only to put a username in the log.
        try
        {
          // The ticket is not valid since it was found but has expired
          UserDbLoader userLoader = UserDbLoader.Default.getInstance();
          User user = userLoader.loadById(otl.getUserId());
          
          // Log the error
          logInvalidTicket(ticket, "Ticket has expired.", user.getUserName(), request);
        }
        catch(KeyNotFoundException knfe)
        {
          logInvalidTicket(ticket, "User associated to ticket no longer exists.", null, request);
        }
        catch(PersistenceException pe)
        {
          // A PersistenceRuntimeException skips clearExpired below.
          throw new PersistenceRuntimeException(pe);
        }
      }
    }
    catch(KeyNotFoundException knfe)
    {
      // After either catch, clearExpired runs.
      logInvalidTicket(ticket, "Ticket does not exist.", null, request);
    }
    
    // Call the clearExpired method for some database housekeeping
    otlDAO.clearExpired();
    
    return result;
  }

  
  /**
   * @see blackboard.platform.authentication.AuthenticationManager#validateOneTimeLogin(java.lang.String, java.lang.String, javax.servlet.http.HttpServletRequest)
   */
  public User validateOneTimeLogin(String ticket, String entryCode, HttpServletRequest request)
  {
    // Initialize a result to send back
    User result = null;
    
    // Get a reference to our dao file
    AuthenticationOneTimeLoginDAO otlDAO = AuthenticationOneTimeLoginDAO.Factory.getInstance();
    
    try
    {
      // Get the current date and time
      Calendar now = Calendar.getInstance();
      
      // Lookup the one-time-login ticket
      AuthenticationOneTimeLogin otl = otlDAO.loadByTicket(ticket);
      // The user is loaded before the expiry check so every failure log can name the user.
      try
      {
        // Lookup the user to set as the result
        UserDbLoader userLoader = UserDbLoader.Default.getInstance();
        User user = userLoader.loadById(otl.getUserId());
        
        // Check to see if the login is valid
        if(otl.getExpirationDate().after(now))
        {
          // The ticket has not expired yet.  Now we need to check the entry code
          if(StringUtil.notEmpty(entryCode) && otl.getEntryCode().equals(SecurityUtil.getHashValue(entryCode)))
          {
            // Since the entry code is valid, set the user as our result, delete the one-time-login ticket and log
            // the successful event
            result = user;
            // The ticket is deleted only on a successful entry, which makes it single-use. A wrong
            // or empty entry code leaves it usable until it expires.
            otlDAO.deleteById(otl.getId());
            String msg = String.format("One time login succeeded.  User: %s, Ticket Id: %s",
                user.getUserName(), otl.getTicket());
            logTicket(otl.getTicket(), msg, user.getUserName(), request, EventType.Login);
          }
          else
          {
            // The entry code doesn't match
            logInvalidTicket(ticket, "Entered entry code does not match.", user.getUserName(), request, EventType.FailedLogin_Password);
          }
        }
        else
        {
          // The ticket is not valid since it was found but has expired
          logInvalidTicket(ticket, "Ticket has expired.", user.getUserName(), request);
        }
      }
      catch(KeyNotFoundException knfe)
      {
        // A missing user ends validation here, regardless of expiry or entry code.
        logInvalidTicket(ticket, "User associated to ticket no longer exists.", null, request);
      }
      catch(PersistenceException pe)
      {
        throw new PersistenceRuntimeException(pe);
      }
    }
    catch(KeyNotFoundException knfe)
    {
      // result stays null unless the ticket exists, has not expired, its user exists and the entry
      // code matches.
      logInvalidTicket(ticket, "Ticket does not exist.", null, request);
    }
    
    // Call the clearExpired method for some database housekeeping
    otlDAO.clearExpired();
    
    return result;
  }
  
  
  /**
   * This method will log an invalid ticket to the authentication log as well
   * as perform the listener notification tasks.
   * @param ticket
   * @param reason
   */
  private void logInvalidTicket(String ticket, String reason, String userName, HttpServletRequest request)
  {
    // The four-argument form records the failure as FailedLogin_Username. Only a wrong entry code
    // uses FailedLogin_Password.
    logInvalidTicket(ticket, reason, userName, request, EventType.FailedLogin_Username);
  }
  
  
  /**
   * This method will log an invalid ticket to the authentication log as well
   * as perform the listener notification tasks.
   * @param ticket
   * @param reason
   */
  private void logInvalidTicket(String ticket, String reason, String userName, HttpServletRequest request, EventType eType)
  {
    // For ticket T and reason R the message is "One time login failed for ticket: T. R.".
    String msg = String.format("One time login failed for ticket: %s. %s.", ticket, reason);
    logTicket(ticket, msg, userName, request, eType);
  }
  
  
  /**
   * This method will log any one-time-login event to the authentication log as 
   * well as perform the listener notification tasks.
   * @param ticket
   * @param message
   * @param userName
   * @param request
   * @param eType
   */
  private void logTicket(String ticket, String message, String userName, HttpServletRequest request, EventType eType)
  {
    // Get a null session if we don't have one assigned
    BbSession session = new NullSession();
    
    // Any failure to get the session, including a null request from createOneTimeLogin, falls back
    // to the NullSession.
    try
    {
      // See if we can get the real session
      session = BbSessionManagerServiceFactory.getInstance().getSession(request);
    }
    catch(Exception e) { /* Do nothing here */ }
    
    // Build the authentication event
    AuthenticationEvent ev = new AuthenticationOneTimeEvent(eType, new Date(), 
        userName, message, null, session, request, ticket);
    
    // Now, fire the event
    AuthenticationListenerHelper.Factory.getInstance().fireAuthenticationEvent(ev);
  }
  
  
  /**
   * @see blackboard.platform.authentication.AuthenticationManager#redirectAfterLogin(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.String)
   */
  public void redirectAfterLogin(HttpServletRequest request, HttpServletResponse response, String destinationUrl) throws IOException
  {
    // With no interceptors, or none returning a URL, the redirect goes to destinationUrl
    // unchanged.
    String redirectUrl = destinationUrl;
    
    // Load up all the post url interceptors
    List<PostLoginUrlInterceptor> urlInterceptors = AuthenticationExtensionHelper.Factory.getInstance().getAllPostLoginUrlInterceptors();
    
    // Get the current user in the context
    User user = ContextManagerFactory.getInstance().getContext().getUser();
    
    // Go through each url interceptor
    for(PostLoginUrlInterceptor urlInterceptor : urlInterceptors)
    {
      // Get the url from the interceptor.  If the url is not empty then leave the loop
      // and assign the redirect url.  If it is empty or null, continue through each
      // interceptor until all have yet to return a url
      String url = urlInterceptor.getPostLoginUrl(user, destinationUrl);
      // The first non-empty URL wins. Each interceptor is given the original destinationUrl, not
      // an earlier interceptor's result.
      if(StringUtil.notEmpty(url))
      {
        redirectUrl = url;
        break;
      }
    }
    
    // Redirect to the destination url
    HttpAuthUtil.sendRedirect(request, response, redirectUrl);
  }
}
