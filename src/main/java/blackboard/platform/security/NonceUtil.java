package blackboard.platform.security;

import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.filesystem.MultipartRequest;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceFactory;
import blackboard.util.StringUtil;
import blackboard.util.UuidFactory;

import javax.servlet.http.HttpServletRequest;

/**
 * Synchronizer-token nonces kept as session global keys. A form nonce is single use: validation
 * removes its key on a match. The ajax nonce is one per session and is reused.
 */
public class NonceUtil
{
  /**
   * Also the request parameter name the form nonce is read from, for every nonceId, so the hidden
   * field and validate must agree.
   */
  public static final String NONCE_KEY = NonceUtil.class.getCanonicalName() + ".nonce";
  public static final String AJAX_NONCE_KEY = NONCE_KEY + ".ajax";

  /**
   * Creates and saves a nonce value for implementation of synchronizer tokens.
   * 
   * @param request
   *          request to store the nonce on
   * @param nonceId
   *          value used to differentiate nonce uses
   * @return a new unique nonce value
   */
  public static String create(HttpServletRequest request, String nonceId)
  {
    final BbSession session = BbSessionManagerServiceFactory.getInstance().getSession(request);
    return create(session, nonceId, request.getContextPath());
  }

  /**
   * Creates and saves a nonce value for implementation of synchronizer tokens.
   * 
   * @param session
   *          session to store the nonce on
   * @param nonceId
   *          value used to differentiate nonce uses
   * @param contextPath
   *          value used to differentiate a nonce by the context path and strengthen the security
   * @return a new unique nonce value
   */
  public static String create(BbSession session, String nonceId, String contextPath)
  {
    // The stored key embeds the nonce itself; the stored value is only a creation time, and
    // validation checks just that the key exists.
    final String nonce = UuidFactory.createFormattedUuid();
    final String key = getNonceKey(contextPath, nonce, nonceId);

    save(session, key);

    return nonce;
  }

  /**
   * Gets the nonce value for client ajax calls
   *
   * @param request
   * @return the stored value for {@code AJAX_NONCE_KEY} or a newly created value if it has not been stored
   */
  public static String getAjaxNonce(HttpServletRequest request)
  {
    try
    {
      final BbSession session = BbSessionManagerServiceFactory.getInstance().getSession(request);
      // Created on first use and kept for the session; validateAjaxNonce never removes it.
      String ajaxNonce = session.getGlobalKey(AJAX_NONCE_KEY);
      if(StringUtil.isEmpty(ajaxNonce))
      {
        ajaxNonce = UuidFactory.createFormattedUuid();
        session.setGlobalKey(AJAX_NONCE_KEY, ajaxNonce);
      }
      return ajaxNonce;
    }
    catch(PersistenceException e)
    {
      throw new PersistenceRuntimeException();
    }
  }

  /**
   * Gets the ajax nonce and validates it against the ajax request parameter nonce.
   *
   * @param request
   * @return true if the nonces match, or false otherwise
   */
  public static boolean validateAjaxNonce(HttpServletRequest request)
  {
    final String storedNonce = getAjaxNonce(request);
    final String requestNonce = request.getParameter(AJAX_NONCE_KEY);
    // storedNonce is never empty here, so a missing request parameter compares against null and
    // gives false.
    return storedNonce.equals(requestNonce);
  }


  /**
   * Validates a nonce value from the request parameters vs a value stored in the session.
   * 
   * @param request
   *          request containing the parameters and session.
   * @param nonceId
   *          value used to differentiate nonce uses
   * @return true if the nonce is valid, false otherwise.
   */
  public static boolean validate(HttpServletRequest request, String nonceId)
  {
    return validate(request, nonceId, request.getContextPath());
  }

  /**
   * Validates a nonce value from the request parameters vs a value stored in the session.
   * 
   * @param request
   *          request containing the parameters and session.
   * @param nonceId
   *          value used to differentiate nonce uses
   * @param contextPath
   *          context path the nonce was created for
   * @return true if the nonce is valid, false otherwise.
   */
  public static boolean validate(HttpServletRequest request, String nonceId, String contextPath)
  {
    // nonceId and context path only select the session key; they are not part of the parameter
    // name.
    final String nonce = request.getParameter(NONCE_KEY);
    if(StringUtil.notEmpty(nonce))
    {
      final BbSession session = BbSessionManagerServiceFactory.getInstance().getSession(request);
      final String key = getNonceKey(contextPath, nonce, nonceId);
      // The key must match context path, nonceId and nonce exactly, so a nonce created under
      // another id or context path is not found.
      if(null != get(session, key))
      {
        // Removing on success makes each nonce valid once; resubmitting the same form fails.
        remove(session, key);
        return true;
      }
    }
    return false;
  }

