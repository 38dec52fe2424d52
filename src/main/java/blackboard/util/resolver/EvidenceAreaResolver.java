/*
 * Resolves "clp_evidencearea" tokens for an evidence area: title, external id, parent id and
 * author name. Keys are compared with the literal first, so a null key yields null instead of
 * throwing. Any exception raised while resolving is rethrown as NestedRuntimeException.
 */
package blackboard.util.resolver;

import blackboard.base.NestedRuntimeException;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;

public class EvidenceAreaResolver implements ResolverComponent
{
   private EvidenceArea _evidenceArea;

   public EvidenceAreaResolver(EvidenceArea ea)
   {
      _evidenceArea = ea;
   }

   @Override
   public String[] getKeys()
   {
      return new String[]{"clp_evidencearea"};
   }

   @Override
   public String resolve(String key, String[] hints)
   {
      try
      {
         // Both "crumb_id" and "name" resolve to the title.
         if("crumb_id".equalsIgnoreCase(key))
         {
           return _evidenceArea.getTitle();
         }
         else if("id".equalsIgnoreCase(key))
         {
            return _evidenceArea.getId().getExternalString();
         }
         else if("parent_id".equalsIgnoreCase(key))
         {
            Id parentId = _evidenceArea.getParentId();
            // A missing or unset parent id resolves to an empty string, not null, so top-level
            // areas still produce text.
            return (parentId != null && parentId.isSet()) ? parentId.getExternalString() : "";
         }
         else if("name".equalsIgnoreCase(key))
         {
            return _evidenceArea.getTitle();
         }
         else if("user_name".equalsIgnoreCase(key))
         {
            User user = _evidenceArea.getUser();
            // With no user, the localized "deleted_author" text from the "clp_evidencearea" bundle
            // stands in for the name.
            if(user != null)
            {
              return LocaleManagerFactory.getInstance().getLocale().formatName(user, BbLocale.Name.DEFAULT);
            }
            return BundleManagerFactory.getInstance().getBundle("clp_evidencearea").getString("deleted_author");
         }

         return null;
      }
      catch(Exception e)
      {
         throw new NestedRuntimeException(e);
      }
   }
}
