/*
 * Covers four security helpers, each needing a started platform except the hash test.
 * Session-keyed signatures need a context whose request carries a session; a signature verifies
 * only for the same text in the session that signed it. Form nonces are bound to an id, are
 * accepted only once and only on a POST, and must survive earlier rejected tries. The ajax nonce
 * is fixed per session and reusable. A proxy request stands in for the servlet request, with the
 * session bound to it through the session manager.
 */
package blackboard.platform.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.encryption.SecurityProvider;
import blackboard.platform.security.authentication.BbSecurityException;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceEx;
import blackboard.platform.session.BbSessionManagerServiceExFactory;
import blackboard.test.TestPlatform;
import blackboard.util.Base64Codec;
import blackboard.util.SSHACodec;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

/**
 * Signatures, nonces and salted hashes: strings signed with the key of the current session,
 * single-use form nonces and the session's ajax nonce, and {SSHA} hashes.
 */
class SignNonceHashJobsTest
{
  /** A POST request to localhost carrying the given session, attributes and parameters. */
  private static HttpServletRequest request(BbSession session, Map<String, String> params, String method)
  {
    // Each call gets a fresh attribute map, so attributes set on one request are not seen by the
    // next; only the bound session links them.
    Map<String, Object> attributes = new HashMap<String, Object>();
    HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
        new Class<?>[] { HttpServletRequest.class }, (proxy, m, args) -> {
          switch (m.getName())
          {
            case "getAttribute": return attributes.get(args[0]);
            case "setAttribute": attributes.put((String) args[0], args[1]); return null;
            case "removeAttribute": attributes.remove(args[0]); return null;
            case "getParameter": return params.get(args[0]);
            case "getServerName": return "localhost";
            case "getContextPath": return "/webapps/t2";
            case "getRequestURI": return "/webapps/t2/page";
            case "getRequestURL": return new StringBuffer("http://localhost/webapps/t2/page");
            case "getMethod": return method;
            case "isSecure": return false;
            case "getServerPort": return 80;
            // Identity-based hashCode and equals let the proxy act as a distinct key if the
            // platform keeps requests in hash-based collections.
            case "hashCode": return System.identityHashCode(proxy);
            case "equals": return proxy == args[0];
            // Any other method returns null; methods with a primitive return type must be listed
            // above, as a null for them throws NullPointerException.
            default: return null;
          }
        });
    BbSessionManagerServiceExFactory.getInstance().setSession(req, session);
    return req;
  }

  @Test
  void aStringSignedInASessionVerifiesOnlyUnchangedAndOnlyThere() throws Exception
  {
    TestPlatform.start();
    BbSessionManagerServiceEx mgr = BbSessionManagerServiceExFactory.getInstance();
    // The signature is taken under the context of a GET request of a new session.
    ContextManagerFactory.getInstance().setContext(request(mgr.createSession(), new HashMap<String, String>(), "GET"));
    String signature;
    try
    {
      signature = DigitalSignatureSecretUtil.getSignature("course_id=_12_1");
      // The length is fixed at 44, and the same text signs identically within one session.
      assertEquals(44, signature.length());
      assertEquals(signature, DigitalSignatureSecretUtil.getSignature("course_id=_12_1"));
      assertTrue(DigitalSignatureSecretUtil.verifySignature("course_id=_12_1", signature));
      assertThrows(BbSecurityException.class,
                   () -> DigitalSignatureSecretUtil.verifySignature("course_id=_13_1", signature));
    }
    finally
    {
      // The context is released in finally so a failed assertion does not leave it bound for later
      // tests.
      ContextManagerFactory.getInstance().releaseContext();
    }

    // Another session has no key: nothing verifies there.
    ContextManagerFactory.getInstance().setContext(request(mgr.createSession(), new HashMap<String, String>(), "GET"));
    // This second context belongs to a newly created session, distinct from the one that signed.
    try
    {
      assertThrows(BbSecurityException.class,
                   () -> DigitalSignatureSecretUtil.verifySignature("course_id=_12_1", signature));
    }
    finally
    {
      ContextManagerFactory.getInstance().releaseContext();
    }
  }

  @Test
  void aFormNonceIsValidOnceForItsIdAndAPost() throws Exception
  {
    TestPlatform.start();
    BbSession session = BbSessionManagerServiceExFactory.getInstance().createSession();
    // The nonce is issued under id "edit" for the session, on a GET.
    String nonce = NonceUtil.create(request(session, new HashMap<String, String>(), "GET"), "edit");

    Map<String, String> params = new HashMap<String, String>();
    params.put(NonceUtil.NONCE_KEY, nonce);
    // Order matters: the GET and the wrong-id tries are rejected without using up the nonce, since
    // the POST for "edit" is still accepted; the repeat of that POST is then refused.
    assertFalse(NonceUtil.validate(request(session, params, "GET"), "edit", true));
    assertFalse(NonceUtil.validate(request(session, params, "POST"), "delete"));
    assertTrue(NonceUtil.validate(request(session, params, "POST"), "edit", true));
    assertFalse(NonceUtil.validate(request(session, params, "POST"), "edit", true));

    // The ajax nonce is the same on each call within a session and validates on every POST, while
    // a form nonce in its place fails.
    String ajax = NonceUtil.getAjaxNonce(request(session, new HashMap<String, String>(), "GET"));
    assertEquals(ajax, NonceUtil.getAjaxNonce(request(session, new HashMap<String, String>(), "GET")));
    Map<String, String> ajaxParams = new HashMap<String, String>();
    ajaxParams.put(NonceUtil.AJAX_NONCE_KEY, ajax);
    assertTrue(NonceUtil.validateAjaxNonce(request(session, ajaxParams, "POST")));
    assertTrue(NonceUtil.validateAjaxNonce(request(session, ajaxParams, "POST")));
    ajaxParams.put(NonceUtil.AJAX_NONCE_KEY, nonce);
    assertFalse(NonceUtil.validateAjaxNonce(request(session, ajaxParams, "POST")));
  }

  @Test
  void theSecurityProviderIsLoadedAndTheAccessManagerHasIt() throws Exception
  {
    TestPlatform.start();
    // The platform's provider is Bouncy Castle, and the access manager reports the same provider
    // object.
    assertEquals("BC", SecurityProvider.getSecurityProvider().getName());
    assertEquals(SecurityProvider.getSecurityProvider(), AccessManagerServiceFactory.getInstance().getConfiguredProvider());
  }

  @Test
  void anSshaHashIsTheSha1OfTextAndSaltFollowedByTheSalt() throws Exception
  {
    // After the {SSHA} prefix the Base64 payload decodes to 28 bytes: a 20-byte SHA-1 digest, then
    // an 8-byte salt.
    String hash = SSHACodec.encode("s3cret");
    assertTrue(hash.startsWith(SSHACodec.SSHA_PREFIX));
    byte[] raw = Base64Codec.decodeString(hash.substring(SSHACodec.SSHA_PREFIX.length()));
    assertEquals(28, raw.length);
    byte[] salt = Arrays.copyOfRange(raw, 20, 28);
    // The digest is recomputed as SHA-1 over the UTF-8 text followed by the salt, which must equal
    // the first 20 bytes.
    MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
    sha1.update("s3cret".getBytes(StandardCharsets.UTF_8));
    sha1.update(salt);
    assertArrayEquals(sha1.digest(), Arrays.copyOf(raw, 20));
    // Encoding with the same salt reproduces the hash exactly; a plain encode picks a new salt, so
    // its result differs.
    assertEquals(hash, SSHACodec.encode("s3cret".getBytes(StandardCharsets.UTF_8), salt));
    assertNotEquals(hash, SSHACodec.encode("s3cret"));
  }
}
