/*
 * Builds LOR info for a content item, choosing the provider by the Content category and the item's
 * content handler.
 */
package blackboard.platform.lor;

import blackboard.data.content.Content;

public class ContentLorInfo
    extends EntityLorInfo
{
    public ContentLorInfo( Content content )
    {
        super( LoProviderCategory.Content, content.getContentHandler(), content.getCourseId(),
               content.getParentId() );
    }
}
