/*
 * A mutable template bean that can be deployed as an instrument. It holds the author's settings
 * and builds webapp paths by appending the template's or a deployment's external id. It also
 * reacts to deployment callbacks: creation and copy record the deployment and then call every
 * registered InstrumentEventHandler, while start persists instant submissions when instant
 * evaluation is on. Work context details are loaded on first request and cached in a field.
 * Instant evaluation can be switched on but not off, and switching it on also replaces the
 * deployment options with a set that includes InstantSubmissions.
 */
package blackboard.platform.evidencearea;

import blackboard.data.Identifiable;
import blackboard.data.SequenceMapData;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.common.instrument.service.InstrumentEventHandler;
import blackboard.platform.common.instrument.service.InstrumentEventHandlerFactory;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.InstrumentType;
import blackboard.platform.deployment.service.DeploymentManagerFactory;
import blackboard.platform.evidencearea.service.EvidenceAreaManagerEx;
import blackboard.platform.evidencearea.service.EvidenceAreaManagerExFactory;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateManagerEx;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateManagerExFactory;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaInstrumentType;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.workctx.WorkContextInfo;
import blackboard.platform.workctx.WorkContextOwned;
import blackboard.platform.workctx.service.WorkContextInfoDbLoader;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class EvidenceAreaTemplate implements Identifiable, WorkContextOwned, DeployableInstrument, SequenceMapData
{
  /**
   * A single shared DataType instance, returned by getDataType for every template.
   */
  public static final DataType DATA_TYPE = new DataType(EvidenceAreaTemplate.class);

  /**
   * When a submitted evidence area may be submitted again: always, or only while no evaluation of
   * it has been published.
   */
  public enum ResubmitRule
  {
    Always, UntilEvaluationPublished
  }
  
  private Id _id = null;
  private Calendar _createdDate = null;
  private Calendar _modifiedDate = null;
  /**
   * Both ids start as Id.UNSET_ID rather than null, and isFrozen treats an unset parent as meaning
   * the template is not frozen.
   */
  private Id _workContextId = Id.UNSET_ID;
  private Id _parentId = Id.UNSET_ID;
  private String _title = null;
  private String _description = null;
  private String _instructions = null;
  private String _artifactInstructions = null;
  /**
   * Runs on every construction, so each instance draws a fresh unique key from the deployment
   * manager; a template loaded from storage keeps that key only until setInstrumentKey overwrites
   * it.
   */
  private String _instrumentKey =  DeploymentManagerFactory.getInstance().createUniqueInstrumentKey();
  private boolean _reflectionRequired = false;
  private boolean _available = false;
  private boolean _public = false;
  private boolean _commentAllowed = false;
  private boolean _proxyDeploymentAllowed = false;
  private boolean _selfEvaluationAllowed = false;
  private boolean _copyAllowed = false;
  private boolean _disclaimerRequired = false;
  private String _tagstatusbuild = null;
  private String _tagstatusbenchmark = null;
  private String _tagstatusrubric = null;
  private String _tagstatussettings = null;
  private boolean _instantEvalInd = false;
  private ResubmitRule _resubmitRule = ResubmitRule.UntilEvaluationPublished;
  /**
   * Filled by getWorkContextInfo on first use and never cleared, so a later setWorkContextId call
   * does not change what getWorkContextInfo returns once it has loaded.
   */
  private WorkContextInfo _workContextInfo;
  /**
   * The four default options; setInstantEvalInd(true) swaps in a new five-entry array that adds
   * InstantSubmissions.
   */
  private DeployableInstrument.DeploymentOptions[] _deploymentOptions = new DeployableInstrument.DeploymentOptions[] { 
      DeployableInstrument.DeploymentOptions.ForbidAnonymousResponses, 
      DeployableInstrument.DeploymentOptions.ForbidEmailLists, 
      DeployableInstrument.DeploymentOptions.RequireUserAccount, 
      DeployableInstrument.DeploymentOptions.AllowMultipleSubmissions
  };
  
  public EvidenceAreaTemplate()
  {
  }
  
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
  
  public boolean isCopyAllowed()
  {
    return _copyAllowed;
  }
  
  public void setCopyAllowed(boolean copyAllowed)
  {
    _copyAllowed = copyAllowed;
  }

  public boolean isDisclaimerRequired()
  {
  	return _disclaimerRequired;
  }
  
  public void setDisclaimerRequired(boolean disclaimerRequired)
  {
  	_disclaimerRequired = disclaimerRequired;
  }

  public boolean isAvailable()
  {
    return _available;
  }
  
  public void setAvailable(boolean available)
  {
    _available = available;
  }
  
  public boolean isCommentAllowed()
  {
    return _commentAllowed;
  }
  
  public void setCommentAllowed(boolean commentSupported)
  {
    _commentAllowed = commentSupported;
  }
  
  public Calendar getCreatedDate()
  {
    return _createdDate;
  }
  
  public void setCreatedDate(Calendar createdDate)
  {
    _createdDate = createdDate;
  }
  
  public String getDescription()
  {
    return _description;
  }
  
  public void setDescription(String description)
  {
    _description = description;
  }
  
  public Id getId()
  {
    return _id;
  }
  
  public void setId(Id id)
  {
    _id = id;
  }
  
  public String getInstructions()
  {
    return _instructions;
  }
  
  public void setInstructions(String instructions)
  {
    _instructions = instructions;
  }
  
  public Calendar getModifiedDate()
  {
    return _modifiedDate;
  }
  
  public void setModifiedDate(Calendar modifiedDate)
  {
    _modifiedDate = modifiedDate;
  }
  
  public ResubmitRule getResubmitRule()
  {
    return _resubmitRule;
  }

  public void setResubmitRule(ResubmitRule resubmitRule)
  {
    _resubmitRule = resubmitRule;
  }

  public boolean isPublic()
  {
    return _public;
  }
  
  public void setPublic(boolean public_)
  {
    _public = public_;
  }
  
  public boolean isReflectionRequired()
  {
    return _reflectionRequired;
  }
  
  public void setReflectionRequired(boolean reflectionRequired)
  {
    _reflectionRequired = reflectionRequired;
  }
  
  public String getTitle()
  {
    return _title;
  }
  
  public void setTitle(String title)
  {
    _title = title;
  }
  
  public Id getWorkContextId()
  {
    return _workContextId;
  }
  
  public void setWorkContextId(Id workContextId)
  {
    _workContextId = workContextId;
  }

  /**
   * The template that this template is a version of.
   */
  public Id getParentId()
  {
    return _parentId;
  }
  
  /**
   * Set the template that this template is a version of.
   * @param parentId
   */
  public void setParentId(Id parentId)
  {
    _parentId = parentId;
  }

  public boolean isProxyDeploymentAllowed()
  {
    return _proxyDeploymentAllowed;
  }

  public void setProxyDeploymentAllowed(boolean proxyDeploymentAllowed)
  {
    _proxyDeploymentAllowed = proxyDeploymentAllowed;
  }
  
  public boolean isSelfEvaluationAllowed()
  {
    return _selfEvaluationAllowed;
  }
  
  public void setSelfEvaluationAllowed(boolean selfEvaluationAllowed)
  {
    _selfEvaluationAllowed = selfEvaluationAllowed;
  }

  public String getArtifactInstructions()
  {
    return _artifactInstructions;
  }
  
  public void setArtifactInstructions(String artifactInstructions)
  {
    _artifactInstructions = artifactInstructions;
  }

  /**
   * Frozen when the parent id is set; a new template, whose parent id is still UNSET_ID, is not
   * frozen.
   */
  public boolean isFrozen()
  {
    // A null parent also counts as not frozen. For example, a parent of UNSET_ID gives false,
    // while a parent set to another template's id gives true.
    return _parentId != null && !Id.UNSET_ID.equals(_parentId);
  }

  /*
   * Deployable Instrument
   */
  public String getInstrumentPreviewPath()
  {
  	// Requires the id to be set; on a template whose id is still null, getId().toExternalString()
  	// throws NullPointerException.
  	String id = getId().toExternalString();
    return "/webapps/caliper/execute/evidencearea/manageEvidenceArea?dispatch=propertiesPreview&clp_evidencearea_template_id=" + id;
  }

  /**
   * The deployment argument is ignored, so this returns the same preview path as the no-argument
   * overload.
   */
  public String getInstrumentPreviewPath(Deployment deployment)
  {
  	String id = getId().toExternalString();
    return "/webapps/caliper/execute/evidencearea/manageEvidenceArea?dispatch=propertiesPreview&clp_evidencearea_template_id=" + id;
  }

  public String getSubmissionDetailsPath(Deployment deployment)
  {
  	// Keyed by the template id rather than the deployment, so every deployment of this template
  	// links to the same detail page.
  	return "/webapps/caliper/execute/evidencearea/manageEvidenceAreaSubmissionDetail?dispatch=list&clp_evidencearea_template_id=" + getId().toExternalString();
  }
  
  public String getReportingUrl()
  {
  	// Unlike the other paths, this one starts at /execute rather than under /webapps/caliper.
  	return "/execute/reporting/displayDefinitions?clp_evidencearea_template_id=" + getId().toExternalString();
  }
  
  public String getSubmissionPath(Deployment deployment)
  {
    // Keyed by the deployment's id, so each deployment gets its own submission page.
    return "/webapps/caliper/execute/evidencearea/manageEvidenceArea?dispatch=add&deploymentId=" + deployment.getId().getExternalString();
  }
  
  public DeployableInstrument.DeploymentOptions[] getDeploymentOptions()
  {
    // Returns the internal array itself, so a caller that changes an element changes this
    // template's options.
    return _deploymentOptions;
  }

  public void handleDeploymentStart(Deployment deployment, Connection con)
  {
    // Only templates with instant evaluation turned on act when a deployment starts; the work is
    // done on the caller's connection.
    if (_instantEvalInd)
    {
      EvidenceAreaManagerEx eaManager = EvidenceAreaManagerExFactory.getInstance();
      try
      {
        eaManager.persistInstantSubmissions(deployment.getId(), con);
      }
      catch (KeyNotFoundException e)
      {
        // Both checked persistence failures are rethrown as RuntimeException wrapping the
        // original, so they reach the deployment caller unchecked.
        throw new RuntimeException(e);
      }
      catch (PersistenceException e)
      {
        throw new RuntimeException(e);
      }
    }
  }
  
  public void handleDeploymentEnd(Deployment deployment, Connection con)
  {
    // nothing to do
  }
  
  public void handleDeploymentCopy(Deployment deployment, Connection con)
  {
    // A copied deployment is handled exactly like a new one: it is recorded against this template
    // and all event handlers are called again.
    handleDeploymentCreate(deployment, con);
  }
  
  public void handleDeploymentRemove(Deployment deployment, Connection con)
  {
    // nothing to do
  }

  public String getName()
  {
    // The instrument name is the template title.
    return getTitle();
  }
  
  public WorkContextInfo getWorkContextInfo()
  {
    // Returns the cached value once loaded, so only the first call reaches the database.
    if (_workContextInfo != null)
      return _workContextInfo;
    
    try
    {
      // Loads by the current work context id; a persistence failure is rethrown as
      // RuntimeException and leaves the cache empty, so the next call tries again.
      _workContextInfo = WorkContextInfoDbLoader.Default.getInstance().loadById(getWorkContextId());
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
    
    return _workContextInfo;
  }
  
  public String getContextOwnerTitle()
  {
    // Triggers the lazy load above, so it can throw RuntimeException on a persistence failure.
    return getWorkContextInfo().getTitle();
  }

  public InstrumentType getInstrumentType()
  {
    return EvidenceAreaInstrumentType.getInstrumentType();
  }

  public void setInstrumentKey(String instrumentKey)
  {
    _instrumentKey = instrumentKey; 
  }
  
  public String getInstrumentKey()
  {
    return _instrumentKey;
  }

  public boolean getInstantEvalInd()
  {
    return _instantEvalInd;
  }

  public void setInstantEvalInd( boolean instantEvalInd)
  {
    // Cases: false to true turns the flag on and swaps the options; false to false and true to
    // true change nothing; true to false throws.
    if (_instantEvalInd == false)
    {
      if (instantEvalInd == true)
      {
        _instantEvalInd = true;
        // Builds a fresh array rather than changing the old one, so any array a caller got earlier
        // from getDeploymentOptions keeps the four defaults.
        _deploymentOptions = new DeployableInstrument.DeploymentOptions[] { 
          DeployableInstrument.DeploymentOptions.ForbidAnonymousResponses, 
          DeployableInstrument.DeploymentOptions.ForbidEmailLists, 
          DeployableInstrument.DeploymentOptions.RequireUserAccount, 
          DeployableInstrument.DeploymentOptions.AllowMultipleSubmissions,
          DeployableInstrument.DeploymentOptions.InstantSubmissions };
      }
    }
    else if (instantEvalInd == false)
    {
      // Reaching this line means the flag is already on, so a template can never go back from
      // instant evaluation.
      throw new RuntimeException("illegal attempt to reverse instant evaluation setting");
    }
  }

  public Id getReportContextId()
  {
    // Reports are scoped to the template's work context.
    return getWorkContextId();
  }

  public DeployableInstrument.DuplicationTolerance getDuplicationTolerance()
  {
    return DeployableInstrument.DuplicationTolerance.Person;
  }

  public void handleDeploymentCreate(Deployment deployment, Connection con)
  {
    // The deployment is recorded first, and only then are the handlers called, on the same
    // connection.
    EvidenceAreaTemplateManagerEx templateManager = EvidenceAreaTemplateManagerExFactory.getInstance();

    // record the new deployment
    templateManager.addEvidenceAreaDeployement(this.getId(), deployment.getId(), con);

    // call all event handlers
    Collection<InstrumentEventHandler> handlerList = InstrumentEventHandlerFactory.getAll();
    // Each handler is asked to copy the deployed instrument for this template id. The first
    // handler that throws ends the loop, so handlers after it are not called, and its exception is
    // wrapped in a RuntimeException.
    Iterator<InstrumentEventHandler> iter = handlerList.iterator();
    while (iter.hasNext())
    {
      InstrumentEventHandler handler = iter.next();
      try
      {
        handler.copyDeployedInstrument(deployment, this.getId(), EvidenceAreaInstrumentType.getInstrumentType(), con);
      }
      catch (Exception e)
      {
        throw new RuntimeException(e);
      }
    }
  }
  
  public String getAnnouncement()
  {
    // Each message getter fetches the clp_evidencearea bundle afresh, the same bundle that
    // getResourceBundle returns.
    BbResourceBundle b = BundleManagerFactory.getInstance().getBundle("clp_evidencearea");
    return b.getString("deployment.announcement.body");
  }

  public String getEmailSubject()
  {
    BbResourceBundle b = BundleManagerFactory.getInstance().getBundle("clp_evidencearea");
    return b.getString("deployment.email.subject");
  }

  public String getEmailMessage()
  {
    BbResourceBundle b = BundleManagerFactory.getInstance().getBundle("clp_evidencearea");
    return b.getString("deployment.email.message");
  }

  public String getCourseAnnouncementSubject()
  {
    // Uses getResourceBundle, so it reads the same bundle as the inline lookups above.
    return getResourceBundle().getString("deployment.course.announcement.subject");
  }

  public String getSystemAnnouncementSubject()
  {
    return getResourceBundle().getString("deployment.announcement.subject");
  }

  public BbResourceBundle getResourceBundle()
  {
    return BundleManagerFactory.getInstance().getBundle("clp_evidencearea");
  }

  public String get360ViewEntitlement()
  {
    // Returns the uid of the VIEW_360_REPORT entitlement defined by the template manager.
    return EvidenceAreaTemplateManagerEx.Entitlement.VIEW_360_REPORT.getUid();
  }

  public boolean getIsPublic()
  {
    // Alias for isPublic, for callers that expect a get-prefixed accessor.
    return isPublic();
  }

  /**
   * Returns null rather than an empty list, so callers must check for null before iterating.
   */
  public List<DeployableInstrument> getChildInstruments()
  {
    // Composite instruments are not defined for Evidence Area
    return null;
  }

	public String getTagStatusBuild()
	{
    // Build tag status is stored as free text and returned unchanged.
    return _tagstatusbuild;
	}

	public void setTagStatusBuild(String tagstatusbuild)
	{
    _tagstatusbuild = tagstatusbuild;
	}

  public String getTagStatusBenchmark()
  {
    return _tagstatusbenchmark;
  }

  public void setTagStatusBenchmark(String tagstatusbenchmark)
  {
    _tagstatusbenchmark = tagstatusbenchmark;
  }
  
  public String getTagStatusRubric()
  {
  	return _tagstatusrubric;
  }
  
  public void setTagStatusRubric(String tagstatusrubric)
  {
  	_tagstatusrubric = tagstatusrubric;
  }

  public String getTagStatusSettings()
  {
  	return _tagstatussettings;
  }
  
  public void setTagStatusSettings(String tagstatussettings)
  {
  	_tagstatussettings = tagstatussettings;
  }

  // style tag status is not kept for templates
  public String getTagStatusStyle()
  {
    return null;
  }

  /**
   * The argument is discarded, so a value set here is lost and getTagStatusStyle still returns
   * null.
   */
  public void setTagStatusStyle(String tagstatusstyle)
  {
  }
}
