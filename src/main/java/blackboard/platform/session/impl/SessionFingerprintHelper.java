package blackboard.platform.session.impl;

import blackboard.data.registry.SystemRegistryUtil;
import blackboard.persist.Id;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.session.BbSession;
import blackboard.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * This class encapsulates comparison and generation logic for session fingerprint-ing, which is
 * a feature concerned with comparing a persistent client-based piece of information to a client-based 
 * piece of information generated during request handling. There are two things these values can be generated 
 * from, the client IP address and the client user agent.
 * 
 * Fingerprint comparison only accounts for equality and does not concern itself with being able to 
 * compare two fingerprints closely enough (i.e. two close IP's, similar User Agent's) to allow it to pass.  
 *
 */
public class SessionFingerprintHelper
{
  
  /*
   * System registry keys for session fingerprint functionality:
   * session.fingerprint.enabled: Boolean value for toggling functionality On/Off globally
   * session.fingerprint.content: The fingerprint information component (ip, userAgent, or ipAndUserAgent)
   * session.fingerprint.action: Mismatch handling (log or logAndInvalidate)
   * session.fingerprint.filter: Boolean value for toggling filtering of ignored IPs
   */
  public static final String ENABLED_KEY = "session.fingerprint.enabled";
  public static final String CONTENT_KEY = "session.fingerprint.content";
  public static final String ACTION_KEY = "session.fingerprint.action";
  public static final String FILTER_KEY = "session.fingerprint.filter";
  
  public static enum Content {
    ip, userAgent, ipAndUserAgent;
  }
  
  public static enum Action {
    log, logAndInvalidate;
  }
 
  /**
   * Construct SessionFingerprintHelper where the ignored IPs that ought to be filtered are loaded from a file.
   * @param ipsExceptionsFile ip exceptions file
   */
  public SessionFingerprintHelper(File ipsExceptionsFile)
  {
    // A null or nonexistent file leaves the ignore list empty, so no address is ever filtered.
    if(ipsExceptionsFile != null && ipsExceptionsFile.exists())
    {
      InputStream in = null;
      try
      {
        in = new FileInputStream(ipsExceptionsFile);
        parseIgnoredIps(in);
      }
      catch(IOException ioe)
      {
        LogServiceFactory.getInstance().logError("Could not load ignored IP file for session fingerprinting.");
      }
      finally
      {
        if(in != null)
        {
          try
          {
            in.close();
          }
          catch(IOException ioe)
          {
            // nothing further to do
          }
        }
      }
    }  
  }
  
  /**
   * Construct SessionFingerprintHelper where the ignored IPs that ought to be filtered are loaded from a stream.
   * @param ipsExceptionStream ip exceptions stream
   */
  public SessionFingerprintHelper(InputStream ipsExceptionStream)
  {
    if(ipsExceptionStream != null)
    {
      parseIgnoredIps(ipsExceptionStream);
    }
  }

  /**
   * Parse the ignored IPs into subnet groups.  The ipsExceptionsInput should not be null.
   * @param ipsExceptionsInput
   */
  private void parseIgnoredIps(InputStream ipsExceptionsInput)
  {
    try
    {
      BufferedReader reader = new BufferedReader(new InputStreamReader(ipsExceptionsInput));
      String line = null;
      while( (line = reader.readLine()) != null)
      {
          // Lines not matching IP_PATTERN, including ones with surrounding spaces, are skipped
          // without logging.
          Matcher m = IP_PATTERN.matcher(line);
          if(m.matches())
          {
            long octet1 = Long.parseLong(m.group(1));
            long octet2 = Long.parseLong(m.group(2));
            long octet3 = Long.parseLong(m.group(3));
            long octet4 = Long.parseLong(m.group(4));
            String prefixStr = m.group(5);
            int prefixShift = 0;
            // With no prefix the shift stays 0, so the entry matches exactly one address. A /24
            // prefix gives a shift of 8.
            if(StringUtil.notEmpty(prefixStr))
            {
              prefixShift = 32 - Integer.parseInt(prefixStr);
            }
            long ip = octet4 + (octet3 << 8) + (octet2 << 16) + (octet1 << 24);
            // Keyed by address, so a later line with the same base address replaces the earlier
            // shift.
            _ignoredIpSubnets.put(Long.valueOf(ip), Integer.valueOf(prefixShift));
          }
      }
    }
    catch(IOException ioe)
    {
      LogServiceFactory.getInstance().logError("Could not load ignored IP file for session fingerprinting.");
    }
  }
  
  /**
   * Default constructor; no ignored IPs are loaded.
   */
  public SessionFingerprintHelper() {}
  
  /**
   * Determine whether or not session fingerprint-ing should be turned on for the 
   * given session.
   * @param session
   * @return whether or not session fingerprint-ing should be turned on for the 
   * given session
   */
  public boolean shouldFingerprintSession(BbSession session)
  {
    // Sessions without a valid user id are never fingerprinted, whatever the registry says.
    return isFingerprintingEnabled() && Id.isValid(session.getUserId());
  }
  
  /**
   * Validate a session's fingerprint.
   * 
   * @param session
   * @param reqFingerprint
   * @return whether the request fingerprint equals the session's fingerprint
   */
  public boolean validFingerprint(BbSession session, String reqFingerprint)
  {
     // The session must be a BbSessionImpl and reqFingerprint must be non-null. A null stored
     // fingerprint never matches.
     String sessionFingerprint = ((BbSessionImpl)session).getFingerprint();
     
     return (reqFingerprint.equals(sessionFingerprint));
  }
  
