package blackboard.platform.security;

import blackboard.persist.PersistenceException;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.authentication.BbSecurityException;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceFactory;
import blackboard.util.Base64Codec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * This is an internal only class to be used to sign a string and verify a signature prior to any processing with the String that
 * the signature represents.
 * <p>
 * This class is meant as an alternative to “salting tokens” for the purpose of integrity verification of strings only. 
 * </p>
 */
final class DigitalSignatureSecretUtil
{
  protected static final String HMAC_SHA256_ALGO = "HmacSHA256";
  protected static final String UTF_8_ENCODING = "UTF-8";
  /**
   * Session key under which the signing secret is kept, either as a Base64 string or, as a
   * fallback, as a SecretKey object.
   */
  protected static final String SESSION_ATTRIBUTE = "cpR7wuy9BZk";

  /**
   * Prefers the session on the current context and otherwise looks one up from the context's
   * request.
   */
  private static BbSession getSession()
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    BbSession bbSession = ctx.getSession();
    if (bbSession == null)
    {
      bbSession = BbSessionManagerServiceFactory.getInstance().getSession(ctx.getRequest());
    }
    return bbSession;
  }

  /**
   * Returns a Base64 string, a SecretKey, or null when nothing is stored or the read failed. A
   * stored SecretKey object is moved to the string form and the object removed, so later calls
   * find the string.
   */
  private static Object getStoredKey()
  {
    BbSession bbSession = getSession();

    Object secret = null;

    try
    {
      // the key is normally stored in session as a Base64 string
      secret = bbSession.getGlobalKey(SESSION_ATTRIBUTE);
      if (secret == null)
      {
        // try to retrieve a key stored as a session object; if there is one, convert it to a string key.
        Object attr = bbSession.getGlobalObject(SESSION_ATTRIBUTE);
        if (attr != null && attr instanceof SecretKey)
        {
          secret = attr;
          // The encoded string is returned even if storing it below throws.
          secret = Base64Codec.encode(((SecretKey)attr).getEncoded());
          bbSession.setGlobalKey(SESSION_ATTRIBUTE, (String)secret);
          bbSession.removeGlobalObject(SESSION_ATTRIBUTE);
        }
      }
    }
    catch (PersistenceException e)
    {
      // we can just ignore and regenerate the key, any signatures generated previously with old key will
      // be useless at that point anyway.
      LogServiceFactory.getInstance().logError("Unable to retrieve secure signature data due to error.", e);
    }
    return secret;
  }

  /**
   * A new key is generated whenever none could be read, including after a read error. It replaces
   * the old secret, so earlier signatures no longer verify.
   */
  private static Object getOrGenerateKey() throws NoSuchAlgorithmException
  {
    Object secret = getStoredKey();

    if (secret == null) { // still was null so we need to generate a key
      secret = generateKey();
    }

    return secret;
  }

  private static Object generateKey() throws NoSuchAlgorithmException
  {
    KeyGenerator keyGen = KeyGenerator.getInstance(HMAC_SHA256_ALGO);
    keyGen.init(new SecureRandom());
    SecretKey key = keyGen.generateKey();

    // we will store the key in the current session.
    BbSession bbSession = getSession();

    String keyAsStringForSessionStorage = Base64Codec.encode(key.getEncoded());
    boolean stored = false;
    try
    {
      if (bbSession != null)
      {
        bbSession.setGlobalKey(SESSION_ATTRIBUTE, keyAsStringForSessionStorage);
        stored = true;
      }
    }
    catch (PersistenceException pe)
    {
      LogServiceFactory.getInstance().logError("Error persisting digital signature.", pe);
    }
    
    if (!stored) {
      // persisting the string key failed, so keep the secret key as a session object instead
      bbSession.setGlobalObject(SESSION_ATTRIBUTE, key);
    }

    return key;
  }

  /**
   * A stored key comes back as Base64 text and is rebuilt as an HmacSHA256 key. A freshly
   * generated key is returned as is.
   */
  private static SecretKey getSecretKey() throws Exception
  {
    Object secret = getOrGenerateKey();

    if (secret instanceof SecretKey)
      return (SecretKey)secret;

    byte[] bytSecret = secret instanceof String ? Base64Codec.decodeString((String)secret) : null;

    // A string that does not decode is treated as damaged stored data.
    if (bytSecret == null)
      throw new BbSecurityException("Unable to retrieve digital signature due to compromised data.");

    SecretKey key = new SecretKeySpec(bytSecret, HMAC_SHA256_ALGO);

    return key;
  }

  /**
   * Signs a string to provide integrity verification for the string, using a key kept in the current session.
   * 
   * @param strToSign string to be signed
   * @return signature that can be used to verify the security of the string passed to this method.
   * @throws BbSecurityException if the string could not be signed
   */
  protected static String getSignature(final String strToSign) throws BbSecurityException
  {
    String outgoingSignatureAsStr = null;
    try
    {
      SecretKey key = getSecretKey();
      final Mac mac = Mac.getInstance(key.getAlgorithm());
      mac.init(key);
      // Encoding as UTF-8 makes the same string give the same signature whatever the platform
      // charset. The HmacSHA256 output is 32 bytes, which Base64 turns into 44 characters:
      // ceil(32/3) × 4.
      byte[] utf8MsgTxt = strToSign.getBytes(UTF_8_ENCODING);
      final byte[] signature = mac.doFinal(utf8MsgTxt);
      outgoingSignatureAsStr = Base64Codec.encode(signature);
    }
    catch (Exception e)
    {
      throw new BbSecurityException("Unable to sign String due to an error.", e);
    }

    return outgoingSignatureAsStr;
  }

  /**
   * A utility to verify if a signature and String are legitimate.
   * @param strToTest The string we wish to verify the signature of.
   * @param signatureToTest The signature we wish to validate. 
   * @return true if the string to test validates with the given signature, otherwise throws a BbSecurityException.
   * 
   * @throws BbSecurityException if an error occurs or if the given string does not verify with the given signature.
   */
  protected static boolean verifySignature(final String strToTest, final String signatureToTest) throws BbSecurityException
  {
    boolean ret = false;
    String validationSignatureAsStr = null;
    Object storedKey = getStoredKey();
    // Verification needs a secret that already exists, so a session without one fails here instead
    // of signing with a newly generated key.
    if (storedKey == null || !(storedKey instanceof String || storedKey instanceof SecretKey))
    {
      throw new BbSecurityException("SECURITY EVENT: Signature valdiation failure. No stored signature to match.");
    }
    else
    {
      try
      {
        validationSignatureAsStr = getSignature(strToTest);
      }
      catch (Exception e)
      {
        throw new BbSecurityException("Unable to verify signature due to an error.", e);
      }

      // A mismatch throws, so this method only ever returns true or throws.
      if (MessageDigest.isEqual(signatureToTest.getBytes(StandardCharsets.UTF_8),
                                validationSignatureAsStr.getBytes(StandardCharsets.UTF_8)))
      {
        ret = true;
      }
      else
      {
        throw new BbSecurityException("SECURITY EVENT: Signature valdiation failure. Signatures do not match.");
      }
    }
    return ret;
  }
}
