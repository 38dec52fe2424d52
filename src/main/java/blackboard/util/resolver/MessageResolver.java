/*
 * Resolves "message" tokens from a discussion Message. "subject" gives its subject, "pk_string"
 * gives its external id, and any other name gives null.
 */
package blackboard.util.resolver;

import blackboard.data.discussionboard.Message;

public class MessageResolver implements ResolverComponent
{
    private Message _message = null;
    
    public MessageResolver(Message Message)
    {
        _message = Message;
    }

    public String[] getKeys()
    {
        return new String[] { "message" };
    }

    public String resolve(String key, String[] hints)
    {
        String rc = null;
        // Matching ignores case, and a null key throws.
        if(key.equalsIgnoreCase("subject"))
        {
            rc = _message.getSubject();
        } else if(key.equalsIgnoreCase("pk_string"))
        {
            rc = _message.getId().toExternalString(); 
        }

        return rc;
    }

}