  /**
   * Validates the nonce, optionally requiring the method to be a POST
   *
   * @param request
   * @param nonceId
   * @return
   */
  public static boolean validate(HttpServletRequest request, String nonceId, boolean isPostRequest){
    return validate(request, nonceId, request.getContextPath(), isPostRequest);
  }

  /**
   * Validates the nonce, optionally requiring the method to be a POST
   *
   * @param request
   * @param nonceId
   * @return
   */
  public static boolean validate(HttpServletRequest request, String nonceId, String contextPath, boolean isPostRequest){
    // The method check comes first so a non-POST request is rejected without consuming the nonce.
    if(isPostRequest && !"POST".equalsIgnoreCase(request.getMethod()))
    {
      return false;
    }
    return validate(request, nonceId, contextPath);
  }

  /**
   * Validates a nonce value from a MultipartRequest vs a value stored in the session.
   * 
   * @param mr
   *          multi part request containing the parameters
   * @param request
   *          containing the session.
   * @param nonceId
   *          value used to differentiate nonce uses
   * @return true if the nonce is valid, false otherwise.
   */
  public static boolean validate(MultipartRequest mr, HttpServletRequest request, String nonceId)
  {
    // The nonce comes from the parsed multipart parameters; the session and context path still
    // come from the servlet request.
    final String nonce = mr.getParameter(NONCE_KEY);
    if(StringUtil.notEmpty(nonce))
    {
      final BbSession session = BbSessionManagerServiceFactory.getInstance().getSession(request);
      final String key = getNonceKey(request.getContextPath(), nonce, nonceId);
      if(null != get(session, key))
      {
        remove(session, key);
        return true;
      }
    }
    return false;
  }

  /**
   * Generates a html hidden tag containing the nounce value
   * <p>
   * e.g. {@code <input type='hidden' name='blackboard.platform.security.NonceUtil.nonce' value='bbd4aebf-60ed-4b71-9713-11741db7748d'>}
   * 
   * @param contextPath
   *          contextPath used to differentiate a nonce by the context path and strengthen the security
   * @param session
   *          session to store the nonce on
   * @param nonceId
   *          value used to differentiate nonce uses
   * @return the input html tag string
   */
  public static String getNonceHtmlString(BbSession session, String nonceId, String contextPath)
  {
    // Every call creates and stores a fresh nonce, so rendering a form twice leaves two valid keys
    // in the session.
    final StringBuilder buf = new StringBuilder();
    buf.append("<input type='hidden' name='").append(NONCE_KEY).append("' value='");
    buf.append(create(session, nonceId, contextPath)).append("'>");
    return buf.toString();
  }

  /**
   * Gets a html hidden tag containing the nounce value
   * <p>
   * e.g. {@code <input type='hidden' name='blackboard.platform.security.NonceUtil.nonce' value='bbd4aebf-60ed-4b71-9713-11741db7748d'>}
   *
   * @param request
   *          request to store the nonce on
   * @param nonceId
   *          value used to differentiate nonce uses
   * @return the input html tag string
   */
  public static String getNonceHtmlString(HttpServletRequest request, String nonceId)
  {
    BbSession session = BbSessionManagerServiceFactory.getInstance().getSession(request);
    return getNonceHtmlString(session, nonceId, request.getContextPath());
  }

  private static void save(BbSession session, String key)
  {
    // overwrite any previous
    try
    {
      // The timestamp is only a marker; get is used solely for a non-null test.
      session.setGlobalKey(key, String.valueOf(System.currentTimeMillis()));
    }
    catch(PersistenceException pex)
    {
      throw new PersistenceRuntimeException(pex);
    }
  }

  private static String get(BbSession session, String key)
  {
    try
    {
      return session.getGlobalKey(key);
    }
    catch(PersistenceException pex)
    {
      throw new PersistenceRuntimeException(pex);
    }
  }

  private static void remove(BbSession session, String key)
  {
    try
    {
      session.removeGlobalKey(key);
    }
    catch(PersistenceException pex)
    {
      // A failed removal is only logged, so validate still returns true after a match.
      LogServiceFactory.getInstance().logError(pex.getMessage(), pex);
    }
  }

  /**
   * Creates a composite key that includes the context path, nonce and nonceID.
   * <p>
   * The uniqueness of the context specific path should strengthen the security of the nonce value
   *
   * @param contextPath
   * @param nonce
   * @param nonceId
   * @return a composite key
   */
  private static String getNonceKey(final String contextPath, final String nonce, final String nonceId)
  {
    // e.g. context path "/webapps/app", nonceId "edit" and nonce "n1" give "/webapps/app/edit/n1".
    final StringBuilder keyBuilder = new StringBuilder(contextPath).append('/').append(nonceId).append('/').append(nonce);
    return keyBuilder.toString();
  }

  
}
