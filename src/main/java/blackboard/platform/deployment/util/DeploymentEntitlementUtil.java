/*
 * Builds entitlement identifier strings for deployment and submission actions and checks them
 * against the current user. Each identifier comes from a template string, ending in a per-action
 * suffix from getSuffix, that is expanded by a Resolver from EntitlementResolverFactory. The check
 * and userHas methods pass that string to SecurityUtil. Submission identifiers take a separate
 * path that first resolves the instrument name and then chooses a template from it.
 * getInternalInstrumentName maps instrument manager type strings to short names, two of which are
 * the names that path tests for.
 */
package blackboard.platform.deployment.util;

import blackboard.persist.Id;
import blackboard.platform.deployment.DeploymentEntitlementType;
import blackboard.platform.security.AccessException;
import blackboard.platform.security.EntitlementResolverFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.util.resolver.Resolver;

public class DeploymentEntitlementUtil
{
  /**
   * VIEW, MODIFY, CREATE, DELETE and CARET become suffixes spelled as their own names. START, END
   * and COPY become suffixes ending in ".EXECUTE".
   */
  public static enum EntitlementType {VIEW, MODIFY, CREATE, DELETE, CARET, START, END, COPY};
  
  public static void check(EntitlementType entitlementType) throws AccessException {
    
    SecurityUtil.checkEntitlement(getEntitlementUid(entitlementType));
  }
  
  public static boolean userHas(EntitlementType entitlementType)
  {
    return SecurityUtil.userHasEntitlement(getEntitlementUid(entitlementType));
  }
  
  public static boolean userHasEntitlementInContext(EntitlementType entitlementType, Id targetContextId)
  {
    return SecurityUtil.userHasEntitlementInContext(getEntitlementUid(entitlementType), targetContextId);
  }
  
  public static boolean userHasSubmissionEntitlement(EntitlementType entitlementType)
  {
    return SecurityUtil.userHasEntitlement(getSubmissionEntitlementUid(entitlementType));
  }

  public static boolean userHasSubmissionEntitlement(DeploymentEntitlementType entitlementType)
  {
    // Both DeploymentEntitlementType overloads unwrap the argument with getEntitlementType() and
    // hand it to the EntitlementType version, so a null argument throws NullPointerException.
    return userHasSubmissionEntitlement(entitlementType.getEntitlementType());
  }
  
  public static String getSubmissionEntitlementUid(DeploymentEntitlementType entitlementType)
  {
    return getSubmissionEntitlementUid(entitlementType.getEntitlementType());
  }
  
  /**
   * The resolver is built for the given deployment id, while the one-argument overload below uses
   * a resolver built with no arguments. Both expand the same template; MODIFY, for example, gives
   * a template ending in ".deployment.MODIFY" before resolution.
   */
  public static String getEntitlementUid(Id deploymentId, EntitlementType entitlementType) {
    String suffix = getSuffix(entitlementType);
    Resolver r = EntitlementResolverFactory.createResolver(deploymentId);
    return r.resolve("@X@workContextEntitlement.context@X@.@X@instrument.entitlementName@X@.deployment." + suffix);
  }
  
  public static String getEntitlementUid(EntitlementType entitlementType) {
    String suffix = getSuffix(entitlementType);
    Resolver r = EntitlementResolverFactory.createResolver();
    return r.resolve("@X@workContextEntitlement.context@X@.@X@instrument.entitlementName@X@.deployment." + suffix);
  }
  
  /**
   * The instrument name is resolved on its own first. "portfolio" and "evidence_area" get fixed
   * keys and the singular ".submission.", and every other name goes back into the template with
   * ".submissions.". For example, portfolio with START resolves
   * "...prtfl_template.submission.start.EXECUTE".
   */
  private static String getSubmissionEntitlementUid(EntitlementType entitlementType) {
    String suffix = getSuffix(entitlementType);
    Resolver r = EntitlementResolverFactory.createResolver();
    String instrumentName = r.resolve("@X@instrument.entitlementName@X@");
    String HACKED_PORTFOLIO_KEY = "prtfl_template";
    String HACKED_EVIDENCE_AREA_KEY = "evidencearea_template";
    if (instrumentName.equals("portfolio")) {
      return r.resolve("@X@workContextEntitlement.context@X@." + HACKED_PORTFOLIO_KEY + ".submission." + suffix);
    } else if (instrumentName.equals("evidence_area")) {
      return r.resolve("@X@workContextEntitlement.context@X@." + HACKED_EVIDENCE_AREA_KEY + ".submission." + suffix);
    } else {
      return r.resolve("@X@workContextEntitlement.context@X@.@X@instrument.entitlementName@X@.submissions." + suffix);
    }
  }
  
  /**
   * Every constant has a case, so the default branch never runs. Switching on a null argument
   * throws NullPointerException before any suffix is chosen.
   */
  private static String getSuffix(EntitlementType entitlementType) {
    String suffix = null;
    switch (entitlementType) {
      case VIEW:
      case MODIFY:
      case CREATE:
      case DELETE:
      case CARET:
          suffix = entitlementType.toString();
          break;
      case START:
        suffix = "start.EXECUTE";
        break;
      case END:
        suffix = "end.EXECUTE";
        break;
      case COPY:
        suffix = "copy.EXECUTE";
        break;
      default:
        break;
    }
    return suffix;
  }
  
  /**
   * Matching is exact and case-sensitive, and any type not listed gives an empty string. A null
   * argument throws NullPointerException.
   */
  public static String getInternalInstrumentName(String instrumentType) {
    if (instrumentType.equals("blackboard.caliper.surveyInstrumentManager")) {
      return "survey";
    } else if (instrumentType.equals("blackboard.caliper.courseEvaluationInstrumentManager")) { 
      return "course_eval";
    } else if (instrumentType.equals("blackboard.caliper.evaluationPortfolioInstrumentManager")) {  
      return "portfolio";
    } else if (instrumentType.equals("blackboard.caliper.evidenceAreaInstrumentManager")) { 
      return "evidence_area";
    } else { 
      return "";
    }
  }
}
