package blackboard.platform.portfolio;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.common.instrument.service.InstrumentEventHandler;
import blackboard.platform.common.instrument.service.InstrumentEventHandlerFactory;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.DeploymentEntitlementType;
import blackboard.platform.deployment.InstrumentType;
import blackboard.platform.deployment.Response;
import blackboard.platform.deployment.service.DeploymentManagerFactory;
import blackboard.platform.deployment.util.DeploymentEntitlementUtil;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateManagerExFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.portfolio.service.EPortfolioTemplateDbLoaderEx;
import blackboard.platform.portfolio.service.EPortfolioTemplateManagerEx;
import blackboard.platform.portfolio.service.EPortfolioTemplateManagerExFactory;
import blackboard.platform.portfolio.service.impl.EPortfolioInstrumentType;
import blackboard.platform.security.AccessException;
import blackboard.platform.workctx.WorkContextInfo;
import blackboard.platform.workctx.WorkContextOwned;
import blackboard.platform.workctx.service.WorkContextInfoDbLoader;
import blackboard.util.resolver.PortfolioTemplateResolver;
import blackboard.util.resolver.Resolver;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EPortfolioTemplate extends PortfolioTemplate implements Identifiable, DeployableInstrument, WorkContextOwned
{

	public static final DataType DATA_TYPE = new DataType(EPortfolioTemplate.class);

	/**
	 * getDeploymentOptions hands this same array to every caller, so its elements must not be
	 * changed.
	 */
	private static final DeploymentOptions[] DEPLOYMENT_OPTIONS = {DeploymentOptions.ForbidAnonymousResponses,
			DeploymentOptions.ForbidEmailLists, DeploymentOptions.RequireUserAccount,
			DeploymentOptions.AllowMultipleSubmissions};

	private Id _parentId = null; // only supported for open ePortfolios - null indicates it is LIVE or user from
										// open portfolio
	private Id _workContextId = Id.UNSET_ID; // context of the portfolio
	private boolean _public = false;
	private boolean _reflectionRequired = false;
	private boolean _proxyDeploymentAllowed = false;
	private boolean _selfEvaluationAllowed = false;
	private boolean _copyAllowed = false;
	/**
	 * Unlike the other flags, a disclaimer is required by default.
	 */
	private boolean _disclaimerRequired = true;
	/**
	 * Every construction asks the deployment manager for a fresh key; setInstrumentKey overwrites
	 * it.
	 */
	private String _instrumentKey = DeploymentManagerFactory.getInstance().createUniqueInstrumentKey();

	private WorkContextInfo _workContextInfo;

	/**
	 * Returns data type for EPortfolioTemplate
	 * 
	 * @see blackboard.data.Data#getDataType()
	 */
	@Override
	public DataType getDataType()
	{
		return DATA_TYPE;
	}

	// Accessor methods

	/**
	 * Returns true if a template is considered to be open/frozen for reviewing and instructional
	 * purposes/ (AKA Frozen template) This is determined by the presence of a parentid.
	 */
	public boolean isFrozen()
	{
		return this._parentId == null || !this._parentId.isSet() ? false : true;
	}

	public Id getParentId()
	{
		return this._parentId;
	}

	public void setParentId(Id parentId)
	{
		this._parentId = parentId;
	}

	@Override
	public boolean isProxyDeploymentAllowed()
	{
		return _proxyDeploymentAllowed;
	}

	public void setProxyDeploymentAllowed(boolean proxyDeploymentAllowed)
	{
		_proxyDeploymentAllowed = proxyDeploymentAllowed;
	}

	/**
	 * Determines if an external viewer may view/browse this template collection
	 */
	public boolean isPublic()
	{
		return this._public;
	}

	public void setPublic(boolean publicValue)
	{
		_public = publicValue;
	}

	public boolean isReflectionRequired()
	{
		return this._reflectionRequired;
	}

	public void setReflectionRequired(boolean reflectionRequired)
	{
		this._reflectionRequired = reflectionRequired;
	}

	public boolean isSelfEvaluationAllowed()
	{
		return this._selfEvaluationAllowed;
	}

	public void setSelfEvaluationAllowed(boolean selfEvaluationAllowed)
	{
		this._selfEvaluationAllowed = selfEvaluationAllowed;
	}

	@Override
	public boolean isCopyAllowed()
	{
		return this._copyAllowed;
	}

	public void setCopyAllowed(boolean copyAllowed)
	{
		this._copyAllowed = copyAllowed;
	}

	@Override
	public Id getWorkContextId()
	{
		return this._workContextId;
	}

	@Override
	public void setWorkContextId(Id workContextId)
	{
		this._workContextId = workContextId;
	}

	public boolean isDisclaimerRequired()
	{
		return _disclaimerRequired;
	}


	public void setDisclaimerRequired(boolean disclaimerRequired)
	{
		this._disclaimerRequired = disclaimerRequired;
	}

	// PortfolioTemplate class implementation

	public WorkContextInfo getWorkContextInfo()
	{
		// The first successful load is cached; a later setWorkContextId does not reload it.
		if (_workContextInfo != null)
		{
			return _workContextInfo;
		}
		try
		{
			_workContextInfo = WorkContextInfoDbLoader.Default.getInstance().loadById(getWorkContextId());
			return _workContextInfo;
		}
		catch (PersistenceException e)
		{
			// Load failures surface as unchecked exceptions, so callers such as
			// getContextOwnerTitle need no throws clause.
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getContextOwnerTitle()
	{
		// May hit the database on first use through getWorkContextInfo.
		return getWorkContextInfo().getTitle();
	}

	// DeployableInstrument implementation


	/**
	 * Returns the instrument type indicator associated with this instance.
	 * 
	 * @return the instrument indicator
	 * @see blackboard.platform.common.instrument.Instrument#getInstrumentType()
	 */
	@Override
	public InstrumentType getInstrumentType()
	{
		return EPortfolioInstrumentType.getInstrumentType();
	}

	/**
	 * Sets the instrument's unique key used for responding.
	 * 
	 * @param instrumentKey
	 */
	public void setInstrumentKey(String instrumentKey)
	{
		_instrumentKey = instrumentKey;
	}

	/**
	 * Returns the instrument's unique key used for responding.
	 * 
	 * @return the unique instrument key
	 * @see blackboard.platform.common.instrument.Instrument#getInstrumentKey()
	 */
	@Override
	public String getInstrumentKey()
	{
		return _instrumentKey;
	}

	/**
	 * Returns an array of the supported deployment options for this instrument.
	 * 
	 * @return the array of deployment options
	 * @see blackboard.platform.deployment.DeployableInstrument#getDeploymentOptions()
	 */
	@Override
	public DeploymentOptions[] getDeploymentOptions()
	{
		return DEPLOYMENT_OPTIONS;
	}

	/**
	 * ePortfolio reporting definition.
	 * 
	 * @return the ePortfolio report url
	 */
	@Override
	public String getReportingUrl()
	{
		// Requires a set id; the report is selected by the template id in its external string
		// form.
		return "/execute/reporting/displayDefinitions?" + "prtfl_template_id" + "="
				+ getId().toExternalString();
	}

	// Deployment handling

	/**
	 * Returns the submission page path that will be included in a course deployment of this instrument.
	 * 
	 * @param deployment
	 * @return the submission page path
	 * @see blackboard.platform.deployment.DeployableInstrument#getSubmissionPath(blackboard.platform.deployment.Deployment)
	 */
	@Override
	public String getSubmissionPath(Deployment deployment)
	{
		// Needs a deployment with an id; the submission page is keyed by deployment, not by
		// template.
		return "/webapps/bbcms/execute/portfolio/portfolioManager?dispatch=addEval&deploymentId=" + deployment.getId().getExternalString();
	}

	/**
	 * When a deployment starts, copies the deployed instrument unless it has already been copied.
	 */
	@Override
	public void handleDeploymentStart(Deployment deployment, Connection con)
	{
		// Only the start hook copies; creation and copy only link the template and attach a
		// resolver.
		copyDeployedInstrument(deployment, con);
	}

	/**
	 * No specific end handling for eportfolio
	 */
	@Override
	public void handleDeploymentEnd(Deployment deployment, Connection con)
	{
	}

	/**
	 * Handles a deployment copy the same way as a deployment creation.
	 */
	@Override
	public void handleDeploymentCopy(Deployment deployment, Connection con)
	{
		// A copied deployment is linked to this template and gets a resolver, exactly as a new one
		// does.
		handleDeploymentCreate(deployment, con);
	}

	/**
	 * EPortfolio specific handling on deployment creation.
	 * 
	 * (a) Link the instrument with the deployment via the persistence layer of the instrument
	 * 
	 */
	@Override
	public void handleDeploymentCreate(Deployment deployment, Connection con)
	{
		// Links template and deployment on the caller's connection first, then attaches the
		// resolver to the current context.
		EPortfolioTemplateManagerEx templateManager = EPortfolioTemplateManagerExFactory.getInstance();
		// link template and deployment
		templateManager.addPortfolioDeployment(getId(), deployment.getId(), con);

		// attach a resolver for how we should look up the portfolio for this deployment
		Resolver.attachResolverToContext(new PortfolioTemplateResolver(this));
	}

	/**
	 * Copy the deployed instrument if it has not already been copied.
	 */
	private void copyDeployedInstrument(Deployment deployment, Connection con)
	{
		// The skip keeps repeated start calls for one deployment from copying the instrument
		// again.
		if (instrumentAlreadyCopied(deployment, con))
		{
			return;
		}

		Collection<InstrumentEventHandler> handlerList = InstrumentEventHandlerFactory.getAll();
		// Every registered handler is given the copy; the first one to throw stops the loop, and
		// later handlers are not called.
		for (InstrumentEventHandler eventHandler : handlerList)
		{
			try
			{
				eventHandler.copyDeployedInstrument(deployment, getId(), EPortfolioInstrumentType.getInstrumentType(),
						con);
			}
			catch (Exception e)
			{
				// Checked exceptions are wrapped because the deployment hooks declare none.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Checks whether the template linked to the deployment is already a copy, i.e. has a parent.
	 *
	 * @param deployment
	 * @param con
	 * @return true if the linked template has a parent id, false if none is linked
	 */
	private boolean instrumentAlreadyCopied(Deployment deployment, Connection con)
	{
		try
		{
			EPortfolioTemplateDbLoaderEx loader = EPortfolioTemplateDbLoaderEx.Default.getInstance();
			EPortfolioTemplate template = loader.loadByDeploymentId(deployment.getId(), con);
			// Any non-null parent id counts as a copy; a deployment with no linked template yields
			// false.
			return null != template && null != template.getParentId();
		}
		catch (KeyNotFoundException e)
		{
			// No template linked to the deployment means nothing has been copied yet.
			return false;
		}
		catch (PersistenceException e)
		{
			// Other persistence errors abort the deployment hook instead of being read as not
			// copied.
			throw new RuntimeException(e);
		}
	}


	/**
	 * No specific remove handling for eportfolio
	 */
	@Override
	public void handleDeploymentRemove(Deployment deployment, Connection con)
	{
	}

	/**
	 * Returns the path for previewing this instrument during the deployment wizard process.
	 * 
	 * @return the preview path
	 * @see blackboard.platform.deployment.DeployableInstrument#getInstrumentPreviewPath()
	 */
	@Override
	public String getInstrumentPreviewPath()
	{
		String id = getId().toExternalString();
		return "/webapps/bbcms/execute/portfolio/previewPortfolioTemplate?" + "dispatch=preview&" + "prtfl_template_id" + "=" + id;
	}

	/**
	 * Returns the path for previewing this instrument during the deployment wizard process.
	 * 
	 * @return the preview path
	 * @see blackboard.platform.deployment.DeployableInstrument#getInstrumentPreviewPath()
	 */
	@Override
	public String getInstrumentPreviewPath(Deployment deployment)
	{
		String id = getId().toExternalString();
		// The deployment is ignored; the preview is the same as without one.
		return "/webapps/bbcms/execute/portfolio/previewPortfolioTemplate?" + "dispatch=preview&" + "prtfl_template_id" + "=" + id;
	}

	@Override
	public String getSubmissionDetailsPath(Deployment deployment)
	{
		// Ignores the deployment and lists response details by template id.
		return "/webapps/caliper/execute/response/manageResponseDetail?dispatch=list" + "&" + "prtfl_template_id" + "=" + getId().toExternalString();
	}

	public Id getReportContextId()
	{
		// Reports are scoped to the work context that owns this template.
		return getWorkContextId();
	}

	/**
	 * Allows one response per Person.
	 * 
	 */
	@Override
	public DuplicationTolerance getDuplicationTolerance()
	{
		// The same tolerance applies to every deployment.
		return DuplicationTolerance.Person;
	}

	// Announcement Methods

	@Override
	public String getAnnouncement()
	{
		return getResourceBundle().getString("deployment.announcement.body");
	}

	@Override
	public String getEmailSubject()
	{
		return getResourceBundle().getString("deployment.email.subject");
	}

	@Override
	public String getEmailMessage()
	{
		return getResourceBundle().getString("deployment.email.message");
	}

	@Override
	public String getCourseAnnouncementSubject()
	{
		return getResourceBundle().getString("deployment.course.announcement.subject");
	}

	@Override
	public String getSystemAnnouncementSubject()
	{
		return getResourceBundle().getString("deployment.announcement.subject");
	}

	@Override
	public BbResourceBundle getResourceBundle()
	{
		return BundleManagerFactory.getInstance().getBundle("clp_eportfolio");
	}

	@Override
	public String get360ViewEntitlement()
	{
		return EPortfolioTemplateManagerEx.Entitlement.VIEW_360_REPORT.getUid();
	}

	@Override
	public boolean getIsPublic()
	{
		return this.isPublic();
	}

	@Override
	public List<DeployableInstrument> getChildInstruments()
	{
		try
		{
			List<EvidenceAreaTemplate> eatList = EvidenceAreaTemplateManagerExFactory.getInstance()
					.loadByParentPortfolioTemplateId(this.getId(), null);
			// Copied into a new list because a List<EvidenceAreaTemplate> cannot be returned as a
			// List<DeployableInstrument>; the element objects are the same.
			List<DeployableInstrument> output = new ArrayList<DeployableInstrument>();
			for (EvidenceAreaTemplate eat : eatList)
			{
				output.add(eat);
			}
			return output;

		}
		catch (KeyNotFoundException e)
		{
			throw new RuntimeException(e);
		}
		catch (PersistenceException e)
		{
			throw new RuntimeException(e);
		}
	}

	public String getEntitlementUidForContextDeployment(DeploymentEntitlementType entType)
	{
		return DeploymentEntitlementUtil.getEntitlementUid(entType.getEntitlementType());
	}

	public String getEntitlementUidForContextDeploymentSubmissions(DeploymentEntitlementType entType) throws AccessException
	{
		return DeploymentEntitlementUtil.getSubmissionEntitlementUid(entType);
	}


	public String getEntitlementUidForWorkContext(DeploymentEntitlementType entType, Id workContextId)
	{
		// The work context id is not used; the uid is the same as for a context deployment.
		return DeploymentEntitlementUtil.getEntitlementUid(entType.getEntitlementType());
	}

	public String getEntitlementUidForDeployment(DeploymentEntitlementType entType, Id deploymentId)
	{
		// Only this variant makes the uid depend on the deployment id.
		return DeploymentEntitlementUtil.getEntitlementUid(deploymentId, entType.getEntitlementType());
	}


	public void attachResolvers(Resolver resolver)
	{
		// attach a resolver so we know where the current live portfolio is during the
		// deployment
		resolver.registerResolverComponent(new PortfolioTemplateResolver(this));
	}

	public String getDeploymentsNavigationHandle()
	{
		// Null from this and the alert methods below means the template supplies none of these
		// values.
		return null;
	}

	public String getCourseAlert(Deployment deployment)
	{
		return null;
	}

	public String getMyBlackboardAlert(Deployment deployment)
	{
		return null;
	}

	public String getCourseAlert(Deployment deployment, Response response)
	{
		return null;
	}

	public String getMyBlackboardAlert(Deployment deployment, Response response)
	{
		return null;
	}

	public String getLinkLabel()
	{
		// Links are labelled with the template name.
		return getName();
	}

	public String getReportDistributionAlert(Id courseId, List<Deployment> deployments)
	{
		return null;
	}
}
