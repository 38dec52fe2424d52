/*
 * Resolves "clp_evidencearea_template" tokens for a template. "crumb_id" and "name" both give its
 * title, "id" gives its external id, and other keys give null.
 */
package blackboard.util.resolver;

import blackboard.base.NestedRuntimeException;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;

public class EvidenceAreaTemplateResolver implements ResolverComponent
{
   private EvidenceAreaTemplate _evidenceAreaTemplate;

   public EvidenceAreaTemplateResolver(EvidenceAreaTemplate eat)
   {
      _evidenceAreaTemplate = eat;
   }

   @Override
   public String[] getKeys()
   {
      return new String[]{"clp_evidencearea_template"};
   }

   @Override
   public String resolve(String key, String[] hints)
   {
      // A null key matches nothing because the literal is on the left. Exceptions from the
      // template are wrapped in NestedRuntimeException.
      try
      {
         if("crumb_id".equalsIgnoreCase(key))
         {
           return _evidenceAreaTemplate.getTitle();
         }
         else if("id".equalsIgnoreCase(key))
         {
            return _evidenceAreaTemplate.getId().getExternalString();
         }
         else if("name".equalsIgnoreCase(key))
         {
            return _evidenceAreaTemplate.getTitle();
         }

         return null;
      }
      catch(Exception e)
      {
         throw new NestedRuntimeException(e);
      }
   }
}
