/*
 * Exercises the provider side of LTI 1.0 without a servlet container or a network. A launch
 * parameter map is signed with the OAuth library, served back through a dynamic-proxy request,
 * then parsed and validated by BLTIProvider. Outcome requests go through a connection subclass
 * whose send keeps the signed message and its body and answers with a canned POX envelope. The
 * consumer key and secret are the same on both sides, so a signature made in the test can be
 * checked by the code under test, and the reverse.
 */
package blackboard.blti.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.blti.message.BLTIMessage;
import blackboard.blti.outcomes.provider.HttpOutcomesConnection;
import blackboard.blti.outcomes.provider.POXFailureException;
import blackboard.blti.outcomes.provider.POXOutcomesRequest;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthMessage;
import net.oauth.SimpleOAuthValidator;

import org.junit.jupiter.api.Test;

/**
 * As tool provider, an incoming launch is parsed and its OAuth signature validated; an
 * outcome request is built, body-hashed and signed for the consumer's outcomes service (the HTTP
 * exchange itself is the boundary: the connection's send of the signed message is replaced).
 */
class LtiProviderJobsTest
{
  /**
   * Used both when signing and as the proxy request's URL; the OAuth base string includes the URL,
   * so the two must match or validation fails.
   */
  static final String URL = "https://provider.example.com/launch";

  /**
   * OAuthMessage.addRequiredParameters adds the oauth_ parameters, including the signature made
   * with the given secret. They are copied into an insertion-ordered map so a test can change or
   * drop a value after signing.
   */
  static Map<String, String> signedLaunch(String secret) throws Exception
  {
    Map<String, String> p = new LinkedHashMap<>();
    p.put("lti_message_type", "basic-lti-launch-request");
    p.put("lti_version", "LTI-1p0");
    p.put("resource_link_id", "link-7");
    p.put("user_id", "u-42");
    // Two comma-separated roles; the launch test expects them to parse into exactly two.
    p.put("roles", "Learner,Mentor");
    p.put("context_id", "course-1");
    // The launch test looks this up as "chapter", so the custom_ prefix is expected to be
    // stripped.
    p.put("custom_chapter", "3");
    OAuthMessage m = new OAuthMessage("POST", URL, p.entrySet());
    // Null callback URL and service provider; only the secret varies between calls.
    m.addRequiredParameters(new OAuthAccessor(new OAuthConsumer(null, "consumer-key", secret, null)));
    Map<String, String> signed = new LinkedHashMap<>();
    // The copy is taken after signing, so it holds both the launch parameters and the added oauth_
    // parameters.
    for (Map.Entry<String, String> e : m.getParameters())
    {
      signed.put(e.getKey(), e.getValue());
    }
    return signed;
  }

