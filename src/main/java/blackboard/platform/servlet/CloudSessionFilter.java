package blackboard.platform.servlet;

import blackboard.data.registry.SystemRegistryUtil;
import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.NonceUtil;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceEx;
import blackboard.platform.session.BbSessionManagerServiceExFactory;
import blackboard.platform.session.impl.BbSessionImpl;
import blackboard.platform.session.impl.SessionDAO;
import blackboard.platform.session.impl.SessionInvalidationTask;
import blackboard.util.Hex;
import blackboard.util.StringUtil;

import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.lang.StringUtils;

/**
 * Converts external session headers into java objects before they
 * reach the application server. It also converts java session cookies
 * into headers so they can be returned to the router.
 */
public class CloudSessionFilter
  implements Filter
{
  /**
   * Every header carrying the "X-Blackboard-Session-" prefix is collected and covered by the
   * signature. REMOVE_SESSION_HEADER lacks the prefix and is only ever sent out.
   */
  public static final String SESSION_ID_HEADER = "X-Blackboard-Session-Id";
  public static final String USER_ID_HEADER = "X-Blackboard-Session-User";
  public static final String SITE_ID_HEADER = "X-Blackboard-Session-Site";
  public static final String XSRF_HEADER = "X-Blackboard-Session-XSRF";
  public static final String SIGNATURE_HEADER = "X-Blackboard-Session-Signature";
  public static final String TIMEOUT_HEADER = "X-Blackboard-Session-Timeout";
  public static final String REMOVE_SESSION_HEADER = "X-Blackboard-Remove-Session";
  
  private String _sharedSecret;  
  
  @Override public void init( FilterConfig filterConfig )
  {
    this._sharedSecret = ConfigurationServiceFactory.getInstance()
                                                    .getBbProperty( "bbconfig.cloud.router.secret" );
    
    // Init fails when the secret is missing, so headers are never signed with an empty key.
    if( StringUtil.isEmpty( this._sharedSecret ) )
    {
      throw new IllegalArgumentException( "bbconfig.cloud.router.secret not set" );
    }
  }

  @Override 
  public void doFilter( ServletRequest req, ServletResponse res, FilterChain chain )
    throws IOException, ServletException
  {
    // Requests that are not HTTP pass through unwrapped.
    if( req instanceof HttpServletRequest && res instanceof HttpServletResponse )
    {
      HttpServletRequest request = ( HttpServletRequest )req;
      HttpServletResponse response = ( HttpServletResponse )res;
      CloudSessionServletRequest wrappedReq = wrapRequest( request );
      
      // The session is attached before the chain runs, so downstream code sees it through the
      // session manager and getCookies.
      wrappedReq.attachValidatedSession();
      
      req = wrappedReq;
      res = wrapResponse( request, response );
    }
    
    chain.doFilter( req, res );
  }  
  
  @Override public void destroy() {}
  
  CloudSessionServletRequest wrapRequest( HttpServletRequest request )
  {
    return new CloudSessionServletRequest( request );
  }
  
  CloudSessionServletResponse wrapResponse( HttpServletRequest request, HttpServletResponse response )
  {
    return new CloudSessionServletResponse( request, response );
  }
  
  @VisibleForTesting
  String getSharedSecret()
  {
    return _sharedSecret;
  }
  
  /**
   * This wrapper will retrieve or create the incoming
   * session and propagate it through the session manager
   * and a session cookie added to the request.
   */
  class CloudSessionServletRequest
    extends HttpServletRequestWrapper
  {
    private final HttpServletRequest _request;
    private Cookie _sessionCookie;
    
    public CloudSessionServletRequest( HttpServletRequest request )
    {
      super( request );  
      this._request = request;
    }
    
    /**
     * Use headers to create a session and assign it to the request.
     * The session may need to be created from scratch if there is no session
     * stored in the database.
     */
    public void attachValidatedSession()
    {
      BbSessionImpl session = getBbSession();
      
      if( session != null )
      {
        // Expose the internal session key as a request attribute
        _request.setAttribute( "int-session-id", String.valueOf(session.getBbSessionKey()) );
          
        // Register the session with the session manager
        BbSessionManagerServiceEx sessionMgr = BbSessionManagerServiceExFactory.getInstance();
        sessionMgr.setSession( _request, session );
        
        // Add a session cookie to the request
        _sessionCookie = SessionCookieUtil.buildSessionCookie( session.getBbSecureSessionIdMd5(),
                                                               true );
      }
    }
    
    @Override
    public Cookie[] getCookies()
    {
      // If a session was attached, its cookie is appended to the real cookies. Two incoming
      // cookies give three; none gives just the session cookie.
      Cookie[] cookies = super.getCookies();
      
      if( _sessionCookie == null )
      {
        return cookies;
      }
      
      if( cookies == null )
      {
        cookies = new Cookie[0];
      }
      
      List<Cookie> cookieList = new ArrayList<Cookie>( Arrays.asList( cookies ) );
      
      cookieList.add( _sessionCookie );
      
      return cookieList.toArray( new Cookie[cookieList.size()] );
    }
    
    /**
     * Get session headers in a map
     */
    @SuppressWarnings( "unchecked" )
    Map<String, String> extractSessionHeaders()
    {
      // Case-insensitive, so lookups by the header constants match whatever case the router uses.
      Map<String, String> map = new CaseInsensitiveMap();
      
      for( String key : Collections.list( this.getHeaderNames() ) )
      {
        if( StringUtils.startsWithIgnoreCase( key, "X-Blackboard-Session-" ) )
        {
          String value = getHeader( key );
           
          map.put( key, value );
        }
      }
      
      return map;
    }
    
    /**
     * Build a signature hash of the given map so that forged session
     * headers can be detected.
     */
    String signHeaders( Map<String, String> headers )
    {
      // Canonical form: sorted keys, lowercased, as "key:value" joined by commas. For example, id
      // "abc" and user "u1" give "x-blackboard-session-id:abc,x-blackboard-session-user:u1".
      List<String> keys = new ArrayList<String>( headers.keySet() );
      List<String> pairs = new ArrayList<String>();

      Collections.sort( keys );

      for( String key : keys )
      {
        String value = headers.get( key );

        pairs.add( key.toLowerCase() + ":" + value );
      }
      
      String data = StringUtil.join( pairs, "," );
      
      try
      {
        Mac mac = Mac.getInstance( "HmacSHA1" );
        // HMAC-SHA1 over the UTF-8 bytes, keyed with the shared secret; the hex result must equal
        // the signature header.
        SecretKeySpec key = new SecretKeySpec( _sharedSecret.getBytes( "UTF-8" ), mac.getAlgorithm() );
        
        mac.init( key );

        byte[] result = mac.doFinal( data.getBytes( "UTF-8" ) );

        return new Hex( result ).toString();
      }
      catch( NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException ex )
      {
        LogServiceFactory.getInstance().logError( "Failed to sign", ex );
      }

      // A null result never equals a received signature, so a signing failure rejects the headers.
      return null;
    }
    
    /**
     * Return extracted session headers only if they have a valid signature
     */
    Map<String, String> getValidatedHeaders()
    {
      Map<String, String> headers = extractSessionHeaders();
      // The signature is taken out before signing because it is not part of the signed data. With
      // no signature, no session is attached and nothing is logged.
      String signature = headers.remove( SIGNATURE_HEADER );
      
      if( signature == null )
      {
        return null;
      }
      
      String expectedSignature = signHeaders( headers );

      if( expectedSignature == null
          || !MessageDigest.isEqual( signature.getBytes( StandardCharsets.UTF_8 ),
                                     expectedSignature.getBytes( StandardCharsets.UTF_8 ) ) )
      {
        LogServiceFactory.getInstance().logError( "Invalid cloud session signature" );
        return null;
      }

      return headers;
    }
    
    /**
     * Resurrects an existing session if possible. Otherwise a new session
     * will be created with the same unique identifier.
     */
    BbSessionImpl getBbSession()
    {
      try
      {
        // Make sure the incoming headers look good
        Map<String, String> headers = getValidatedHeaders();
        
        if( headers == null )
        {
          return null;
        }
        
        // Load the current session if there is one
        String sessionId = headers.get( SESSION_ID_HEADER );
        
        if( sessionId == null )
        {
          LogServiceFactory.getInstance().logError( "Signed cloud session headers are missing session id" );
          return null;
        }
        
        // A missing header gives false, so the access time is updated. Only "true", in any case,
        // suppresses the update.
        boolean updateAccessTime = !Boolean.valueOf( _request.getHeader( "Suppress-Session-Timestamp-Update" ) );
        
        BbSessionImpl session = BbSessionManagerServiceExFactory.getInstance()
                                                                .loadSession( sessionId, true, updateAccessTime );
        
        // The headers are signed but nothing is stored for this id, so the session is rebuilt
        // under the same id.
        if( session == null )
        {
          // No stored session: recreate it from the headers
          session = resurrectBbSession( headers );
        }
        
        return session;
      }
      catch( Exception ex )
      {
        // Any failure leaves the request without a session instead of failing it.
        LogServiceFactory.getInstance().logError( "Failed to build session", ex );
      }
      
      return null;
    }
    
    /**
     * Convert incoming message headers back into a session
     */
    BbSessionImpl resurrectBbSession( Map<String, String> headers )
      throws Exception
    {
      // Insert a new session
      BbSessionImpl session = new BbSessionImpl();
      // The row is inserted first. The hash fields set below are written by the later
      // updateSession call.
      SessionDAO.Factory.getInstance().insertSession( session );
      
      // Reusing the router's id lets loadSession find this session on later requests.
      session.setBbSecureSessionIdMd5( headers.get( SESSION_ID_HEADER ) );
      
      BbSessionManagerServiceEx sessionMgr = BbSessionManagerServiceExFactory.getInstance();
      session.setBbSessionIdMd5( sessionMgr.generateSessionHash( session ) );
      session.setBbFileServerSessionIdMd5( sessionMgr.generateSessionHash( session ) );
      session.setBbFileOneTimeSessionIdMd5( sessionMgr.generateSessionHash( session ) );
      
      // Write out the md5 values set above
      SessionDAO.Factory.getInstance().updateSession( session );
      
      // Pull fingerprint state from the request
      sessionMgr.generateSessionFingerprint( _request, session );
      
      // Authenticate a user if the headers supply one
      String userUuid = headers.get( USER_ID_HEADER );
      
      // An empty or missing user header leaves the session unauthenticated.
      if( StringUtil.notEmpty( userUuid ) )
      {
        User user = UserDbLoader.Default.getInstance().loadByUuid( userUuid );
        
        sessionMgr.authenticateSession( user, session );
      }
      
      String xsrf = headers.get( XSRF_HEADER );
      
      if( StringUtil.notEmpty( xsrf ) )
      {
        // Restoring the XSRF nonce keeps tokens issued under the earlier session valid.
        session.setGlobalKey( NonceUtil.AJAX_NONCE_KEY, xsrf );
      }
      
      return session;
    }
    
    @VisibleForTesting 
    void setSessionCookie( Cookie sessionCookie )
    {
      this._sessionCookie = sessionCookie;
    }
  }
  
  /**
   * Tells the router about session lifecycle
   * outside of the normal request lifecycle.
   */
  class CloudSessionServletResponse
    extends HttpServletResponseWrapper
  {
    private final HttpServletRequest _request;
    private final HttpServletResponse _response;

    public CloudSessionServletResponse( HttpServletRequest request, HttpServletResponse response )
    {
      super( response );
      this._request = request;
      this._response = response;
    }
    
    @Override public void addCookie( Cookie cookie )
    {
      switch( cookie.getName() )
      {
      // Not passed on to the client
      case "session_id":
        // The plain session cookie is dropped and never reaches the client.
        break;

        // Converted into router headers
      case "s_session_id":
        // The secure session cookie is turned into router headers instead of being sent.
        transformSessionCookie( cookie );
        break;

      default:
        super.addCookie( cookie );
        break;
      }
    }
    
    /**
     * Session cookies written as headers (SessionCookieUtil) take the same way as addCookie
     */
    @Override public void addHeader( String name, String value )
    {
      HttpCookie parsed = "Set-Cookie".equalsIgnoreCase( name ) ? HttpCookie.parse( value ).get( 0 ) : null;
      
      if( parsed != null && ( "session_id".equals( parsed.getName() ) || "s_session_id".equals( parsed.getName() ) ) )
      {
        Cookie cookie = new Cookie( parsed.getName(), parsed.getValue() );
        cookie.setMaxAge( (int)parsed.getMaxAge() );
        addCookie( cookie );
      }
      else
      {
        super.addHeader( name, value );
      }
    }
    
    /**
     * Detect session expiration and update instead
     */
    void transformSessionCookie( Cookie cookie )
    {
      try
      {
        // A max age of 0 means the cookie is being deleted, so the router is told to remove the
        // session.
        if( cookie.getMaxAge() == 0 )
        {
          removeSession();
        }
        else
        {
          sendSession( cookie.getValue() );
        }
      }
      catch( Exception ex )
      {
        // Either way the cookie is not forwarded; failures are only logged.
        LogServiceFactory.getInstance().logError( "Failed to process the outgoing cookie", ex );
      }
    }
    
    /**
     * Tell the router about the current session state
     */
    void sendSession( String sessionId )
      throws PersistenceException
    {
      _response.setHeader( CloudSessionFilter.SESSION_ID_HEADER, sessionId );
      _response.setHeader( CloudSessionFilter.XSRF_HEADER, NonceUtil.getAjaxNonce( _request ) );
      
      String siteId = SystemRegistryUtil.getString( "bb_cloud_site_id", null );
      
      _response.setHeader( CloudSessionFilter.SITE_ID_HEADER, siteId );
      
      int timeoutMillis = SessionInvalidationTask.getSessionTimeout();
      // Integer division truncates: 1,800,000 ms gives "1800", and 1,500 ms gives "1".
      int timeoutSeconds = timeoutMillis / 1000;
      
      _response.setHeader( CloudSessionFilter.TIMEOUT_HEADER, String.valueOf( timeoutSeconds ) );
      
      // Send over user id if there is one present
      BbSession session = BbSessionManagerServiceExFactory.getInstance().getSession( _request );
      
      // This also returns early when there is no session, so the user header is left unset.
      if( !(session instanceof BbSessionImpl) )
      {
        return;
      }
      
      try
      {
        // A KeyNotFoundException means the session has no user yet, and the user header is
        // omitted.
        User user = UserDbLoader.Default.getInstance().loadById( session.getUserId() );
        String userUuid = user.getUuid();
        
        _response.setHeader( CloudSessionFilter.USER_ID_HEADER, userUuid );
      }
      catch( KeyNotFoundException ex )
      {
        // The session doesn't represent a user yet
      }
    }
    
    void removeSession()
    {
      _response.setHeader( CloudSessionFilter.REMOVE_SESSION_HEADER, "true" );
    }
  }
}
