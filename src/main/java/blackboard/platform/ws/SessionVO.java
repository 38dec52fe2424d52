/*
 * Holds the state shared by one web service session (identity fields, a per-service client SDK
 * version map, an optional extensions map and an end time) and signs it with a MAC. generateMac
 * turns the signed fields into one canonical string for WebserviceConfiguration.getMac; silentSign
 * stores the result, and sign also saves the session through WebserviceContext. validate
 * recomputes the MAC, compares it with the stored signature and destroys the session once it has
 * expired. Plain setters and addExtension do not re-sign, so after such changes validate fails
 * until silentSign or a signing method runs. lastModified, wsSessionId and createdFromTicket are
 * outside the MAC.
 */
package blackboard.platform.ws;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.util.UuidFactory;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * the 'session' is the mechanism used to pass around data shared by all the
 * webservices in this session.
 * Its contents are signed with a MAC so that tampering can be detected.
 */
public class SessionVO
    implements Serializable
{

  private static final long                  serialVersionUID       = 4396541322788376401L;

  private static final WebserviceLogger      LOG                    = WebserviceLogger.getInstance();

  private String                             uniqueId;

  private String                             userid;

  private String                             rawId;

  private String                             loginType;

  // if this session is created by a tool a non-null string will go in here
  private String                             toolIdentifier;

  private String                             clientVendorId;

  private String                             clientProgramId;

  private String                             signature;

  private long                               loginTime;

  // once set has max life of 24 hours
  private long                               endTime                = 0;

  private Calendar                           lastModified;

  private String                             wsSessionId;

  private HashMap<String, Long>              clientSDKVersions      = new HashMap<String, Long>();

  private HashMap<String, String>            extensions;

  /**
   * Returns the first listed char that does not occur in the key, so it can wrap the key
   * unambiguously; for key "a=b" it returns '/'. If the key contains every listed char, a space is
   * returned.
   */
  private char getSplitChar(String key) {
    // find an unused char from this list to split the strings
    char splitChars[] = { '=', '/', ':', ';', '!', '~', '`', '-', '_', '+', '@' };
    for(int i = 0; i < splitChars.length; i++) {
      if(key.indexOf(splitChars[i]) == -1)
        return splitChars[i];
    }
    return ' '; // just an invalid name
  }

  public String[] getClientSDKVersions()
  {
    Set<String> keys = clientSDKVersions.keySet();
    Iterator<String> i = keys.iterator();
    String key;
    String[] versions = new String[keys.size()];
    char splitChar;
    int index = 0;
    while(i.hasNext()) {
      key = i.next();
      splitChar = getSplitChar(key);
      // Each entry is delimiter, key, delimiter, value; key "svc" with version 3 gives "=svc=3".
      // Array order follows HashMap iteration and is unspecified.
      versions[index++] = (splitChar + key + splitChar + clientSDKVersions.get(key));
    }
    return versions;
  }

  /**
   * Reverses getClientSDKVersions: the first char is taken as the delimiter and the rest is split
   * at its first reappearance, so "=svc=3" gives key "svc" and version 3. Entries are merged into
   * the existing map, and a value that is not a long makes Long.valueOf throw.
   */
  public void setClientSDKVersions(String[] versions)
  {
    char splitChar;
    String parts[];
    String split;
    for(int index = 0; index < versions.length; index++) {
      splitChar = versions[index].charAt(0);
      split = "" + splitChar;
      parts = versions[index].substring(1).split(split, 2);

      // Fewer than two parts means the delimiter never reappears, as in "=svc3"; that entry is
      // logged and skipped while the rest are still read.
      if(parts.length != 2) {
        LOG.logError("Invalid version returned '" + versions[index] + "'");
      }
      else {
        clientSDKVersions.put(parts[0], Long.valueOf(parts[1]));
      }
    }
  }
  
  public String[] getExtensions()
  {
    // Returns null rather than an empty array when no extension was ever added.
    if (extensions == null) {
      return null;
    }
    Set<String> keys = extensions.keySet();
    Iterator<String> i = keys.iterator();
    String[] theExtensions = new String[keys.size()];
    String key;
    char splitChar;
    int index = 0;
    while(i.hasNext()) {
      key = i.next();
      splitChar = getSplitChar(key);
      theExtensions[index++] = (splitChar + key + splitChar + extensions.get(key));
    }
    return theExtensions;
  }

  public void setExtensions(String[] theExtensions)
  {
    // A null or empty array leaves the map uncreated, so getExtensions keeps returning null.
    if (theExtensions == null || theExtensions.length == 0)
      return;

    if (extensions == null)
      extensions = new HashMap<String, String>();

    char splitChar;
    String parts[];
    String split;
    for(int index = 0; index < theExtensions.length; index++) {
      splitChar = theExtensions[index].charAt(0);
      split = "" + splitChar;
      // The limit of 2 splits only at the first delimiter, so the value may itself contain that
      // char.
      parts = theExtensions[index].substring(1).split(split, 2);

      if(parts.length != 2) {
        LOG.logError("Invalid version returned '" + theExtensions[index] + "'");
      }
      else {
        extensions.put(parts[0], parts[1]);
      }
    }
  }

  public void addExtension(String key, String value)
  {
    if (extensions == null) {
      extensions = new HashMap<String, String>();
    }
    extensions.put(key, value);
  }

  public String findExtension(String key)
  {
    if (extensions == null) {
      return null;
    }
    return extensions.get(key);
  }

  public SessionVO()
  {
    // Colons in the generated UUID become underscores.
    uniqueId = (UuidFactory.createUuid()).replace(":", "_");
  }

  public SessionVO(long defaultLifeSeconds)
  {
    this();
    // Sets endTime without signing, so the new object has no signature until silentSign or a
    // signing method runs.
    justExtendLifetime(defaultLifeSeconds);
  }

  public String getUniqueId()
  {
    return uniqueId;
  }

  public void setUniqueId(String uniqueId)
  {
    this.uniqueId = uniqueId;
  }

  public String getUserid()
  {
    return userid;
  }

  public void setUserid(String userid)
  {
    this.userid = userid;
  }

  public String getToolIdentifier()
  {
    return toolIdentifier;
  }

  public void setToolIdentifier(String toolIdentifier)
  {
    this.toolIdentifier = toolIdentifier;
  }

  public String getClientVendorId()
  {
    return clientVendorId;
  }

  public void setClientVendorId(String clientVendorId)
  {
    this.clientVendorId = clientVendorId;
  }

  public String getClientProgramId()
  {
    return clientProgramId;
  }

  public void setClientProgramId(String clientProgramId)
  {
    this.clientProgramId = clientProgramId;
  }

  public String getSignature()
  {
    return signature;
  }

  public void setSignature(String signature)
  {
    this.signature = signature;
  }

  public long getLoginTime()
  {
    return loginTime;
  }

  public void setLoginTime(long loginTime)
  {
    this.loginTime = loginTime;
  }

  public void setClientWebServiceVersion(String serviceName, long version)
  {
    clientSDKVersions.put(serviceName, version);
    sign();
  }

  public long getClientWebServiceVersion(String serviceName)
  {
    // A service with no recorded version reports 0.
    Long version = (Long) clientSDKVersions.get(serviceName);
    if(version == null)
      return 0;
    return version.longValue();
  }

  public void extendLifetime(long seconds)
  {
    justExtendLifetime(seconds);
    sign();
  }

  /**
   * The first call counts from now, and later calls add to the current endTime rather than to now.
   * Starting from 0 with 3600 seconds gives now + 3,600,000 ms; a further 90,000 seconds would
   * pass the cap and is clamped to now + 86,400,000 ms.
   */
  private void justExtendLifetime(long seconds)
  {
    long now = System.currentTimeMillis();
    if(endTime == 0)
      endTime = now;
    endTime = endTime + seconds * 1000L;
    long max = now + 86400000L; // MAX LIFE OF 1 DAY FOR A 'SESSION'
    if(endTime > max)
      endTime = max;
  }

  public void silentSign()
  {
    signature = generateMac();
  }

  /**
   * The signature is set before saving so the stored session carries the MAC for its current
   * fields.
   */
  private void sign()
  {
    silentSign();
    WebserviceContext.saveSession(this);
  }

  public boolean validate()
  {
    String mac = generateMac();
    // A missing signature is never valid; MessageDigest.isEqual compares the UTF-8 bytes without
    // stopping at the first differing byte.
    boolean isValid = signature != null
        && MessageDigest.isEqual(mac.getBytes(StandardCharsets.UTF_8), signature.getBytes(StandardCharsets.UTF_8));
    if(isValid)
    {
      long now = System.currentTimeMillis();
      // Expiry is checked only once the MAC matches; an expired session is destroyed and reported
      // as invalid.
      if(endTime < now)
      {
        // expired, force delete of context information
        WebserviceContext.destroySession(this);
        return false;
      }
    }
    return isValid;
  }

  private String generateMac()
  {
    StringBuffer data = new StringBuffer();

    // take the important pieces
    appendField(data, uniqueId);
    appendField(data, userid);
    appendField(data, rawId);
    appendField(data, loginType);
    appendField(data, toolIdentifier);
    appendField(data, clientVendorId);
    appendField(data, clientProgramId);
    appendField(data, loginTime);
    appendField(data, endTime);

    Set<String> sdkKeySet = clientSDKVersions.keySet();
    // keySet never returns null here; sorting the keys makes the MAC independent of HashMap
    // iteration order. These key/value pairs are appended without length prefixes.
    if(sdkKeySet != null) {
      // sort them
      List<String> sdkKeys = new ArrayList<String>();
      for(String s : sdkKeySet)
        sdkKeys.add(s);
      Collections.sort(sdkKeys);

      for(String key : sdkKeys) {
        Long value = (Long) clientSDKVersions.get(key);
        data.append(key).append(value);
      }
    }

    // The extensions map is created lazily, so a null map simply adds nothing to the MAC input.
    Set<String> extensionKeySet = (extensions == null) ? null : extensions.keySet();
    if(extensionKeySet != null) {
      // sort them
      List<String> extensionKeys = new ArrayList<String>();
      for(String s : extensionKeySet)
        extensionKeys.add(s);
      Collections.sort(extensionKeys);

      for(String key : extensionKeys) {
        String value = (String) extensions.get(key);
        data.append(key).append(value);
      }
    }

    return WebserviceConfiguration.getMac(data.toString());

  }

  private static void appendField(StringBuffer data, Object value)
  {
    // A null field becomes "-1:", which differs from an empty string's "0:".
    if(value == null) {
      data.append("-1:");
      return;
    }
    String s = String.valueOf(value);
    data.append(s.length()).append(':').append(s);
  }

  public long getEndTime()
  {
    return endTime;
  }

  public void setEndTime(long endTime)
  {
    this.endTime = endTime;
  }

  public String toString()
  {
    return "{" + uniqueId + ":" + userid + ":" + clientVendorId + ":" + clientProgramId + "}";
  }

  public String getRawId()
  {
    return rawId;
  }

  public void setRawId(String rawId)
  {
    this.rawId = rawId;
  }

  public String getLoginType()
  {
    return loginType;
  }

  public void setLoginType(String loginType)
  {
    this.loginType = loginType;
  }

  public Calendar getLastModified()
  {
    return lastModified;
  }

  public void setLastModified(Calendar lastModified)
  {
    this.lastModified = lastModified;
  }
  
  public Id getWsSessionId() {
    if (wsSessionId == null) {
      return null;
    }
    Id genId;
    try {
      // The id is stored in its external string form and rebuilt here; on a PersistenceException
      // the error is logged and null is returned.
      genId = Id.generateId(WsSession.DATA_TYPE, wsSessionId);
      return genId;
    } catch (PersistenceException e) {
      LOG.logError("Failed to generate Id from " + wsSessionId, e);
      return null;
    }
  }
  
  public void setWsSessionId(Id wsSessionId) {
    // Stores the external string form that getWsSessionId parses back into an Id.
    this.wsSessionId = wsSessionId.toExternalString();
  }
  
  private boolean createdFromTicket = false;
  
  public boolean isCreatedFromTicket()
  {
    return createdFromTicket;
  }
  
  public void setCreatedFromTicket(boolean createdFromTicket)
  {
    this.createdFromTicket = createdFromTicket;
  }

}
