package blackboard.util.resolver;

import blackboard.base.NestedRuntimeException;
import blackboard.persist.Id;
import blackboard.platform.deployment.Instrument;

/**
 * Resolves instrument tokens; values are fixed at construction except the deployment fields, which
 * come only from the setters.
 */
public class InstrumentResolver implements ResolverComponent
{
  private Instrument _instrument;
  private String _instrumentType;
  private String _instrumentKey;
  private String _workContextIdStr;
  private String _deploymentId;
  private String _deploymentName;
  private String _deploymentUrl;
  private String _deploymentLinkText;

   /**
    * Constructor. This version of the constructor takes the actual instrument along with the
    * work context id.
    *
    * @param instrument
    * @param workContextId
    */
   public InstrumentResolver(Instrument instrument, Id workContextId)
   {
      _instrument = instrument;

      // A null instrument leaves key and type null, and "name" then resolves to null.
      if(null != instrument)
      {
         _instrumentKey = instrument.getInstrumentKey();
         // Type stays null when the instrument has no type, which makes "entitlementName" fail.
         if(null != instrument.getInstrumentType())
         {
            _instrumentType = instrument.getInstrumentType().getKey();
         }
      }

      if(null != workContextId)
      {
         // The id is kept in external string form so both constructors store the same shape.
         _workContextIdStr = workContextId.toExternalString();
      }
   }

   /**
    * Constructor. This version of the constructor takes the instrument type, the instrument key and the
    * work context id as strings, without an instrument object.
    *
    * @param instrument
    * @param key
    * @param workContextId
    */
   public InstrumentResolver(String instrument, String key, String workContextId)
   {
      // No instrument object is kept, so "name" always resolves to null for this constructor.
      _instrumentType = instrument;
      _instrumentKey = key;
      _workContextIdStr = workContextId;
   }

   @Override
   public String[] getKeys()
   {
      return new String[]{"instrument"};
   }

   @Override
   public String resolve(String key, String[] hints)
   {
      try
      {
         if("type".equalsIgnoreCase(key))
         {
            return _instrumentType;
         }
         else if("entitlementName".equalsIgnoreCase(key))
         {
           // A null type throws inside the helper, which the catch below rethrows unchecked.
           return getEntitlementString(_instrumentType);
         }
         else if("key".equalsIgnoreCase(key))
         {
            return _instrumentKey;
         }
         else if("work_context_id".equalsIgnoreCase(key))
         {
            return _workContextIdStr;
         }
         else if("deployment_id".equalsIgnoreCase(key))
         {
           // Null unless setDeploymentId was called before resolving.
           return _deploymentId;
         }
         else if("deployment_name".equalsIgnoreCase(key))
         {
           return _deploymentName;
         }
         else if("link".equalsIgnoreCase(key))
         {
           // Null unless setDeploymentLinkValues was given a url.
           return _deploymentUrl;
         }
         else if("link_text".equalsIgnoreCase(key))
         {
           return _deploymentLinkText;
         }
         else if("name".equalsIgnoreCase(key) )
         {
           // Without an instrument the name resolves to null.
           if ( null != _instrument ) {
              return _instrument.getName();
           }
         }

         return null;
      }
      catch(Exception e)
      {
         throw new NestedRuntimeException(e);
      }
   }

   public String getDeploymentId()
   {
     return _deploymentId;
   }

   public void setDeploymentId(String id)
   {
     _deploymentId = id;
   }

   public String getDeploymentName()
   {
     return _deploymentName;
   }

   public void setDeploymentName(String name)
   {
     _deploymentName = name;
   }

   /**
    * Sets the url and the text of the deployment link that "link" and "link_text" resolve to.
    */
   public void setDeploymentLinkValues(String url, String linkText)
   {
     _deploymentUrl = url;
     _deploymentLinkText = linkText;
   }

   /**
    * Maps known instrument manager types to entitlement names; unknown types give an empty string.
    * Matching is exact and case-sensitive.
    */
   private String getEntitlementString(String type) {
     
       if (type.equals("blackboard.caliper.surveyInstrumentManager"))
         return "survey";
       if (type.equals("blackboard.caliper.courseEvaluationInstrumentManager"))
         return "course_eval";
       if (type.equals("blackboard.caliper.evaluationPortfolioInstrumentManager"))
         return "portfolio";
       if (type.equals("blackboard.caliper.evidenceAreaInstrumentManager"))
         return "evidence_area";

       return "";

   }
}
