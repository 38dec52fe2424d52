package blackboard.platform.content;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.RuntimeBbServiceException;

public class ContentAuthHelper 
{
    public static String getIdAsString(String requestUri, String uriMatch)
    {
        // Path info should look something like this, delimited by "/'s":
        // /content/newatt/reviewattempt/_367_1/_619_1/_9_1/_235_1
        //                               ^            
        //
        // So we find the matching URI, then take the segment that follows it
        String strId = null;
        // Only the first occurrence of uriMatch is used.
        int nIndex = requestUri.indexOf(uriMatch);

        // With no match the result is null.
        if (nIndex != -1)
        {
            // uriMatch must end with "/". With "/reviewattempt" the next character is "/", so the
            // result is "". With "/reviewattempt/" on
            // "/content/newatt/reviewattempt/_367_1/_619_1" it is "_367_1".
            int nStartIdx = nIndex + uriMatch.length();
            int nEndIdx = requestUri.indexOf("/", nStartIdx);
            if (nEndIdx == -1)
            {
                // The id is the last segment of the URI
                nEndIdx = requestUri.length();
            }
            strId = requestUri.substring(nStartIdx, nEndIdx);
        }
        return strId;
    }
    
    public static Id getId(String requestUri, String uriMatch, DataType dataType) throws PersistenceException, RuntimeBbServiceException
    {
        String strId = getIdAsString(requestUri, uriMatch);
        Id id = Id.generateId(dataType, strId);
        return id;
    }
}
