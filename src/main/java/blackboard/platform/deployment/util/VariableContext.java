package blackboard.platform.deployment.util;

import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.Instrument;
import blackboard.platform.deployment.Response;
import blackboard.platform.deployment.service.impl.InstrumentUtils;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.BundleUtil;
import blackboard.util.StringUtil;
import blackboard.util.resolver.InstrumentResolver;
import blackboard.util.resolver.Resolver;

import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is used to resolve all variables except for the embeded file variables
 * into a provided string. This class also holds the variable enum used in variable
 * replacements throughout this package.
 */
public class VariableContext
{
  private final Instrument _instrument;
  private final Deployment _deployment;
  private final DeploymentResolver _deploymentResolver;
  private final InstrumentResolver _instrumentResolver;

  public static final String PREFIX = "[__";
  public static final String SUFFIX = "__]";
  public static final String OLD_PREFIX = "@X@";
  public static final String OLD_SUFFIX = "@X@";
  public static final String BAD_VARIABLE_SPAN = "<span class=\"messageVariable bad\">";

  private final Resolver _resolver;

  private static final Pattern AFFILIATION_OWNER_PATTERN;
  private static final Pattern DEPLOYMENT_NAME_PATTERN;

  static
  {
    String varName = VariableName.AffiliationOwner.vName();
    AFFILIATION_OWNER_PATTERN = Pattern.compile(Pattern.quote(OLD_PREFIX + varName + OLD_SUFFIX)+ "|"
        + Pattern.quote(PREFIX + varName + SUFFIX), Pattern.CASE_INSENSITIVE);

    varName = VariableName.DeploymentName.vName();
    DEPLOYMENT_NAME_PATTERN = Pattern.compile(Pattern.quote(OLD_PREFIX + varName + OLD_SUFFIX)+ "|"
        + Pattern.quote(PREFIX + varName + SUFFIX), Pattern.CASE_INSENSITIVE);
  }

  /**
   * The VariableContext is the starting point to resolve variable text for an email.
   *  The context of all variables are related to a specific instrument and
   *  optionally a deployment.
   *
   * @param deployment a deployment this VariableContext is intended to be used with. Can not be null.
   */
  public VariableContext(Deployment deployment)
  {
    // The deployment must not be null, because getContextId is called on it two lines below.
    _instrument = InstrumentUtils.getInstrumentforDeployment(deployment);
    _deployment = deployment;
    _deploymentResolver = new DeploymentResolver(deployment);
    _instrumentResolver = new InstrumentResolver(_instrument, deployment.getContextId());
    // Resolvers are registered in this order: deployment resolver (when there is a deployment),
    // then instrument resolver, then the custom resolver.
    _resolver = Resolver.getBaseResolver();
    _resolver.registerResolverComponent(_deploymentResolver);
    _resolver.registerResolverComponent(_instrumentResolver);

    // Every constructor ends here, so the custom resolver is always registered last, even when the
    // instrument is null.
    addCustomResolver();
  }

  /**
   * The VariableContext is the starting point to resolve variable text for an email.
   *  The context of all variables are related to a specific instrument and
   *  optionally a deployment.
   *
   * @param instrument an instrument this VariableContext is intended to be used with.
   */
  public VariableContext(Instrument instrument)
  {
    _instrument = instrument;
    _deployment = null;
    _deploymentResolver = null;
    _instrumentResolver = new InstrumentResolver(_instrument, null);
    _resolver = Resolver.getBaseResolver();
    _resolver.registerResolverComponent(_instrumentResolver);

    addCustomResolver();
  }

  /**
   * Creates a VariableContext without an instrument or a deployment.
   */
  public VariableContext()
  {
    _instrument = null;
    _deployment = null;
    _deploymentResolver = null;
    // An instrument resolver exists even without an instrument, so the non-null check before
    // setDeploymentLinkValues always passes.
    _instrumentResolver = new InstrumentResolver(null, null);
    _resolver = Resolver.getBaseResolver();
    _resolver.registerResolverComponent(_instrumentResolver);

    addCustomResolver();
  }

