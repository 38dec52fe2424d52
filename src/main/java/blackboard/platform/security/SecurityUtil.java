package blackboard.platform.security;

import blackboard.data.Identifiable;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.authentication.BbSecurityException;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Permission;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * A set of utility methods that are useful for checking permissions.
 *
 */
public class SecurityUtil
{

  /**
   * Checks with the SecurityManager to see whether the requested permission is
   * granted
   * 
   * @param perm the permission to check for
   */
  public static void checkPermission(Permission perm)
  {
    if (perm == null)
    {
      return;
    }

    SecurityManager secMgr = System.getSecurityManager();
    if (secMgr == null)
    {
      return;
    }

    secMgr.checkPermission(perm);
  }

  /**
   * Formats the bytes into a string using hex notation
   */
  private static String getHexString(byte[] bytes)
  {
    char[] chars = new char[bytes.length * 2];
    for (int i = 0; i < bytes.length; i++)
    {
      chars[i * 2 + 1] = getChar(bytes[i] & 0x0F);
      chars[i * 2] = getChar((bytes[i] & 0xF0) >> 4);
    }

    String ret = new String(chars);
    return ret;
  }

  private static char getChar(int intTest)
  {
    char chRet = '0';
    chRet = Character.toUpperCase(Character.forDigit(intTest, 16));

    return chRet;
  }

  /**
   * Calculates the secure hashcode for the passed in <i>input</i>
   */
  public static String getHashValue(String input)
  {
    return getHashValue(input, "UTF-16LE");
  }

  /**
   * Calculates the secure hashcode for the passed in <i>input</i>, using the
   * passed <i>charset</i> to convert the input string to a byte array.
   */
  public static String getHashValue(String input, String charSet)
  {
    byte[] digest = getDigest(input, charSet);
    if (digest == null)
    {
      return null;
    }
    else
    {
      return getHexString(digest);
    }
  }

  /**
   * Canonical location to generate digests, for both password calculation and
   * the egg integrity check
   * 
   * @param input the string to digest
   * @param charSet the charset used to convert the input to bytes
   * @return the digest, or null if the input is null or cannot be encoded
   */
  private static synchronized byte[] getDigest(String input, String charSet)
  {
    // initialize a single MessageDigest instance
    if (_md == null)
    {
      try
      {
        _md = MessageDigest.getInstance(HASH_ALGORITHM);
      }
      catch (NoSuchAlgorithmException nsa)
      {
        // should never happen
        throw new RuntimeException("Unexpected exception", nsa);
      }
    }

    byte[] digest = null;

    if (input == null)
    {
      return null;
    }

    try
    {
      digest = _md.digest(input.getBytes(charSet));
    }
    catch (Exception exc)
    {
      LogServiceFactory.getInstance().logDebug("getDigest", exc);
    }
    finally
    {
      // cleanup ICK by resetting _md
      _md.reset();
    }

    return digest;
  }


