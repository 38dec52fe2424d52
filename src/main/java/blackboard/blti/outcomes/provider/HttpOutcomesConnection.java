/*
 * Sends an XML outcomes message to a tool consumer's service as a signed HTTP POST and returns the
 * reply body as text. The public send hashes the body and builds the signed OAuth message. It then
 * passes that message and the same body bytes to the protected send, which does the transport.
 * Key, secret and URL are fixed per instance and reused for every call.
 */
package blackboard.blti.outcomes.provider;

import blackboard.blti.outcomes.NoPOXDataException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;

import org.apache.commons.codec.binary.Base64;

public class HttpOutcomesConnection {

	/**
	 * Nothing is checked here; a malformed URL or empty key only shows up when send is called.
	 */
	public HttpOutcomesConnection(String url, String key, String secret) {
		_url = url;
		_key = key;
		_secret = secret;
	}

	public String send(String poxOut) throws IOException, OAuthException {
		try {
			// The body hash is taken over the exact UTF-8 bytes that are later written to the
			// connection, so the receiver can recompute it from the raw request body.
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] poxOutBytes = poxOut.getBytes("utf-8");
			md.update(poxOutBytes);
			String hash64 = Base64.encodeBase64String(md.digest());

			OAuthConsumer oauthConsumer = new OAuthConsumer("about:blank", _key, _secret, null);
			OAuthAccessor oauthAccessor = new OAuthAccessor(oauthConsumer);
			OAuthMessage message = new OAuthMessage("POST", _url, null, new ByteArrayInputStream(
					poxOut.getBytes("utf-8")));
			// The body hash and signature method must be added before addRequiredParameters,
			// because that call computes the signature over every parameter present at that
			// moment.
			message.addParameter("oauth_body_hash", hash64);
			message.addParameter("oauth_signature_method", "HMAC-SHA1");
			message.addRequiredParameters(oauthAccessor);
			return send(message, poxOutBytes);
		} catch (URISyntaxException | NoSuchAlgorithmException e) {
			// Both checked exceptions signal a broken environment (bad URL syntax or no SHA-1
			// provider), so they are rethrown unchecked rather than declared.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Protected so a subclass can replace the transport while keeping the signing done by the
	 * public send.
	 */
	protected String send(OAuthMessage message, byte[] poxOutBytes) throws IOException,
			NoPOXDataException {
		// The OAuth parameters travel only in the Authorization header; the body is posted as raw
		// XML rather than form fields.
		String authorizationHeader = message.getAuthorizationHeader(null);
		URL outcomesServiceURL = new URL(_url);
		HttpURLConnection connection = (HttpURLConnection) outcomesServiceURL.openConnection();
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/xml");
		connection.setRequestProperty("Authorization", authorizationHeader);
		connection.setUseCaches(false);
		connection.setDoInput(true);
		connection.setDoOutput(true);
		DataOutputStream dataStream = new DataOutputStream(connection.getOutputStream());
		try {
			// Closing in finally releases the request stream even when the write fails.
			dataStream.write(poxOutBytes);
		} finally {
			dataStream.close();
		}
		connection.connect();
		InputStreamReader resultStream = new InputStreamReader(new BufferedInputStream(
				connection.getInputStream()), "UTF-8");

		try {
			StringBuilder result = new StringBuilder();
			char[] readChars = new char[512];
			// Reads in 512-char chunks until end of stream; copyOf keeps only the chars read, so a
			// 700-char reply appends 512 and then 188.
			for (int numCharsRead = resultStream.read(readChars); numCharsRead != -1; 
					numCharsRead = resultStream.read(readChars)) 
			{
				result.append(Arrays.copyOf(readChars, numCharsRead));
			}
			return result.toString();
		} finally {
			resultStream.close();
		}
	}

	protected String _key;
	protected String _secret;
	protected String _url;

}