  /**
   * The VariableContext is the starting point to resolve variable text for an email.
   *  The context of all variables are related to a specific instrument and
   *  optionally a deployment.
   *
   * @param deployment a deployment this VariableContext is intended to be used with. Can not be null.
   * @param instrument an instrument this VariableContext is intended to be used with.
   */
  public VariableContext(Deployment deployment, Instrument instrument)
  {
    _instrument = instrument;
    _deployment = deployment;
    _deploymentResolver = new DeploymentResolver(deployment);
    _instrumentResolver = new InstrumentResolver(_instrument, deployment.getContextId());
    _resolver = Resolver.getBaseResolver();
    _resolver.registerResolverComponent(_deploymentResolver);
    _resolver.registerResolverComponent(_instrumentResolver);

    addCustomResolver();
  }

  private void addCustomResolver()
  {
    CustomInstrumentResolver customInstrumentResolver = new CustomInstrumentResolver(_instrument);
    _resolver.registerResolverComponent(customInstrumentResolver);
  }

  /**
   * Resolves all of the variables that correspond to this context instance.
   * @param strToResolve the template with variables
   * @param url the url to the deployment
   * @param instrumentLinkText the text the url of the deployment
   * @param response a response to get the bound affiliation owner from,
   * if null the affiliation owner resolves to a "not available" text.
   * @return a string with all of the variables resolved
   */
  public String resolveAllVariables(String strToResolve, String url, String instrumentLinkText, Response response)
  {
    // Unlike the two-argument overload, unresolved links are not turned into underlined text.
    // Their markers are marked bad instead.
    String resolved = resolveAllVariables(strToResolve, url, instrumentLinkText, response, false);
    resolved = checkForUnresolvedVariables(resolved);
    return resolved;
  }

  /**
   * Resolves all of the variables that correspond to this context instance
   * without a deployment url or a response. Links whose url could not be
   * resolved are replaced by their underlined text.
   *
   * @param strToResolve the template with variables
   * @param instrumentLinkText the text the url of the deployment
   * @return a string with all of the variables resolved
   */
  public String resolveAllVariables(String strToResolve, String instrumentLinkText)
  {
    // With a null url, link variables can stay unresolved. disableUnresolvedLink must run before
    // the bad-marker check, or the wrapped marker would no longer match the link pattern.
    String resolved = resolveAllVariables(strToResolve, null, instrumentLinkText, null, false);
    resolved = disableUnresolvedLink(resolved);
    resolved = checkForUnresolvedVariables(resolved);
    return resolved;
  }

  /**
   * Resolves all of the variables that correspond to this context instance.
   * The generated preview shows placeholder text for the deployment name and
   * affiliation owner.
   * @param strToResolve the template with variables
   * @param instrumentLinkText the text the url of the deployment
   * @return a string with all of the variables resolved
   */
  public String resolveVariablesForPreview(String strToResolve, String instrumentLinkText)
  {
    // Order matters. The deployment-name placeholder goes in before resolving only when there is
    // no deployment. The owner placeholder goes in after resolving, because preview skips the
    // owner. Both go in before the bad-marker check, which would otherwise flag them.
    String resolved = strToResolve;

    // Context is not a deployment - we don't have a deployment name to resolve
    if(_deployment == null)
      resolved = resolveDeploymentNameForPreview(resolved);

    resolved = resolveAllVariables(resolved, null, instrumentLinkText, null, true);
    resolved = disableUnresolvedLink(resolved);
    resolved = resolveAffiliationOwnerForPreview(resolved);
    resolved = checkForUnresolvedVariables(resolved);
    return resolved;
  }


  /**
   * Resolves all of the variables that correspond to this context instance.
   * @param strToResolve the template with variables
   * @param url the url to the deployment
   * @param instrumentLinkText the text the url of the deployment
   * @param response a response to get the bound affiliation owner from,
   * if null the affiliation owner resolves to a "not available" text.
   * @param preview - whether the affiliation owner variable is left unresolved
   * @return a string with all of the variables resolved
   */
  public String resolveAllVariables(String strToResolve, String url, String instrumentLinkText, Response response,
      boolean preview)
  {
    // These set calls run before both resolve passes, so the url and link text apply to every
    // replacement made here.
    if (_deploymentResolver != null)
      _deploymentResolver.setDeploymentUrl(url);

    if(_instrumentResolver != null)
      _instrumentResolver.setDeploymentLinkValues(url, instrumentLinkText);

    String resolvedStr = _resolver.resolve(strToResolve, true);

    // Second pass resolves variables produced by the first pass
    resolvedStr = _resolver.resolve(resolvedStr, true);

    // The affiliation owner is not handled by a registered resolver. It is replaced here from the
    // response. In preview it is left for resolveAffiliationOwnerForPreview.
    if (!preview)
      resolvedStr = resolveAffiliationOwner(resolvedStr, response);

    return resolvedStr;
  }