  /**
   * Construct a session fingerprint. A Fingerprint is a string that is based the user agent string or 
   * an IP address or both. The fingerprint is prefixed with a salt before hashing.
   * 
   * @param request
   * @return the newly generated fingerprint
   */
  public String constructFingerprint(HttpServletRequest request) 
  {	 
    Content content = getFingerprintContentSetting();
   
    String ipStr = request.getRemoteAddr();

    // Only dotted IPv4 addresses matching IP_PATTERN can be filtered; any other address form
    // always goes into the fingerprint.
    if(isIpFilteringEnabled())
    {
      Matcher m = IP_PATTERN.matcher(ipStr);
      if(m.matches())
      {
        long octet1 = Long.parseLong(m.group(1));
        long octet2 = Long.parseLong(m.group(2));
        long octet3 = Long.parseLong(m.group(3));
        long octet4 = Long.parseLong(m.group(4));
        long ip = octet4 + (octet3 << 8) + (octet2 << 16) + (octet1 << 24);
        for(Map.Entry<Long, Integer> subnet : _ignoredIpSubnets.entrySet())
        {
          if((ip >> subnet.getValue().intValue()) == (subnet.getKey().longValue() >> subnet.getValue().intValue()))
          {
            // Every ignored address contributes the same empty IP part. A client moving between
            // ignored addresses therefore keeps the same fingerprint.
            ipStr = "";
            break;
          }
        }
      }
    }
    
    // The salt always comes first, then the content selected by the setting.
    StringBuilder fingerprintBuilder = new StringBuilder(FP_SECRET);
    
    switch(content)
    {
      case ip:
        fingerprintBuilder.append(ipStr);
        break;
      case userAgent:
        // A missing User-Agent header makes getHeader return null, which StringBuilder appends as
        // the text "null".
        fingerprintBuilder.append(request.getHeader(USER_AGENT_HEADER));
        break;
      case ipAndUserAgent:
        fingerprintBuilder.append(ipStr);
        fingerprintBuilder.append(request.getHeader(USER_AGENT_HEADER));
    }
    
    // Only this hash is stored and compared; the raw address and agent are not kept.
    return SecurityUtil.getHashValue(fingerprintBuilder.toString());
  }
  
  /**
   * Is session fingerprinting enabled. true if session fingerprint-ing feature enabled. 
   * Default: true
   * 
   * @return whether session fingerprinting functionality has been enabled 
   */
  public boolean isFingerprintingEnabled() 
  {
    return SystemRegistryUtil.getBoolean(ENABLED_KEY, true);
  }
  
  /**
   * Set whether session fingerprinting feature is enabled 
   * 
   * @param fingerprintingEnabled the new fingerprinting enabled status
   */
  public void setFingerprintingEnabled(boolean fingerprintingEnabled) 
  {
    SystemRegistryUtil.setBoolean(ENABLED_KEY, fingerprintingEnabled);
  }
  
  /**
   * Get the content type used to create fingerprints based on the session.fingerprint.content system 
   * registry setting. Default: userAgent
   * 
   * @return the session fingerprint content
   */
  public Content getFingerprintContentSetting()
  {
    // valueOf is case-sensitive and throws IllegalArgumentException when the stored value names no
    // constant.
    return Content.valueOf(SystemRegistryUtil.getPersistentString(CONTENT_KEY, Content.userAgent.name()));
  }
  
  /**
   * Set the session.fingerprint.content type
   * 
   * @param content the new session fingerprint content
   */
  public void setFingerprintContentSetting(Content content) 
  {
    SystemRegistryUtil.setString(CONTENT_KEY, content.name());
  }
  
  /**
   * Gets the session fingerprint mismatch action specified by the session.fingerprint.action system registry setting
   * Default: log
   * 
   * @return the session fingerprint fail action
   */
  public Action getFingerprintActionSetting()
  {
    // As with content, an unrecognised stored value throws instead of falling back to log.
    return Action.valueOf(SystemRegistryUtil.getPersistentString(ACTION_KEY, Action.log.name()));
  }
  
  /**
   * Set the session.fingerprint.action type
   * 
   * @param action the new session fingerprint fail action
   */
  public void setFingerprintActionSetting(Action action) 
  {
    SystemRegistryUtil.setString(ACTION_KEY, action.name());
  }

  /**
   * Is IP filtering for session fingerprinting enabled.  True if session fingerprint IP filtering 
   * feature enabled.  Default: false
   * 
   * @return whether fingerprint IP filtering enabled
   */
  public boolean isIpFilteringEnabled() 
  {
    return SystemRegistryUtil.getBoolean(FILTER_KEY, false);
  }
  
  /**
   * Set whether session fingerprint IP filtering feature is enabled 
   * 
   * @param ipFilteringEnabled the new IP filtering enabled status
   */
  public void setIpFilteringEnabled(boolean ipFilteringEnabled) 
  {
    SystemRegistryUtil.setBoolean(FILTER_KEY, ipFilteringEnabled);
  }

  /**
   * This Map holds the set of ignored IP memory representations of CIDR IP subnets.
   */
  private final Map<Long, Integer> _ignoredIpSubnets = new HashMap<Long, Integer>();
  /** Constant salt prefixed to the fingerprint before hashing */
  private static final String FP_SECRET = "fp";
  private static final String USER_AGENT_HEADER = "User-Agent";
  /**
   * Four groups of 1 to 3 digits, then an optional "/" and a prefix of 0 to 2 digits. An empty
   * group 5 means no prefix.
   */
  private static final Pattern IP_PATTERN = Pattern.compile("^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})/?(\\d{0,2})$");
}