  /**
   * Constructs an {@link blackboard.platform.security.Entitlement}, and checks
   * if the current user has been granted the entitlement.
   * 
   * @param entitlementUID The entitlement's string UID
   * 
   * @throws blackboard.platform.security.AccessException if the current user
   *           does not possess the given entitlement
   */
  public static void checkEntitlement(String entitlementUID)
      throws AccessException
  {
    if (!userHasEntitlement(entitlementUID))
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance()
          .getBundle("common");
          throw new AccessException(bundle.getString("common.accessdenied.text"), entitlementUID);
    }
  }

  /**
   * Constructs an {@link blackboard.platform.security.Entitlement}, and checks
   * if the current user has been granted the entitlement.
   * 
   * @param entitlementUID the entitlement's string UID
   * @param errMsg the error message to display to the user
   * 
   * @throws blackboard.platform.security.AccessException if the current user
   *           does not possess the given entitlement
   */
  public static void checkEntitlement(String entitlementUID, String errMsg)
      throws AccessException
  {
    if (!userHasEntitlement(entitlementUID))
    {
      throw new AccessException(errMsg, entitlementUID);
    }
  }

  /**
   * Checks that the current user has been granted the primary entitlement or any of the others.
   */
  public static void checkAnyEntitlement(String entitlementUID, String[] otherEntitlementUIDs)
      throws AccessException
  {
    checkAnyEntitlement(entitlementUID, otherEntitlementUIDs, BundleManagerFactory.getInstance()
        .getBundle("common").getString("common.accessdenied.text"));
  }

  public static void checkAnyEntitlement(String entitlementUID, String[] otherEntitlementUIDs,
      String errMsg) throws AccessException
  {
    if (!userHasEntitlement(entitlementUID) && !userHasAnyEntitlements(otherEntitlementUIDs))
    {
      throw new AccessException(errMsg, entitlementUID);
    }
  }

  /**
   * Constructs an {@link blackboard.platform.security.Entitlement}, and checks
   * if the current user has been granted the entitlement for the context.
   * 
   * @param entitlementUID The entitlement's string UID
   * @param targetContextId {@link blackboard.persist.Id} of the context, for
   *          whom the entitlement will be checked
   * 
   * @throws blackboard.platform.security.AccessException if the current user
   *           does not posses the given entitlement for the context
   */
  public static void checkEntitlementInContext(String entitlementUID,
      Id targetContextId) throws AccessException
  {
    if (!userHasEntitlementInContext(entitlementUID, targetContextId))
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(
          "common");
      throw new AccessException(
          bundle.getString("common.accessdenied.text"), entitlementUID);
    }
  }

  /**
   * Insures that the current user has the entitlement (identified by
   * <code>entitlementUID</code>) for the current context, or throws
   * BbSecurityException.
   * 
   * @param entitlementUID the entitlement's UID.
   * @param request the current HttpServletRequest
   */
  public static void requireEntitledUser(String entitlementUID,
      HttpServletRequest request) throws BbSecurityException
  {
    if (!userHasEntitlement(entitlementUID))
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(
          "common");

      String i18nKey = "common.accessdenied.text";

      throw new BbSecurityException(bundle.getString(i18nKey), request);
    }
  }

  /**
   * Checks if the current user has been granted an {@link blackboard.platform.security.Entitlement} with
   * the give UID.
   * 
   * @param entitlementUID The entitlement's string UID
   * @return true if the user has the given entitlement
   */
  public static boolean userHasEntitlement(String entitlementUID)
  {
    return userHasEntitlement(new Entitlement(entitlementUID));
  }

  /**
   * Checks if the current user has been granted the given
   * {@link blackboard.platform.security.Entitlement}.
   * 
   * @param entitlement The entitlement to check
   * @return true if the user has the given entitlement
   */
  public static boolean userHasEntitlement(Entitlement entitlement)
  {
    return getAccessManagerService().userHasEntitlement(entitlement);
  }
  
  /**
   * Checks if the given user and course membership have been granted the given
   * {@link blackboard.platform.security.Entitlement}.
   * 
   * @param user The user for which to check the entitlement.
   * @param courseMembership The course membership for which to check the
   *                         entitlement.
   * @param entitlement The entitlement to check.
   * @return True if the user has the given entitlement.
   */
  public static boolean userHasEntitlement(User user, CourseMembership courseMembership,
                                           Entitlement entitlement)
  {
    return getAccessManagerService().userHasEntitlement(user, courseMembership, entitlement);
  }
  
  public static boolean userHasEntitlement(Entitlement entitlement, Identifiable obj) 
  {
      
      return getAccessManagerService().userHasEntitlement(entitlement, obj); 
  }

  /**
   * Checks if the current user has been granted all of the given entitlements.
   * @param entitlementNames The array of entitlements to check access for
   * @return True if the user has been granted all of the given entitlements
   */
  public static boolean userHasAllEntitlements(String[] entitlementNames)
  {
    return getAccessManagerService().userHasAllEntitlements(entitlementNames);
  }

  /**
   * Checks if the current user has been granted any of the given entitlements.
   * @param entitlementNames The array of entitlements to check access for
   * @return True if the user has been granted any of the given entitlements
   */
  public static boolean userHasAnyEntitlements(String[] entitlementNames)
  {
    return getAccessManagerService().userHasAnyEntitlements(entitlementNames);
  }

  /**
   * Determines if a user has an entitlement within a context
   * 
   * @param uid uid of the desired entitlement
   * @param targetContextId id of a context
   */
  public static boolean userHasEntitlementInContext(String uid,
      Id targetContextId)
  {
    return getAccessManagerService().userHasEntitlementInContext(uid,
        targetContextId);
  }

  /**
   * Determines if a user has an entitlement within a context
   * 
   * @param entitlement
   *          entitlement to check
   * @param targetContextId
   *          id of a context
   */
  public static boolean userHasEntitlementInContext(Entitlement entitlement,
      Id targetContextId)
  {
    return getAccessManagerService().userHasEntitlementInContext(entitlement,
        targetContextId);
  }

  public static BbResourceBundle getBundle()
  {
    return BundleManagerFactory.getInstance().getBundle("security");
  }

  /**
   * Gets Set of Id objects for course contexts in which the given user has the given entitlement.
   * @param userPk1 Id for a user
   * @param entitlement Entitlement to check
   * @return the ids of the matching courses
   */
  public static Set<Id> getCourseIdsWithEntitlement(Id userPk1, Entitlement entitlement)
  {
    return getAccessManagerService().getCourseIdsWithEntitlement(userPk1, entitlement);
  }
  
  /**
   * Checks whether the given user has the supplied entitlement in the given course.
   * @param userId id of the user
   * @param courseId id of the course
   * @param entitlement entitlement to check
   * @return true if the user has the entitlement
   */
  public static boolean userHasEntitlement(Id userId, Id courseId, Entitlement entitlement)
  {
    return getAccessManagerService().userHasEntitlement(userId, courseId, entitlement);
  }

  private static AccessManagerService getAccessManagerService()
  {
    return AccessManagerServiceFactory.getInstance();
  }


  /**
   * calculates simple an unsecure 'insecureMac' or insecure shared
   * secret that is the md5 hash of &lt;sum of all char values of data&gt;
   * followed by the secret key.
   * @deprecated Use {@link #calculateMac(Map, String)} instead.
   * @param data - string to build insecureMac from
   * @param secretKey - shared secret
   * @return calculated insecureMac
   */
  @Deprecated 
  public static String calculateInsecureMac(String data, String secretKey){
    String dataValue = String.valueOf(calculateAsciiValue(data));
    return calculateHash(dataValue + secretKey);
  }

  /**
   * calculates simple an unsecure 'mac' or shared
   * secret that is an md5 hash of the values,
   * ordered by their keys, followed by the secret key.
   * 
   * The keys are sorted with a US-locale collator at PRIMARY strength.
   * 
   * @param data - map of key-value pair to build Mac
   * @param secretKey - shared secret
   * @return calculated Mac
   */
  public static String calculateMac(Map<String, String> data, String secretKey){
    Set<String> argsKeySet = data.keySet();
    
    List<String> argsKeys = new ArrayList<String>();

    for (String k : argsKeySet)
    {
       argsKeys.add(k);
    }
    
    // sort the arg names alphabetically based on locale
    // prepare the String that will be hashed as the MAC
    
    Collator coll = Collator.getInstance(Locale.US);
    coll.setStrength(Collator.PRIMARY);
    Collections.sort(argsKeys, coll);
    StringBuilder dataValue = new StringBuilder();
    for (String key : argsKeys) {
      dataValue.append(data.get(key));
    }    
    return calculateHash(dataValue + secretKey);
    
  }
  
  /**
   * Loops over the incoming string, counting up the character values.
   * 
   * @param data string
   * @return integer of running character count
   */
  public static int calculateAsciiValue(String data) {
    int total = 0;
    char[] charArray = data.toCharArray();
    for (char c : charArray) {
      total = total + c;
    }
    return total;
  }  
  
  /**
   * Calculates the Md5 hash value of a string
   * @param data string
   * @return MD5 string value
   */
  public static String calculateHash(String data) {

   byte[] bytes = null;
   //convert data String to UTF-8 byte array
    try {
      bytes = data.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      //This won't happen but just in case
      bytes = data.getBytes();
    }
    
    MessageDigest md;
    try {
      md = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      // This will never happen
      throw new SecurityException("", e);
    }
    
    byte[] md5Bytes = md.digest(bytes);

    //byte[] is not string output so use convertBytesToHex
    String md5HashStr = convertBytesToHex(md5Bytes);
    return md5HashStr;
  }

  /**
   * Takes the byte[] output of a message digest and returns it as a
   * lowercase hex string.
   *
   * @param data byte[] output of the digest
   * @return hex string
   */
  private static String convertBytesToHex(byte[] data){
    StringBuffer hexStrBuf = new StringBuffer();
    for (int i = 0; i < data.length; i++){
      int tmp = data[i];         
      if (tmp < 0){
        tmp += 256;
      }             
      String tmpStr = Integer.toHexString(tmp);
      hexStrBuf.append( (tmpStr.length() == 1) ? '0' + tmpStr : tmpStr);
    }    
    return hexStrBuf.toString();        
  }
  
  /**
   * Shared reference to MessageDigest for calculating hash values
   */
  private static MessageDigest _md;

  public static final String HASH_ALGORITHM = "MD5";

  private static final int HEX_RADIX = 16;

}