  /**
   * Replaces links whose url variable was not resolved with their underlined text.
   *
   * @param resolved
   * @return
   */
  private String disableUnresolvedLink(String resolved)
  {
    String result = disableUnresolvedLink(resolved, VariableName.DeploymentUrl.vName());
    return disableUnresolvedLink(result, VariableName.InstrumentLink.vName());
  }

  private String disableUnresolvedLink(String resolved, String variableName)
  {
    // The whole text must match, and the leading greedy group takes as much as it can. So only the
    // last such link is replaced per call. Its text must not contain "<". For example, 'Go <a
    // href="[__instrument.link__]">here</a>!' becomes 'Go <u>here</u>!'.
    String patternStr = String.format("(.*)<a href=\"(@X@|\\[__)%s(__\\]|@X@)\">([^<]*)</a>(.*)", variableName);
    Pattern pattern = Pattern.compile(patternStr, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    Matcher matcher = pattern.matcher(resolved);
    if (!matcher.matches())
    {
      return resolved;
    }
    String result = matcher.group(1) + "<u>" + matcher.group(4) + "</u>" + matcher.group(5);
    return result;
  }

  /**
   * Check for any variables markers which were not resolved and mark them as bad.
   *
   * @param previewString
   * @return String
   */
  private String checkForUnresolvedVariables(String previewString)
  {
    // New-style markers are marked first, then old-style ones.
    previewString = checkForUnresolvedVariables(previewString, PREFIX, SUFFIX);
    return checkForUnresolvedVariables(previewString, OLD_PREFIX, OLD_SUFFIX);
  }

  /**
   * Check for any variables markers which were not resolved and mark them as bad.
   *
   * @param previewString
   * @return String
   */
  private String checkForUnresolvedVariables(String previewString, String prefix, String suffix)
  {
    // The reluctant group matches each marker separately, so "[__a__] [__b__]" yields two matches,
    // not one. DOTALL lets a marker span line breaks.
    String regExp = Pattern.quote(prefix) + "(.*?)" + Pattern.quote(suffix);
    Pattern p = Pattern.compile(regExp, Pattern.DOTALL);
    Matcher m = p.matcher(previewString);
    StringBuffer sb = new StringBuffer();
    // Prefix and suffix are quoted so that only $1 acts as a group reference. The marker text is
    // kept inside the bad span.
    String replacement = Matcher.quoteReplacement(BAD_VARIABLE_SPAN + prefix)
        + "$1" + Matcher.quoteReplacement(suffix + "</span>");
    while (m.find())
    {
      // These three exact, case-sensitive old-style embedded file markers are left untouched, not
      // marked bad.
      if (!StringUtil.isEqual(m.group(), "@X@EmbeddedFile.location@X@")
          && !StringUtil.isEqual(m.group(), "@X@EmbeddedFile.cslocation@X@")
          && !StringUtil.isEqual(m.group(), "@X@EmbeddedFile.requestUrlStub@X@"))
      {
        m.appendReplacement(sb, replacement);
      }
    }

    // Skipped markers survive because appendReplacement and appendTail copy the text between
    // replacements unchanged.
    m.appendTail(sb);
    return sb.toString();
  }

  private String resolveAffiliationOwner(String strToResolve, Response response)
  {
    Matcher m = AFFILIATION_OWNER_PATTERN.matcher(strToResolve);
    // The bundle lookup happens only when a marker is present. A null response or an empty owner
    // title falls back to the localized "not available" text.
    if (m.find())
    {
      String varValue = null;
      if (response != null)
      {
        try
        {
          varValue = response.getOwnerTitle(_instrument.getInstrumentType());
        }
        catch (PersistenceException e)
        {
          throw new PersistenceRuntimeException(e);
        }
      }

      if (StringUtil.isEmpty(varValue))
        varValue = BundleManagerFactory.getInstance().getBundle("clp_instrument_core").getString(
            "deployment.variables.affiliation_owner.not_available");

      // The owner title is quoted so "$" or "\" in it are inserted literally.
      strToResolve = m.replaceAll(Matcher.quoteReplacement(varValue));
    }

    return strToResolve;
  }

  private String resolveDeploymentNameForPreview(String strToResolve)
  {
    String replacement = BundleUtil.getFormattedMessage("clp_instrument_core",
        "deployment.messages.email.deployment.name.preview");

    return resolveVariableForPreview(strToResolve, DEPLOYMENT_NAME_PATTERN, replacement);
  }

  private String resolveAffiliationOwnerForPreview(String strToResolve)
  {
    String replacement = BundleUtil.getFormattedMessage("clp_instrument_core",
        "deployment.messages.email.affiliation.owner.preview");

    return resolveVariableForPreview(strToResolve, AFFILIATION_OWNER_PATTERN, replacement);
  }

  private String resolveVariableForPreview(String strToResolve, Pattern p, String replacementString)
  {
    Matcher m = p.matcher(strToResolve);
    if (m.find())
      strToResolve = m.replaceAll(Matcher.quoteReplacement("<span class=\"messageVariable\">" + replacementString
          + "</span>"));

    return strToResolve;
  }

  /**
   * Enum representing each type of variable supported in variable replacement for emails.
   */
  public enum VariableName
  {
    InstrumentContextOwner("instrument_context.owner"),
    InstrumentName("instrument.name"),
    DeploymentName("deployment.name"),
    AffiliationOwner("affiliation.owner"),
    DeploymentUrl("deployment.deploymentUrl"),
    InstrumentLink("instrument.link");

    /**
     * InstrumentLink is offered for the body but not the subject. DeploymentUrl is in neither set.
     */
    private static final EnumSet<VariableName> MESSAGE_VARIABLES = EnumSet.of(InstrumentContextOwner,
        InstrumentName, DeploymentName, AffiliationOwner, InstrumentLink);

    private static final EnumSet<VariableName> SUBJECT_VARIABLES = EnumSet.of(InstrumentContextOwner,
        InstrumentName, DeploymentName, AffiliationOwner);

    /**
     * The mapping key is used to locate the value of each variable in a resolver.
     */
    private final String _vName;

    /**
     * Retrieves all variables used for message body replacement.
     * Filter out AffiliationOwner variable if the receipt duplication
     * tolerance is set to Person.
     *
     * @param dpi
     * @return
     */
    public static EnumSet<VariableName>  getMessageVariables(DeployableInstrument dpi)
    {
      // Prevent modification to the constant variable values of the enum class.
      EnumSet<VariableName> msgVariables = MESSAGE_VARIABLES.clone();

      removeVariableByReciepientDuplication(msgVariables, dpi);

      return msgVariables;
    }

    /**
     * Retrieves all variables used for subject line replacement
     * Filter out AffiliationOwner variable if the receipt duplication
     * tolerance is set to Person.
     *
     * @return
     */
    public static EnumSet<VariableName> getSubjectVariables(DeployableInstrument dpi)
    {

      // The constant set is cloned so that the removal below does not change it for later callers.
      EnumSet<VariableName> subjVariables = SUBJECT_VARIABLES.clone();
      removeVariableByReciepientDuplication(subjVariables, dpi);

      return subjVariables;
    }

    private static void removeVariableByReciepientDuplication(EnumSet<VariableName> variables, DeployableInstrument dpi)
    {
      // Only Person tolerance drops AffiliationOwner. dpi must not be null.
      if (dpi.getDuplicationTolerance() == DeployableInstrument.DuplicationTolerance.Person)
      {
        variables.remove(VariableName.AffiliationOwner);
      }
    }

    VariableName(String vName)
    {
      _vName = vName;
    }

    /**
     * retrieves the replacement name of the variable
     * @return
     */
    public String vName()
    {
      return _vName;
    }

    /**
     * retrieves the localized label of the variable
     * @return
     */
    public String getLabel()
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("clp_instrument_core");
      // The key uses the constant name, not vName. For example,
      // "deployment.variable.DeploymentName.label", so renaming a constant changes the bundle key.
      return bundle.getString("deployment.variable." + name() + ".label");
    }

    /**
     * Old style template of the variable, @X@vName@X@
     * @return
     */
    public String getOldStyleTemplate()
    {
      return VariableContext.OLD_PREFIX + _vName + VariableContext.OLD_SUFFIX;
    }

    /**
     * Template of the variable, [__vName__]
     * @return
     */
    public String getTemplate()
    {
      return VariableContext.PREFIX+_vName+VariableContext.SUFFIX;
    }
  }
}
