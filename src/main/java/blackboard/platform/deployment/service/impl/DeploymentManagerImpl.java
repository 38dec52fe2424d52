/*
 * Manages the lifecycle of deployments, from creation and update through start, stop, copy, move
 * and removal. Reads go through DeploymentDbLoader and writes through DeploymentDbPersister, and
 * any failure is rethrown as an unchecked DeploymentException. Multi-step changes run as
 * DatabaseTransaction subclasses handed to ConnectionManager, on the caller's connection when one
 * is given and on the manager's own connection when con is null. Create and update fill blank
 * message fields with defaults from the instrument and the resource bundle before saving. Starting
 * generates responses and child deployments inside the transaction, and sends e-mail only after
 * it; stopping and removing also apply to child deployments.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.base.FormattedText;
import blackboard.base.FormattedText.Type;
import blackboard.data.BbFile;
import blackboard.data.Identifiable;
import blackboard.data.ReceiptMessage;
import blackboard.data.ReceiptOptions;
import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.FileRelationship;
import blackboard.persist.metadata.impl.BaseFileRelationship;
import blackboard.persist.util.CopyStringGenerator;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.deployment.DeployableInstrument.DeploymentOptions;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.Deployment.Status;
import blackboard.platform.deployment.Instrument;
import blackboard.platform.deployment.Response;
import blackboard.platform.deployment.service.DeploymentManager;
import blackboard.platform.deployment.service.DeploymentManagerFactory;
import blackboard.platform.deployment.service.DeploymentUrlManager;
import blackboard.platform.deployment.service.InstrumentManager;
import blackboard.platform.deployment.service.InstrumentManagerFactory;
import blackboard.platform.deployment.service.InternalResponseManager;
import blackboard.platform.deployment.service.InternalResponseManagerFactory;
import blackboard.platform.deployment.service.ResponseManagerFactory;
import blackboard.platform.deployment.service.internal.DeploymentDbLoader;
import blackboard.platform.deployment.service.internal.DeploymentDbPersister;
import blackboard.platform.deployment.service.internal.DeploymentReport;
import blackboard.platform.deployment.service.internal.InternalDeploymentManager;
import blackboard.platform.deployment.service.internal.StartDeploymentUtil;
import blackboard.platform.deployment.util.DeploymentFileUtil;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.announcement.DeploymentAnnouncementHandler;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.listmanager.ListDefinitionMapping;
import blackboard.platform.listmanager.RecipientListMapping;
import blackboard.platform.listmanager.service.ListDefinitionMappingDbLoader;
import blackboard.platform.listmanager.service.ListDefinitionMappingDbPersister;
import blackboard.platform.listmanager.service.MaterializedListDbPersister;
import blackboard.platform.listmanager.service.RecipientListMappingDbLoader;
import blackboard.platform.listmanager.service.RecipientListMappingDbPersister;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.reporting.BundleAssociation;
import blackboard.platform.reporting.DeploymentBundleAssociation;
import blackboard.platform.reporting.service.BundleAssociationManager;
import blackboard.platform.reporting.service.BundleAssociationManagerFactory;
import blackboard.platform.reporting.service.ReportBundleExecutorFactory;
import blackboard.util.StringUtil;
import blackboard.util.UuidFactory;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DeploymentManagerImpl implements DeploymentManager, InternalDeploymentManager
{
	/**
	 * Resource bundle name used for localized error text and for default feedback messages.
	 */
	private static final String BUNDLE="clp_instrument_core";
	/**
	 * A single static instance is shared as the blank course and system announcement of every
	 * child deployment.
	 */
	private static final FormattedText EMPTY_MESSAGE = new FormattedText();
	
	/**
	 * Loads the deployments that share a collection key within one context; moveDeployments passes
	 * an instrument key here. Any loader exception is rethrown as an unchecked
	 * DeploymentException.
	 */
	public List<Deployment> getDeployments(String deploymentMappingKey, Id contextId,
                                           Connection con)
    {
		try
		{
            return DeploymentDbLoader.Default.getInstance().loadByDeploymentCollectionKey(deploymentMappingKey, contextId, con);
		}
		catch(Exception e)
		{
			throw new DeploymentException(e);
		}
	}
	
	public List<Deployment> loadBySearch(String instrumentKey, Id contextId, DeploymentDefSearch search, Connection con)
	{
		try {
			return DeploymentDbLoader.Default.getInstance().loadBySearch(instrumentKey, contextId, search, con);
		} catch (Exception e) {
			throw new DeploymentException(e);
		}
	}

	public List<Deployment> getDeploymentsInContext(Id contextId, Connection con)
    {
		try
		{
			DeploymentDbLoader depLoader = DeploymentDbLoader.Default.getInstance();
			return depLoader.loadByContextId(contextId, con);
		}
		catch(Exception e)
		{
			throw new DeploymentException(e);
		}
	}

	/**
	 * A missing key gives null rather than an exception, and RemoveDeploymentsTransaction checks
	 * for that null; any other failure is wrapped.
	 */
	public Deployment getDeployment(Id id, Connection con)
    {
		try
		{
			return DeploymentDbLoader.Default.getInstance().loadById(id, con);
		}
		catch(KeyNotFoundException knfe)
		{
			return null;
		}
		catch(Exception e)
		{
			throw new DeploymentException(e);
		}
	}

	/**
	 * The thrown DeploymentException carries only the lookup values, not the cause.
	 * createChildDeployment treats a non-null result as a sign that the name is already taken in
	 * that context.
	 */
	public Deployment getDeployment(final String name, final String instrumentType, final Id workContextId, final Connection con) throws DeploymentException
	{
		try{
			return DeploymentDbLoader.Default.getInstance().load(name, instrumentType, workContextId, con);
		}catch (Exception e ) {
			throw new DeploymentException("Could not get deployment for name: " + name + ", instrument type: " 
					+ instrumentType + ", workContextId: " + workContextId);
		}
	}

	/**
	 * Checks that the instrument resolves, forces status Created, fills blank message fields, then
	 * persists on the given connection.
	 */
	public void createDeployment(Deployment deployment, Connection con)
    {
		try
		{
			// The returned instrument is discarded; the call only acts as a check, throwing when
			// the collection key does not resolve to a DeployableInstrument.
			loadDeployableInstrument(deployment, con);
			deployment.setStatus(Status.Created);
			setupMessageDefaults(deployment);
			DeploymentDbPersister persister = DeploymentDbPersister.Default.getInstance();
			persister.persist(deployment, con);
		}
		catch(Exception e)
		{
			throw(new DeploymentException("Error encountered creating deployment", e));
		}
	}

	/**
	 * Works like createDeployment but keeps the current status. The transactions in this class
	 * call it on their own connection after changing status, dates or context.
	 */
	public void updateDeployment(Deployment deployment, Connection con)
    {
		try
		{
			loadDeployableInstrument(deployment, con);
			setupMessageDefaults(deployment);
			DeploymentDbPersister persister = DeploymentDbPersister.Default.getInstance();
			persister.persist(deployment, con);
		}
		catch(Exception e)
		{
			throw new DeploymentException(e);
		}
	}

	/**
	 * Moves every deployment of an instrument key from one context to another. When none are
	 * found, the method returns without starting a transaction.
	 */
	public void moveDeployments(String forInstrumentKey, Id sourceWorkContextId, Id targetWorkContextId,
                                Connection con)
    {
		try
		{
			List<Deployment> deployments = getDeployments(forInstrumentKey, sourceWorkContextId, con);
			if(null != deployments && deployments.size() > 0)
			{
				MoveDeploymentsTransaction tx = new MoveDeploymentsTransaction(deployments, targetWorkContextId);
				// A null connection lets ConnectionManager supply one; otherwise the transaction
				// runs on the caller's connection. The same branch appears in each transactional
				// method here.
				if (null == con) {
					ConnectionManager.getDefaultInstance().performTransaction(tx);
				}
				else {
					ConnectionManager.getDefaultInstance().performTransaction(tx, con);
				}
			}
		}
		catch(Exception e)
		{
			throw new DeploymentException(e);
		}
	}

    /**
     * Picks the instrument manager by the deployment's instrument type and loads the instrument by
     * collection key. A null result fails the instanceof test just as a non-deployable one does,
     * so both throw a DeploymentException with the localized missing-instrument text.
     */
    private static DeployableInstrument loadDeployableInstrument(final Deployment deployment, final Connection con)
    {
        InstrumentManager mgr = InstrumentManagerFactory.getInstance(deployment.getInstrumentType());
        Instrument inst = mgr.loadByInstrumentKey(deployment.getDeploymentCollectionKey(), con);
        if(inst instanceof DeployableInstrument)
        {
            return (DeployableInstrument) inst;
        }
        else
        {
            throw new DeploymentException(BundleManagerFactory.getInstance().getBundle(BUNDLE).getString("error.loader.instrumentmissing"));
        }
    }

	/**
	 * The true flag marks the id as a deployment id, so the transaction removes this deployment
	 * and its child deployments.
	 */
	public void removeDeployment(Id deploymentId, Connection con)
    {
		try
		{
			RemoveDeploymentsTransaction tx = new RemoveDeploymentsTransaction(deploymentId, true);
			if (null == con) {
                ConnectionManager.getDefaultInstance().performTransaction(tx);
			} 
			else {
                ConnectionManager.getDefaultInstance().performTransaction(tx, con);
			}
		}
		catch(Exception e)
        {
            throw new DeploymentException(e);
        }
    }

    /**
     * Removes every deployment with this collection key in the given context, in one transaction.
     */
    public void removeDeployments(String deploymentMappingKey, Id contextId,
                                  Connection con) {
        try
        {
            RemoveDeploymentsTransaction tx = new RemoveDeploymentsTransaction(deploymentMappingKey, contextId);
            if (null == con) 
            {
                ConnectionManager.getDefaultInstance().performTransaction(tx);
            } 
            else 
            {
                ConnectionManager.getDefaultInstance().performTransaction(tx, con);
            }
        }
        catch(Exception e)
        {
            throw new DeploymentException(e);
        }
    }

	/**
	 * The false flag makes the transaction treat the id as a context id and remove every
	 * deployment in that context.
	 */
	public void removeAllDeploymentsInContext(Id contextId, Connection con)
    {
		try
		{
			RemoveDeploymentsTransaction tx = new RemoveDeploymentsTransaction(contextId, false);
			if (null == con) {
                ConnectionManager.getDefaultInstance().performTransaction(tx);
			} 
			else {
                ConnectionManager.getDefaultInstance().performTransaction(tx, con);
			}
		}
		catch(Exception e)
        {
            throw new DeploymentException(e);
        }
    }

    /**
     * Loads the deployment and its instrument before the transaction, then runs the transaction
     * that generates responses and changes status. Any e-mail is sent after the transaction
     * returns. The returned report is the deployment's own error object, which the transaction
     * fills in.
     */
    public DeploymentReport startDeployment(Id deploymentId, DeploymentUrlManager urlMgr, Connection con)
    {
        try {

            Deployment deployment = DeploymentDbLoader.Default.getInstance().loadById(deploymentId, con);
            DeployableInstrument instrument =  loadDeployableInstrument(deployment, con);
            DeploymentOptions[] deploymentOptions = instrument.getDeploymentOptions();
            StartDeploymentTransaction tx = new StartDeploymentTransaction(urlMgr, deployment, instrument, deploymentOptions);

            if (null == con) {
                ConnectionManager.getDefaultInstance().performTransaction(tx);
            } else {
                ConnectionManager.getDefaultInstance().performTransaction(tx, con);
            }
            // These responses were generated inside the transaction; null or empty means the
            // transaction left the deployment unchanged.
            List<Response> responses = tx.getResponses();
            
            // Deployment e-mails are only sent for instruments without instant submissions.
            if(deployment.getIsEmailDeployment() && !InstrumentUtils.checkDeploymentOption(deploymentOptions, DeploymentOptions.InstantSubmissions) && null != responses && responses.size() > 0 )
            {
                StartDeploymentUtil.deployToEmail(deployment, instrument, responses, urlMgr);
            }
            return deployment.getErrors();
        } catch(Exception e) {
            // The failure is logged here before being wrapped, so callers receive the exception
            // already logged.
            LogServiceFactory.getInstance().logError("Exception starting deployment", e);
            throw new DeploymentException(e);
        }

    }

	/**
	 * Ends the deployment and its children in one transaction; see StopDeploymentTransaction for
	 * the steps.
	 */
	public void stopDeployment(Id deploymentId, Connection con)
    {
		try
		{
			StopDeploymentTransaction tx = new StopDeploymentTransaction(deploymentId);
			if (null == con) {
                ConnectionManager.getDefaultInstance().performTransaction(tx);
			} 
			else {
                ConnectionManager.getDefaultInstance().performTransaction(tx, con);
			}
		}
		catch(Exception e)
		{
			throw new DeploymentException(e);
		}
	}

	/**
	 * Returns a fresh UUID string on each call, independent of any stored data.
	 */
	public String createUniqueInstrumentKey()
	{
		return UuidFactory.createUuid();
	}

    /**
     * Runs the copy transaction; performTransaction gets an extra true argument here that the
     * other methods do not pass. The copy returned is the object built inside run.
     */
    public Deployment copyDeployment(Id deploymentId, Connection con)
    {
        try {
            CopyDeploymentTransaction tx = new CopyDeploymentTransaction(deploymentId);
            if(null == con)
            {
                ConnectionManager.getDefaultInstance().performTransaction(tx, true);
            }
            else
            {
                ConnectionManager.getDefaultInstance().performTransaction(tx, con, true);
            }
            return tx.getCopy();
        } catch(Exception e) {
            throw new DeploymentException(e);
        }
    }

    public List<Deployment> getChildDeployments(Id deploymentId, Connection con) {
        try {
            return DeploymentDbLoader.Default.getInstance().loadChildDeployments(deploymentId,con);   
        }
        catch(Exception e) {
            throw new DeploymentException(e);
        }
    }

    /**
     * Deletes the responses that the response manager for this key reports as unused.
     * StopDeploymentTransaction calls it for each deployment it ends.
     */
    private void removeAllUnfulfilledResponses(Id forDeploymentId, Connection con) {
		InternalResponseManagerFactory.getInstance("Caliper").deleteUnusedResponses(forDeploymentId,con);
	}

    /**
     * Sends reminders using its own default connection, which the finally block releases on every
     * exit path. For each id it loads the pending responses, the deployment and the instrument.
     * Only deployments with status Deployed and at least one pending response get reminders. A
     * failure for one id becomes an error message and the loop continues. An aborted e-mail
     * notification returns at once, keeping the messages already added.
     */
    public ReceiptOptions sendReminders(List<Id> deploymentIds,
                                        DeploymentUrlManager depUrlMgr, String from,
                                        String subject, String message) {
        Connection con = null;
        ReceiptOptions ro = new ReceiptOptions();
        StringBuffer notDeployedNames = new StringBuffer();

        try
        {
            con = ConnectionManager.getDefaultConnection();
            for (Id id : deploymentIds) {
                try{
                    // Pending responses are the recipients who are sent a reminder.
                    List<Response> responses = ResponseManagerFactory.getInstance("Caliper").getResponses(id, Response.Status.Pending, con);
                    Deployment deployment = DeploymentManagerFactory.getInstance().getDeployment(id, con);
                    InstrumentManager im = InstrumentManagerFactory.getInstance(deployment.getInstrumentType());
                    Instrument instrument = im.loadByInstrumentKey(deployment.getDeploymentCollectionKey(), con);

                    boolean isResponses = null != responses && responses.size() > 0;
                    boolean isDeployed = Status.Deployed.equals(deployment.getStatus());
                if (isDeployed &&  isResponses )
                {
                    DeploymentReport dr = StartDeploymentUtil.sendReminders(deployment, instrument, responses, depUrlMgr, from, subject, message);
                    // An aborted notification is fatal for the whole batch: later ids are not
                    // processed and the undeployed-name summary is not added.
                    boolean isFatal =  dr.getIsEmailNotificationAborted();
                    if(isFatal)
                    {
                        ro.addErrorMessage("deployment.reminders.fatal.error", null) ;
                        return ro;
                    }
                    // The count shown is the size of the pending list passed to the mailer, e.g.
                    // 12 pending responses gives "12" in the success message.
                    int successEmails = responses.size();
                    String[] args = new String[] {deployment.getName(), String.valueOf(successEmails)};
                    BbResourceBundle b = BundleManagerFactory.getInstance().getBundle(BUNDLE);
                    ro.addMessage(b.getString("deployment.reminders.status", args), ReceiptMessage.messageTypeEnum.SUCCESS, null);
                }
                    
                else
                {
                    // Undeployed deployments are gathered into one summary error instead of one
                    // message per id.
                    if(!isDeployed)
                    {
                        notDeployedNames.append(deployment.getName()).append(", ");
                        continue;
                    }
                    else
                    {
                        BbResourceBundle b = BundleManagerFactory.getInstance().getBundle(BUNDLE);
                        // A deployed deployment with no pending responses gets an informational
                        // message, not an error.
                        String msg = b.getString("deployment.reminders.noresponses", deployment.getName());
                        ro.addMessage(msg, ReceiptMessage.messageTypeEnum.OTHER, null);
                    }
                }
                }
                catch(Exception e)
                {
                    // Any exception for one id, including one raised while loading the deployment,
                    // is recorded against that id and the loop moves on.
                    ro.addErrorMessage(e.getMessage(), e);
                }
            }
            if(notDeployedNames.length() > 0)
            {
                BbResourceBundle b = BundleManagerFactory.getInstance().getBundle(BUNDLE);
                // Cuts the trailing separator at its last comma, e.g. "A, B, " becomes "A, B"
                // before it is formatted into the message.
                String msg = b.getString("deployment.reminders.undeployed.error", notDeployedNames.substring(0, notDeployedNames.lastIndexOf(",")));
                ro.addErrorMessage(msg, new DeploymentException(msg));
            }
        }
        catch (ConnectionNotAvailableException e)
        {
            throw new DeploymentException(e);
        }
        finally 
        {
             if (con != null) 
             {
               ConnectionManager.releaseDefaultConnection(con);
             }
         }
         return ro;
    }

    /**
     * Builds and persists the deployment for one child instrument, taking anonymity, start date,
     * status and parent link from the parent. The name becomes "parent - child" and is made unique
     * when already taken. It is persisted directly rather than through createDeployment, so the
     * parent's status is kept and setupMessageDefaults is not applied. StartDeploymentTransaction
     * calls it on its own connection.
     */
    private Deployment createChildDeployment(Deployment parentDeployment, DeployableInstrument parentInstrument,
            DeployableInstrument childInstrument, Connection con) 
    {
        try
        {
            Deployment childDeployment = new Deployment();
            childDeployment.setContextId(parentInstrument.getWorkContextId());
            childDeployment.setDeploymentCollectionKey(childInstrument
                    .getInstrumentKey());
            childDeployment.setInstrumentType(childInstrument
                    .getInstrumentType().getKey());
            childDeployment.setIsAnonymous(parentDeployment.getIsAnonymous());
            childDeployment.setStartDate(parentDeployment.getStartDate());
            // This later context assignment is the one kept, so the child ends up with the parent
            // deployment's context id.
            childDeployment.setContextId(parentDeployment.getContextId());
            childDeployment.setParentDeploymentId(parentDeployment.getId());
            childDeployment.setStatus(parentDeployment.getStatus());
            
            // For example, parent "Spring Survey" and child instrument "Part B" give "Spring
            // Survey - Part B".
            String childDeploymentName = parentDeployment.getName() + " - "
                    + childInstrument.getName();
            // The clash check searches the parent instrument's work context with the child's
            // instrument type.
            if (getDeployment(childDeploymentName, childInstrument
                    .getInstrumentType().getKey(), parentInstrument
                    .getWorkContextId(), con) != null)
            {
                // CopyStringGenerator looks at the loader map's "name" values and returns the next
                // free variant of the clashing name.
                childDeploymentName = new CopyStringGenerator(
                        DeploymentMappingFactory.getLoaderMap(),
                        "name",
                        childDeploymentName).getNextValue();
            }
            childDeployment.setName(childDeploymentName);
            
            // Children carry no announcements or e-mail text of their own; the subject is a single
            // space rather than empty.
            childDeployment.setCourseAnnouncement(EMPTY_MESSAGE);
            childDeployment.setEmailMessage("");
            childDeployment.setEmailSubject(" ");
            childDeployment.setSystemAnnouncement(EMPTY_MESSAGE);

            BbResourceBundle b = BundleManagerFactory.getInstance().getBundle(
                    BUNDLE);
            FormattedText notAvail = parentDeployment.getNotAvailableFeedback();
            FormattedText submission = parentDeployment.getSubmittedFeedback();
            FormattedText alreadySubmittedFeedback = parentDeployment.getAlreadySubmittedFeedback();
            
            // Blank or missing parent feedback falls back to the bundle default as HTML, the same
            // rule setupMessageDefaults applies.
            if (notAvail == null || StringUtil.isEmpty(notAvail.getText()))
            {
                notAvail = new FormattedText(b
                        .getString("deployment.messages.unavailableMessage.default"),
                        Type.HTML);
            }
            childDeployment.setNotAvailableFeedback(notAvail);
            
            if (submission == null
                    || StringUtil.isEmpty(submission.getText()))
            {
                submission = new FormattedText(b
                        .getString("deployment.message.submittedMessage.default"),
                        Type.HTML);
            }
            childDeployment.setSubmittedFeedback(submission);

            if (alreadySubmittedFeedback == null
                    || StringUtil.isEmpty(alreadySubmittedFeedback.getText()))
            {
                alreadySubmittedFeedback = new FormattedText(b
                        .getString("deployment.messages.duplicateMessage.default"),
                        Type.HTML);
            }
            childDeployment.setAlreadySubmittedFeedback(alreadySubmittedFeedback);
            
            DeploymentDbPersister persister = DeploymentDbPersister.Default
                    .getInstance();
            // Persisting here gives the child its id, which the caller then passes to the child
            // instrument's create and start hooks.
            persister.persist(childDeployment, con);

            return childDeployment;
        } catch (Exception e)
        {
            throw (new DeploymentException("Error encountered creating deployment", e));
        }

    }
	
    /**
     * Fills only the fields that are null or have empty text and leaves any non-empty value
     * unchanged. The sender comes from the current user, subject and body from the instrument, and
     * both announcements from the instrument's announcement text. The three feedback messages come
     * from the bundle.
     */
    private void setupMessageDefaults(Deployment deployment)
    {
    	String emailFrom = deployment.getEmailFrom();
    	String emailSubject = deployment.getEmailSubject();
    	String emailMsg = deployment.getEmailMessage();
    	FormattedText courseAnn = deployment.getCourseAnnouncement();
    	FormattedText sysAnn = deployment.getSystemAnnouncement();
    	
    	if(StringUtil.isEmpty(emailFrom))
    	{
    		// With no user in the current context, the sender stays empty.
    		User currentUser = ContextManagerFactory.getInstance().getContext().getUser();
    		if(null != currentUser)
    		{
    			emailFrom = currentUser.getEmailAddress();
    			deployment.setEmailFrom(emailFrom);
    		}
    	}
    			
    	// The instrument is looked up again here and supplies the default subject, body and
    	// announcement.
    	DeployableInstrument instr = InstrumentUtils.getInstrumentforDeployment(deployment);

    	if(StringUtil.isEmpty(emailSubject))
    	{
    		emailSubject = instr.getEmailSubject();
    		deployment.setEmailSubject(emailSubject);
    	}
    	if(StringUtil.isEmpty(emailMsg))
    	{
    		emailMsg = instr.getEmailMessage();
    		deployment.setEmailMessage(emailMsg);
    	}
		
		String anTxt = instr.getAnnouncement();
    	
		// One FormattedText object is built and may be set as both the course and the system
		// announcement.
		FormattedText announcement = new FormattedText(anTxt, FormattedText.Type.HTML);
		
		if(courseAnn == null || StringUtil.isEmpty(courseAnn.getText()))
    	{
    		deployment.setCourseAnnouncement(announcement);
    	}
		if(sysAnn == null || StringUtil.isEmpty(sysAnn.getText()))
    	{
    		deployment.setSystemAnnouncement(announcement);
    	}
		
		BbResourceBundle b = BundleManagerFactory.getInstance().getBundle(BUNDLE);
		FormattedText notAvail = deployment.getNotAvailableFeedback();
		FormattedText submission = deployment.getSubmittedFeedback();
		FormattedText alreadySubmittedFeedback = deployment.getAlreadySubmittedFeedback();
		
		if(notAvail == null || StringUtil.isEmpty(notAvail.getText()))
    	{
			notAvail = new FormattedText(b.getString("deployment.messages.unavailableMessage.default"), Type.HTML);
			deployment.setNotAvailableFeedback(notAvail);
    	}
		if(submission == null || StringUtil.isEmpty(submission.getText()))
    	{
			submission = new FormattedText(b.getString("deployment.message.submittedMessage.default"), Type.HTML);
			deployment.setSubmittedFeedback(submission);
    	}
		if(alreadySubmittedFeedback == null || StringUtil.isEmpty(alreadySubmittedFeedback.getText()))
    	{
			alreadySubmittedFeedback = new FormattedText(b.getString("deployment.messages.duplicateMessage.default"), Type.HTML);
			deployment.setAlreadySubmittedFeedback(alreadySubmittedFeedback);
		}
    	
    }
	
	/**
	 * Re-homes each deployment by setting the target context and calling updateDeployment, which
	 * re-applies message defaults and persists. All of this runs on the transaction's connection.
	 */
	private class MoveDeploymentsTransaction extends DatabaseTransaction
	{
		 private List<Deployment> _deployments;
		 private Id _targetContextId;
		 
		 
		 public MoveDeploymentsTransaction(List<Deployment> deployments,
				   Id targetContextId) 
		 {
			super("Move Deployments");
			_deployments = deployments;
			_targetContextId = targetContextId;
		}

		@Override
		public void run(Connection con)
		{
			// The loop works on the list loaded before the transaction began.
			for(Deployment deployment : _deployments)
			{
				deployment.setContextId(_targetContextId);
				updateDeployment(deployment, con);
			}
		}
	}
	
	/**
	 * Carries the loaded deployment, instrument and options into the transaction. The responses it
	 * generates are kept so startDeployment can read them after performTransaction returns.
	 */
	private class StartDeploymentTransaction extends DatabaseTransaction
	{
		private Deployment _deployment;
        private DeploymentUrlManager _urlMgr;
		private List<Response> _responses;
		private DeployableInstrument _instrument;
        private DeploymentOptions[] _deploymentOptions;
     
		public StartDeploymentTransaction(DeploymentUrlManager urlMgr, Deployment deployment, DeployableInstrument instrument, DeploymentOptions[] deploymentOptions) 
		{
			super("Start Deployment");
			_urlMgr = urlMgr;
			_deployment = deployment;
            _instrument = instrument;
            _deploymentOptions = deploymentOptions;

		}
		
		public Deployment getDeployment()
		{
			return _deployment;
		}
	
		public List<Response> getResponses()
		{
			return _responses;
		}
		
		public Instrument getInstrument()
		{
			return _instrument;
		}

        @Override
        public void run(Connection con) throws PersistenceException
		{
			// Responses are generated first. If there are none, the method ends with status,
			// children and the error report unchanged.
			_responses = StartDeploymentUtil.generateResponsesNew(_deployment,con);
			
			if(null != _responses && _responses.size() > 0)
			{
				// Status and start date are saved before the instrument's start hook runs on the
				// same connection.
				_deployment.setStatus(Status.Deployed);
                Calendar now = Calendar.getInstance();
				_deployment.setStartDate(now);
		        updateDeployment(_deployment, con);  
		        
		        _instrument.handleDeploymentStart(_deployment, con);
		        
		        // The recipient total is the response count, e.g. 25 generated responses sets
		        // totalRecipients to 25.
		        _deployment.getErrors().setTotalRecipients(_responses.size());
				_deployment.getErrors().setListSelected(true);
				
				// Each child instrument gets its own child deployment, whose instrument is told of
				// the creation and the start. Child responses are generated only after every child
				// exists.
				List<DeployableInstrument> childInstruments = InstrumentUtils.getChildInstrumentsForDeployment(_instrument);
				if (childInstruments != null)
				{
					for (DeployableInstrument childInstrument : childInstruments)
					{
						Deployment childDeployment = createChildDeployment(_deployment, _instrument, childInstrument, con);
						childInstrument.handleDeploymentCreate(childDeployment, con);
						childInstrument.handleDeploymentStart(childDeployment, con);
					}
				}
				
				StartDeploymentUtil.generateChildResponses(_deployment, _instrument, con);
                
                // With instant submissions the deployment is completed right away, and its end
                // date uses the same Calendar as its start date.
                if (InstrumentUtils.checkDeploymentOption(_deploymentOptions, DeploymentOptions.InstantSubmissions)) 
                {
                    // Instant submissions skip announcements and complete right away.
                    _deployment.setStatus(Status.Complete);
                    _deployment.setEndDate(now);
                    updateDeployment(_deployment, con);
                    _deployment.getErrors().setIsSuccessfulDeployment(true);
                }
                else 
                {
                    // These courses are the targets passed to deployToAnnouncements.
                    List<Course> courseIds = StartDeploymentUtil.getCourses(_deployment, con);
                    try 
                    {
                        StartDeploymentUtil.deployToAnnouncements(_deployment, _instrument, courseIds, _urlMgr, con);
                    } catch(IntegrationException ie) {
                        LogServiceFactory.getInstance().logError("Exception caught while starting deployment " + _deployment.getName(), ie);
                        // The IntegrationException is logged and wrapped so it leaves run as the
                        // PersistenceException that run declares.
                        throw new PersistenceException(ie);
                    }

                    // Success is flagged only when the status is still Deployed after
                    // announcements are posted.
                    if(_deployment.getStatus() == Status.Deployed)
                        _deployment.getErrors().setIsSuccessfulDeployment(true);
                }
			}
		}
	}
	
	/**
	 * Ends a deployment and its child deployments on the transaction's connection. Each one gets
	 * an end date, status Complete and a saved update. Its unused responses are removed, then its
	 * instrument's end hook and its report bundle associations run. The course announcement is
	 * then removed for the parent only.
	 */
	private class StopDeploymentTransaction extends DatabaseTransaction
	{	
		private Id _deploymentId;
		
		public StopDeploymentTransaction(Id deploymentId) {
			super("Stop Deployment");
			_deploymentId = deploymentId;
		}
		
		@Override
		public void run(Connection con)  throws PersistenceException
		{
		    DeploymentDbLoader loader = DeploymentDbLoader.Default
		            .getInstance();
		    Deployment deployment = loader
		            .loadById(_deploymentId, con);

		    // If the loader gives null, the transaction does nothing.
		    if (deployment != null)
            {
                List<Deployment> deployments = new ArrayList<Deployment>();
                deployments.add(deployment);
                // Children are appended after the parent, so the parent is ended first.
                deployments.addAll(loader.loadChildDeployments(
                        deployment.getId(), con));

                for (Deployment dep : deployments)
                {
                    // Each deployment gets its own Calendar instance, so end times can differ
                    // slightly within one stop.
                    dep.setEndDate(Calendar.getInstance());
                    dep.setStatus(Status.Complete);
                    updateDeployment(dep, con);
                    removeAllUnfulfilledResponses(dep.getId(), con);
                    DeployableInstrument inst =  loadDeployableInstrument(dep, con);
                    inst.handleDeploymentEnd(dep, con);
                    ReportBundleExecutorFactory.getInstance().executeForAssociation(
                            dep.getId());
                }
                try
                {
                    DeploymentAnnouncementHandler annHandler = new DeploymentAnnouncementHandler();
                    // Only the parent's course announcement is removed; child deployments are
                    // created with blank announcements.
                    annHandler.deleteCourseAnnouncement(deployment, con);
                } catch (IntegrationException ie) {
                    throw new PersistenceException(ie);
                }
            }
		}
		
	}
	
	/**
	 * Removes deployments chosen one of three ways, decided by which fields a constructor set. A
	 * deployment id takes precedence over a collection key, and a collection key over a context
	 * id. Orphaned materialized lists are removed at the end.
	 */
	private class RemoveDeploymentsTransaction extends DatabaseTransaction
	{
		private String _deploymentCollectionKey;
		private Id _contextId;
		private Id _deploymentId;	
		
		public RemoveDeploymentsTransaction(String deploymentCollectionKey, Id contextId)
		{
			super("Remove Deployments by instrument key");
			_deploymentCollectionKey = deploymentCollectionKey;
			_contextId = contextId;
		}
					
		/**
		 * The flag decides whether the id is stored as the deployment id or as the context id.
		 */
		public RemoveDeploymentsTransaction(Id objectId, boolean isDeploymentId)
		{
            super("Remove deployment(s) by Id, isDeploymentId = "
                    + isDeploymentId);
			if(isDeploymentId)
			{
				_deploymentId = objectId;
			}
			else
			{
				_contextId = objectId;
			}
		}
		
		@Override
		public void run(Connection con) throws PersistenceException
		{
		    // The lookups use the manager from DeploymentManagerFactory rather than this instance.
		    DeploymentManager mgr = DeploymentManagerFactory.getInstance();
			List<Deployment> deps = null;
			if(Id.isValid(_deploymentId))
			{
				// An unknown deployment id leaves an empty list, so only the orphan cleanup runs.
				deps = new ArrayList<Deployment>();
				Deployment dep  = mgr.getDeployment(_deploymentId, con);
				if (dep != null)
				{
				    deps.add(dep);
                    // Child deployments follow the parent in the list, so the parent is removed
                    // first.
                    deps.addAll(DeploymentDbLoader.Default.getInstance().loadChildDeployments(dep.getId(), con));
				}
				
			}
            else if(StringUtil.notEmpty(_deploymentCollectionKey))
			{
                deps = mgr.getDeployments(
                        _deploymentCollectionKey, _contextId, con);
			}
			else if(Id.isValid(_contextId))
			{
                deps = mgr.getDeploymentsInContext(_contextId, con);
			}
	
			for(Deployment dep : deps)
            {
                doRemoveDeployment(dep, con);
			}
			
			// Clean up materialized lists left without references
			MaterializedListDbPersister.Default.getInstance().deleteOrphans(con);
		}
	}
	
	/**
	 * Removes one deployment and the data tied to it. The instrument hook runs first, while the
	 * records still exist. Then come list definition mappings, responses, the course announcement,
	 * the deployment row and finally file relationships. If the instrument does not resolve, a
	 * DeploymentException is thrown before anything is deleted.
	 */
	protected static void doRemoveDeployment(Deployment deployment, Connection con)
            throws KeyNotFoundException, PersistenceException
    {
        DeployableInstrument inst = loadDeployableInstrument(deployment, con);
        inst.handleDeploymentRemove(deployment, con);

        // Remove list definition mappings
        ListDefinitionMappingDbPersister.Default.getInstance()
                .deleteByDeploymentId(deployment.getId(), con);

        // now we have to remove all relevant Response data
        InternalResponseManager irm = InternalResponseManagerFactory
                .getInstance("Caliper");
        // All response data for the deployment is deleted, not only the unused responses that
        // stopping removes.
        irm.deleteResponses(deployment, con);

        try
        {
            DeploymentAnnouncementHandler annHandler = new DeploymentAnnouncementHandler();
            annHandler.deleteCourseAnnouncement(deployment, con);
        } catch (IntegrationException ie) {
            throw new PersistenceException(ie);
        }

        // now nuke the deployment object
        DeploymentDbPersister.Default.getInstance()
                .deleteById(deployment.getId(), con);

        // Delete all file relationships
        FileRelationship<Identifiable> rel = new BaseFileRelationship();
        // File relationships are removed by the deployment's id after its row is deleted.
        rel.remove(deployment.getId(), con);
    }
	
	/**
	 * Builds a new deployment from the settings of an existing one, with dates cleared and a
	 * unique name, and saves it through createDeployment, which sets status Created. Next it
	 * copies list definition mappings and non-affiliation recipient list mappings, then calls the
	 * instrument copy hook. File relationships and bundle associations are copied last. The new
	 * object is kept in _copy for copyDeployment to return.
	 */
	private class CopyDeploymentTransaction extends DatabaseTransaction
	{
		 
		 private Id _deploymentId;
		 private Deployment _copy;
	
		 public CopyDeploymentTransaction(Id deploymentId) 
		 {
			 super ("Copy Deployment");
			 _deploymentId = deploymentId;
		 }
		 
		 public Deployment getCopy()
		 {
			 return _copy;
		 }
		 
		@Override
		public void run(Connection con) throws PersistenceException,
				ValidationException
		{
			Deployment dep = getDeployment(_deploymentId, con);
		    DeployableInstrument instrument = loadDeployableInstrument(dep, con);
			_copy = new Deployment();
			_copy.setAlreadySubmittedFeedback(dep.getAlreadySubmittedFeedback());
			_copy.setContextId(dep.getContextId());
			_copy.setCourseAnnouncement(dep.getCourseAnnouncement());
			_copy.setDeploymentCollectionKey(dep.getDeploymentCollectionKey());
			_copy.setEmailFrom(dep.getEmailFrom());
			_copy.setEmailMessage(dep.getEmailMessage());
			_copy.setEmailSubject(dep.getEmailSubject());
			// Clearing both dates makes the copy start as an undeployed deployment.
			_copy.setEndDate(null);
			
			_copy.setGenerateContextList(dep.getGenerateContextList());
			_copy.setInstrumentType(dep.getInstrumentType());
			_copy.setIsAnonymous(dep.getIsAnonymous());
			_copy.setIsCourseAnnouncement(dep.getIsCourseAnnouncement());
			_copy.setIsEmailDeployment(dep.getIsEmailDeployment());
			_copy.setIsSystemAnnouncement(dep.getIsSystemAnnouncement());
			_copy.setName(getCopyName(dep));
            _copy.setDescription(dep.getDescription());
            _copy.setNotAvailableFeedback(dep.getNotAvailableFeedback());
            _copy.setSubmittedFeedback(dep.getSubmittedFeedback());
			_copy.setStartDate(null);
			_copy.setSystemAnnouncement(dep.getSystemAnnouncement());
			// The mapping copies below use _copy.getId(), so they have to come after this save.
			createDeployment(_copy, con);
			
			List<ListDefinitionMapping> ldms = ListDefinitionMappingDbLoader.Default.getInstance().loadByDeploymentId(_deploymentId, con);
			ListDefinitionMappingDbPersister p = ListDefinitionMappingDbPersister.Default.getInstance();
			for(ListDefinitionMapping oldMap : ldms)
			{
				ListDefinitionMapping newMap = new ListDefinitionMapping();
				newMap.setDeploymentId(_copy.getId());
				newMap.setListDefinitionId(oldMap.getListDefinitionId());
				p.persist(newMap, con);
			}

            // Only non-affiliation recipient list mappings are carried over to the copy.
            List<RecipientListMapping> rlms = RecipientListMappingDbLoader.Default.getInstance().loadNonAffiliationMappingsByDeploymentId(_deploymentId, con);
			RecipientListMappingDbPersister rlmp = RecipientListMappingDbPersister.Default.getInstance();
			for(RecipientListMapping rlm : rlms)
			{
				RecipientListMapping newMap = new RecipientListMapping();
				newMap.setDeploymentId(_copy.getId());
				newMap.setRecipientListId(rlm.getRecipientListId());
				rlmp.persist(newMap, con);
			}
			
			instrument.handleDeploymentCopy(_copy, con);
			
			FileRelationship<Identifiable> newFr = new BaseFileRelationship();
			List<BbFile> bbFiles = DeploymentFileUtil.getBbFiles(dep);
			// The source deployment's file list is attached to the copy.
			newFr.persist(_copy, bbFiles);
			
			BundleAssociationManager mgr = BundleAssociationManagerFactory.getInstance();
			List<BundleAssociation> assocs = mgr.loadAllByAssociatedElementId(_deploymentId, true, true);
			for(BundleAssociation assoc : assocs)
			{
				// The cast expects every association loaded for a deployment id to be a
				// DeploymentBundleAssociation; any other type throws ClassCastException.
				DeploymentBundleAssociation dAssoc = (DeploymentBundleAssociation)assoc;
				// The loaded association object is reused: its id is reset to UNSET_ID and its
				// deployment id points at the copy before it is saved.
				dAssoc.setId(Id.UNSET_ID);
				dAssoc.setDeploymentId(_copy.getId());
				mgr.save(dAssoc, true, true);
			}
		}
		
		/**
		 * Asks CopyStringGenerator for the next unused variant of the name. If that lookup throws
		 * a PersistenceException, it falls back to the name followed by "(Copy) " and a fresh
		 * UUID, e.g. "Survey(Copy) " plus the UUID.
		 */
		private String getCopyName(Deployment dep)
		{
			String copyName = dep.getName();
            CopyStringGenerator g = new CopyStringGenerator(
                    DeploymentMappingFactory.getLoaderMap(),
                    "name",
                    copyName);
			try 
			{
				copyName = g.getNextValue();
			} 
			catch (PersistenceException e) 
			{
				copyName = (dep.getName() + "(Copy) " + UuidFactory.createUuid());
			}
			return copyName;
		}
	}

}