  /**
   * Builds an HttpServletRequest from a java.lang.reflect.Proxy that answers only the method, URL,
   * parameter and header calls. Every other method returns null, which a proxy turns into a
   * NullPointerException for a primitive return type.
   */
  static HttpServletRequest post(Map<String, String> params)
  {
    Map<String, String[]> map = new LinkedHashMap<>();
    // Servlet parameter maps hold String arrays, so each single value is wrapped.
    params.forEach((k, v) -> map.put(k, new String[] { v }));
    return (HttpServletRequest) Proxy.newProxyInstance(LtiProviderJobsTest.class.getClassLoader(),
        new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
          switch (method.getName())
          {
            case "getMethod": return "POST";
            case "getRequestURL": return new StringBuffer(URL);
            case "getParameterMap": return map;
            case "getParameter": return params.get((String) args[0]);
            case "getParameterNames": return Collections.enumeration(params.keySet());
            // Both header calls give empty enumerations, so there is no Authorization header and
            // the signature can only come from the form parameters.
            case "getHeaderNames":
            case "getHeaders": return Collections.emptyEnumeration();
            default: return null;
          }
        });
  }

  @Test
  void launchIsParsedAndItsSignatureChecked() throws Exception
  {
    BLTIMessage msg = BLTIProvider.getMessage(post(signedLaunch("s3cret")));
    assertEquals("consumer-key", msg.getKey());
    assertEquals("link-7", msg.getResourceLink().getId());
    assertEquals("u-42", msg.getUser().getId());
    assertEquals(2, msg.getUser().getRoles().size());
    assertEquals("course-1", msg.getContext().getId());
    assertEquals("3", msg.getCustomParameters().get("chapter"));
    // The same secret that signed the launch must validate it.
    assertTrue(BLTIProvider.isValid(msg, "s3cret"));

    // The same message is rejected under a different secret.
    assertFalse(BLTIProvider.isValid(msg, "wrong"));

    Map<String, String> tampered = signedLaunch("s3cret");
    // Changing a value after signing alters the base string, so the old signature no longer
    // matches.
    tampered.put("user_id", "u-43");
    assertFalse(BLTIProvider.isValid(BLTIProvider.getMessage(post(tampered)), "s3cret"));

    Map<String, String> noLink = signedLaunch("s3cret");
    noLink.remove("resource_link_id");
    // A launch without resource_link_id is expected to be rejected; the secret passed here is
    // null.
    assertFalse(BLTIProvider.isValid(BLTIProvider.getMessage(post(noLink)), null));
  }

  /** Keeps the signed message instead of posting it, and answers with the given POX response. */
  static class Recording extends HttpOutcomesConnection
  {
    /**
     * Stays null until a request has gone through this connection.
     */
    OAuthMessage sent;
    /**
     * Decoded as UTF-8 so the assertions can search the body as text.
     */
    String body;
    final String answer;

    Recording(String answer)
    {
      // Endpoint, key and secret must match the ones used to check the signature further on.
      super("https://consumer.example.com/outcomes", "consumer-key", "s3cret");
      this.answer = answer;
    }

    @Override
    protected String send(OAuthMessage message, byte[] poxOutBytes)
    {
      // By the time send is called, the message already carries its oauth_ parameters, so keeping
      // it here lets the test check what would have been posted.
      sent = message;
      body = new String(poxOutBytes, StandardCharsets.UTF_8);
      return answer;
    }
  }

  /**
   * Wraps codeMajor and score in a minimal POX response in the LTI outcomes namespace. The
   * description is always "d", which the failure case checks. An empty score yields an empty
   * textString.
   */
  static String response(String codeMajor, String score)
  {
    return "<imsx_POXEnvelopeResponse xmlns=\"http://www.imsglobal.org/services/ltiv1p1/xsd/imsoms_v1p0\">"
           + "<imsx_POXHeader><imsx_POXResponseHeaderInfo><imsx_statusInfo><imsx_codeMajor>" + codeMajor
           + "</imsx_codeMajor><imsx_description>d</imsx_description></imsx_statusInfo></imsx_POXResponseHeaderInfo>"
           + "</imsx_POXHeader><imsx_POXBody><readResultResponse><result><resultScore><textString>" + score
           + "</textString></resultScore></result></readResultResponse></imsx_POXBody></imsx_POXEnvelopeResponse>";
  }

  @Test
  void outcomeRequestIsBuiltHashedAndSigned() throws Exception
  {
    Recording conn = new Recording(response("success", "0.75"));
    // send returns the score from the response; here 0.75 was both sent and answered.
    assertEquals(0.75, POXOutcomesRequest.newReplaceResult("src-9", 0.75).send(conn));
    assertTrue(conn.body.contains("<replaceResultRequest>"), conn.body);
    assertTrue(conn.body.contains("<sourcedId>src-9</sourcedId>"), conn.body);
    assertTrue(conn.body.contains("<textString>0.75</textString>"), conn.body);
    assertFalse(conn.body.contains("$"), conn.body);

    // The body hash is recomputed on its own as Base64 of SHA-1 over the exact UTF-8 bytes sent.
    // If the hashed bytes differed from the sent ones, this would not match.
    String hash = Base64.getEncoder().encodeToString(
        MessageDigest.getInstance("SHA-1").digest(conn.body.getBytes(StandardCharsets.UTF_8)));
    assertEquals(hash, conn.sent.getParameter("oauth_body_hash"));
    // The message is rebuilt from the Authorization header alone, which proves the header carries
    // every oauth_ parameter, body hash included. validateMessage throws on a bad signature, so no
    // assertion is needed.
    OAuthMessage check = new OAuthMessage("POST", "https://consumer.example.com/outcomes",
        OAuthMessage.decodeAuthorization(conn.sent.getAuthorizationHeader(null)));
    new SimpleOAuthValidator().validateMessage(check,
        new OAuthAccessor(new OAuthConsumer(null, "consumer-key", "s3cret", null)));

    Recording read = new Recording(response("success", "0.5"));
    // For a read, the returned score is the one in the response, 0.5.
    assertEquals(0.5, POXOutcomesRequest.newReadResult("src-9").send(read));
    assertTrue(read.body.contains("<readResultRequest>"), read.body);

    // A failure codeMajor is expected to surface as POXFailureException, with the response's
    // description.
    POXFailureException failure = assertThrows(POXFailureException.class,
        () -> POXOutcomesRequest.newDeleteResult("src-9").send(new Recording(response("failure", ""))));
    assertEquals("d", failure.getDescription());
  }

  @Test
  void replaceResultAnsweredWithoutAScoreGivesTheSentScore() throws Exception
  {
    // The response's textString is empty, so the score returned is the 0.4 that was sent.
    assertEquals(0.4, POXOutcomesRequest.newReplaceResult("src-10", 0.4).send(new Recording(response("success", ""))));
  }
}
