/*
 * Resolves the "id" property of content handler objects to a concrete class. On write it uses the
 * handler's own id. On read it asks each registered ContentHandlerProvider in turn and falls back
 * to the default handler class.
 */
package blackboard.platform.rest.publicapi.v1.content;

import blackboard.platform.rest.content.ContentHandlerProvider;
import blackboard.platform.rest.util.AbstractTypeIdResolver;

import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;

public class ContentHandlerTypeIdResolverPubV1 extends AbstractTypeIdResolver<ContentHandlerTOPubV1> {

   public ContentHandlerTypeIdResolverPubV1() {
      super(ContentHandlerTOPubV1.class);
   }

   @Override
   public String idForType(ContentHandlerTOPubV1 value) {
      return value.getId();
   }

   @Override
   public Class<?> typeForId(String id) {
      // The first provider that supports the id and returns a non-null class wins, so provider
      // order decides when several claim the same id.
      for (ContentHandlerProvider contentHandlerProvider: ContentHandlerProvider.Factory.getInstances()) {
         if (contentHandlerProvider.supportsContentHandler(id)) {
            Class<?> type = contentHandlerProvider.getContentHandlerTOPubV1Type(id);
            if (type != null) {
               return type;
            }
         }
      }
      // Unknown ids never give null here; they resolve to the default class, which ignores unknown
      // properties.
      return DefaultContentHandlerTOPubV1.class;
   }

   @Override
   public String idFromBaseType() {
      return null;
   }

   @Override
   public JavaType typeFromId(DatabindContext context, String id) {
      return typeFromId(id);
   }

}
