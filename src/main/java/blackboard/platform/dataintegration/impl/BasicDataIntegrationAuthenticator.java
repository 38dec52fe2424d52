/*
 * Checks HTTP Basic credentials against data integrations, where the user name is an integration
 * guid and the password must equal that integration's auth password. The request overload reads
 * the Authorization header and either returns the matched integration or writes an error response
 * and returns null. A missing or non-Basic header gets 401 with a challenge header, bad
 * credentials get 403, and unexpected failures are logged and answered with 500. The string
 * overload does the same check for credentials that are already split, but writes no response.
 */
package blackboard.platform.dataintegration.impl;

import blackboard.persist.KeyNotFoundException;
import blackboard.platform.dataintegration.DataIntegration;
import blackboard.platform.dataintegration.DataIntegrationAuthenticator;
import blackboard.platform.dataintegration.DataIntegrationLogFactory;
import blackboard.platform.dataintegration.DataIntegrationManagerFactory;
import blackboard.platform.log.Log;
import blackboard.util.Base64Codec;
import blackboard.util.StringUtil;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Authenticates a request using Basic Authentication
 */
public class BasicDataIntegrationAuthenticator implements
    DataIntegrationAuthenticator
{
    private static final String REALM = "Basic realm=\"bb-data-integration\"";
    private static final String WWW_AUTHENTICATE_HEADER = "WWW-Authenticate";
    private static final String AUTHORIZATION_HEADER = "Authorization";
    /**
     * Case-insensitive, so "basic ..." also matches; group 1 is everything after the first space.
     */
    private static final Pattern BASIC_PATTERN = Pattern.compile(
        "^Basic (.*)$", Pattern.CASE_INSENSITIVE);

    @Override
    public DataIntegration authenticate(HttpServletRequest req,
        HttpServletResponse res)
    {
        try
        {
            String authHeader = req.getHeader(AUTHORIZATION_HEADER);
            // A null or empty header is matched as "", which fails the pattern and leads to the
            // 401 challenge below.
            Matcher basicMatcher = BASIC_PATTERN.matcher(StringUtil
                .notEmpty(authHeader) ? authHeader : "");
            if(basicMatcher.find())
            {
                // Decoded text is split on the first colon: creds[0] is the integration guid and
                // creds[1] the password. The rest of the text, colons included, is compared as the
                // password.
                String[] creds = Base64Codec.decode(basicMatcher.group(1))
                    .split(":", 2);

                // An empty guid, as in the decoded text ":secret", skips the lookup and falls
                // through to 403.
                if(StringUtil.notEmpty(creds[0]))
                {
                    try
                    {
                        DataIntegration di = DataIntegrationManagerFactory
                            .getInstance().loadByGuid(creds[0]);
                        // The length check guards creds[1]; decoded text with no colon yields one
                        // element and is refused even when the guid exists.
                        if(creds.length > 1
                            && (StringUtil.isEqual(di.getAuthPassword(),
                                creds[1])))
                        {
                            return di;
                        }
                    }
                    catch(KeyNotFoundException e)
                    {
                        // unknown integration guid
                    }
                }
                // Reached for an empty or unknown guid, a missing password part or a wrong
                // password; these send 403 with no challenge header, unlike a missing header.
                res.sendError(HttpServletResponse.SC_FORBIDDEN);
                return null;
            }
            // A header that is absent or uses another scheme gets the realm challenge together
            // with 401.
            res.setHeader(WWW_AUTHENTICATE_HEADER, REALM);
            res.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return null;
        }
        catch(Exception e)
        {
            // Any other failure in the try block, such as an error while decoding the credentials
            // or from the manager, is logged and answered with 500.
            Log log = DataIntegrationLogFactory.getSystemInstance();
            log.logError("Error in basic auth.", e);
            try
            {
                res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
            catch(IOException ioe)
            {
                log.logError("Error in basic auth.", e);
            }
            return null;
        }
    }

    @Override
    public DataIntegration authenticate(String username, String password)
    {
        // Returns null for an unknown guid or a password mismatch without logging; other
        // exceptions are logged and also give null.
        try
        {
            DataIntegration di = DataIntegrationManagerFactory
                .getInstance().loadByGuid(username);
            if((StringUtil.isEqual(di.getAuthPassword(), password)))
            {
                return di;
            }
        }
        catch(KeyNotFoundException e)
        {
            // unknown integration guid
        }
        catch(Exception e)
        {
            Log log = DataIntegrationLogFactory.getSystemInstance();
            log.logError("Error in auth.", e);
        }
        return null;
    }

}
