/*
 * Implements the portfolio service by handing each request to the Default singleton of the
 * matching loader or persister, covering portfolios, templates, folders, sharing, submissions and
 * reviews. Multi-step writes run as DatabaseTransaction objects on one connection: adding a
 * portfolio from a template, submitting one for review, and saving a portfolio with its review and
 * rubric results. The Entitlement enum gates review saves, deletes and publishing. canView works
 * through a fixed order of ownership, entitlement, availability and sharing checks. Many methods
 * turn checked persistence errors into runtime exceptions, while the count methods report any
 * failure as 0.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.data.course.CourseMembership;
import blackboard.data.role.PortalRole;
import blackboard.data.rubric.RubricEvaluation;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.platform.LicenseComponent;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.Review;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.deployment.Response;
import blackboard.platform.deployment.service.ResponseManager;
import blackboard.platform.deployment.service.ResponseManagerFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.manager.PortfolioStyleFileManager;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.portfolio.EPortfolioTemplate;
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.portfolio.PortfolioCourse;
import blackboard.platform.portfolio.PortfolioFolder;
import blackboard.platform.portfolio.PortfolioFolderAssociation;
import blackboard.platform.portfolio.PortfolioPage;
import blackboard.platform.portfolio.PortfolioPageTemplate;
import blackboard.platform.portfolio.PortfolioPass;
import blackboard.platform.portfolio.PortfolioReview;
import blackboard.platform.portfolio.PortfolioRole;
import blackboard.platform.portfolio.PortfolioStyle;
import blackboard.platform.portfolio.PortfolioTemplate;
import blackboard.platform.portfolio.PortfolioUser;
import blackboard.platform.portfolio.service.EPortfolioResponseDetailQuery;
import blackboard.platform.portfolio.service.EPortfolioResponseDetailView;
import blackboard.platform.portfolio.service.PortfolioCourseDbLoader;
import blackboard.platform.portfolio.service.PortfolioDbLoader;
import blackboard.platform.portfolio.service.PortfolioDbPersister;
import blackboard.platform.portfolio.service.PortfolioFolderAssociationDbLoader;
import blackboard.platform.portfolio.service.PortfolioFolderAssociationDbPersister;
import blackboard.platform.portfolio.service.PortfolioFolderDbLoader;
import blackboard.platform.portfolio.service.PortfolioFolderDbPersister;
import blackboard.platform.portfolio.service.PortfolioManager;
import blackboard.platform.portfolio.service.PortfolioPageDbPersister;
import blackboard.platform.portfolio.service.PortfolioPageTemplateDbLoader;
import blackboard.platform.portfolio.service.PortfolioPassDbLoader;
import blackboard.platform.portfolio.service.PortfolioRoleDbLoader;
import blackboard.platform.portfolio.service.PortfolioStyleDbLoader;
import blackboard.platform.portfolio.service.PortfolioStyleDbPersister;
import blackboard.platform.portfolio.service.PortfolioSubmissionSearch;
import blackboard.platform.portfolio.service.PortfolioTemplateDbLoader;
import blackboard.platform.portfolio.service.PortfolioTemplateDbLoaderEx;
import blackboard.platform.portfolio.service.PortfolioUserDbLoader;
import blackboard.platform.portfolio.service.PortfolioUserDbPersister;
import blackboard.platform.portfolio.service.PortfolioView;
import blackboard.platform.portfolio.service.PortfolioViewQuery;
import blackboard.platform.portfolio.service.ReceivedPortfolioSearch;
import blackboard.platform.portfolio.service.ReceivedPortfolioView;
import blackboard.platform.rubric.GradedRubricRequest;
import blackboard.platform.rubric.RubricAssociationFactory;
import blackboard.platform.rubric.RubricAssociationManager;
import blackboard.platform.rubric.RubricGradingHelper;
import blackboard.platform.rubric.RubricMemberResultFactory;
import blackboard.platform.rubric.RubricMemberResultManager;
import blackboard.platform.rubric.common.BaseRubricAssocComposite;
import blackboard.platform.rubric.common.RubricMemberResult;
import blackboard.platform.rubric.common.RubricResultContainer;
import blackboard.platform.security.AccessException;
import blackboard.platform.security.EntitlementResolverFactory;
import blackboard.platform.security.SecurityUtil;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds no fields of its own; every method fetches the loader or persister it needs on each call,
 * and the nested transactions carry the only per-operation state.
 */
public class PortfolioManagerImpl implements PortfolioManager
{
	/**
	 * Both constants are flagged as context entitlements, so getUid passes their uid through the
	 * entitlement resolver on every call rather than caching a resolved value.
	 */
	public enum Entitlement
	{
		REVIEW("@X@workContextEntitlement.context@X@.prtfl.review.EXECUTE", true),
		PUBLISH("@X@workContextEntitlement.context@X@.prtfl.publish.EXECUTE", true);
	
		private final String _uid;
		private final boolean _contextEntitlement;
		
		Entitlement(String uid, boolean contextEntitlement)
		{
			_uid = uid;
			_contextEntitlement = contextEntitlement;
		}
		
		/**
		 * A constant flagged false would return its uid unchanged; with the two constants shown,
		 * the resolver branch is always taken.
		 */
		public String getUid() {
			if(_contextEntitlement)
				return EntitlementResolverFactory.createResolver().resolve(_uid);
			return _uid;			
		}
		
		/**
		 * isEntitled answers yes or no for isReviewerEntitled and isReviewPublisherEntitled, while
		 * checkEntitlement is the form this class calls before review writes.
		 */
		public boolean isEntitled() {
			return SecurityUtil.userHasEntitlement(getUid());
		}
		
		public void checkEntitlement() {
			SecurityUtil.checkEntitlement(getUid());
		}
	}
	
    /**
     * @see blackboard.platform.portfolio.service.PortfolioManager#searchSubmissionDetail(blackboard.platform.portfolio.service.EPortfolioResponseDetailQuery)
     */
    public List<EPortfolioResponseDetailView> searchSubmissionDetail(EPortfolioResponseDetailQuery query)
    {
        // A PersistenceException from the search is rethrown unchecked without printing it, unlike
        // the neighbouring search methods.
        try {                    
            PortfolioDbLoader loader = PortfolioDbLoader.Default.getInstance();
            return loader.searchSubmissionDetail(query);
        } catch (PersistenceException pe) {
            throw new RuntimeException(pe);
        }
    }
	
	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#getReceivedPortfolios(blackboard.platform.portfolio.service.ReceivedPortfolioSearch)
	 */
	public List<ReceivedPortfolioView> getReceivedPortfolios(ReceivedPortfolioSearch query) throws Exception 
	{
		// Prints the stack trace and then wraps the PersistenceException, so the checked Exception
		// in the signature never comes from the loader.
		try {					
			PortfolioDbLoader loader = PortfolioDbLoader.Default.getInstance();
			return loader.searchReceivedPortfolios(query);
		} catch (PersistenceException pe) {
			pe.printStackTrace();
			throw new RuntimeException(pe);
		}
	}		
	
	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#searchSubmission(blackboard.platform.portfolio.service.PortfolioSubmissionSearch)
	 */
	public List<PortfolioView> searchSubmission(PortfolioSubmissionSearch query)
		throws AccessException{
		try {
			PortfolioDbLoader loader = PortfolioDbLoader.Default.getInstance();
			return loader.searchSubmission(query);
		} catch(PersistenceException pe) {
			pe.printStackTrace();
			throw new RuntimeException(pe);
		}
	}	
		
	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#getAllPortfoliosForUser(blackboard.platform.portfolio.service.PortfolioViewQuery)
	 */
	public List<PortfolioView> getAllPortfoliosForUser(PortfolioViewQuery query) throws Exception
	{
		// Catches every Exception, runtime ones included, and rethrows it wrapped with a message,
		// so nothing checked escapes despite the throws clause.
		try {
			PortfolioDbLoader loader = PortfolioDbLoader.Default.getInstance();
			return loader.search(query);
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new RuntimeException("error while loading all Portfolio for a user ", exception);
		}
	}	
		
	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#getAllPortfolioTemplates()
	 */	
	public List<PortfolioTemplate> getAllPortfolioTemplates() throws Exception
	{
		try {
			PortfolioTemplateDbLoaderEx loader = PortfolioTemplateDbLoaderEx.Default.getInstance();
			return loader.loadAllAvailable();
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new RuntimeException("error while loading all available Portfolio templates ", exception);
		}
	}
	
	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#getAllAvailBasicPortfolioTemplates()
	 */	
	public List<PortfolioTemplate> getAllAvailBasicPortfolioTemplates() throws Exception
	{
		// Same wrap-everything pattern as getAllPortfolioTemplates, but asks the loader only for
		// the available basic templates.
		try {
			PortfolioTemplateDbLoaderEx loader = PortfolioTemplateDbLoaderEx.Default.getInstance();
			return loader.loadAllAvailableBasicTemplates();
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new RuntimeException("error while loading all available Portfolio templates ", exception);
		}
	}			
	
	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#addPortfolio(blackboard.platform.portfolio.Portfolio)
	 */
	public void addPortfolio(Portfolio portfolio) throws Exception
	{
		// Runs AddPortfolioTransaction so the style copy, portfolio row, pages and rubric
		// associations are all written on one connection; any failure, checked or not, surfaces as
		// a RuntimeException after its stack trace is printed.
		try {			
			ConnectionManager cm = ConnectionManager.getDefaultInstance();
			cm.performTransaction(new AddPortfolioTransaction(portfolio));
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new RuntimeException("error while persisting (add) Portfolio  ", exception);
		}
	}	
	
	/**
	 * Inner rather than static so run can call the enclosing copyTemplateStyle. The order matters:
	 * the style id is set before the portfolio is persisted, and the portfolio is persisted before
	 * pages and rubric associations because its id is written into each of them.
	 */
	public class AddPortfolioTransaction extends DatabaseTransaction
	{
		private final Portfolio _portfolio;
		
		public AddPortfolioTransaction(Portfolio portfolio) 
		{
			super(AddPortfolioTransaction.class.getName());
			_portfolio = portfolio;
		}

		public void run(Connection con) throws PersistenceException, ValidationException 
		{
			// A null or unset template id means a portfolio without a template: only the portfolio
			// row is written, with no style copy, pages or rubric associations.
			Id templateId = _portfolio.getPortfolioTemplateId();
			
			if(templateId != null && templateId.isSet())
			{
				// The portfolio gets a new style row copied from the template's style, so it
				// points at its own style id instead of the template's.
				PortfolioStyle myStyle = copyTemplateStyle(_portfolio, con);
				_portfolio.setPortfolioStyleId(myStyle.getId());
				
				// Only basic portfolios take their comment setting from the template, which is
				// loaded on the same connection.
				if(_portfolio.isBasic())
				{
					PortfolioTemplateDbLoader ptLoader = PortfolioTemplateDbLoader.Default.getInstance();
					PortfolioTemplate myTemplate = ptLoader.loadById(templateId, con);
					_portfolio.setCommentEnabled(myTemplate.isCommentAllowed());					
				}
			}
			
			PortfolioDbPersister.Default.getInstance().persist(_portfolio, con);
			if(templateId != null && templateId.isSet())
			{				
				// Each page template becomes one PortfolioPage with the same display order, title
				// and description plus a link back to its page template; a null or empty list adds
				// no pages.
				List<PortfolioPageTemplate> pTempPageList = PortfolioPageTemplateDbLoader.Default.getInstance()
						.loadByPortfolioTemplateId(templateId, con);
				
				if(pTempPageList != null && pTempPageList.size() > 0)
				{
					for(PortfolioPageTemplate pTempPage : pTempPageList)
					{
						PortfolioPage portfolioPage = new PortfolioPage();
						portfolioPage.setDisplayOrder(pTempPage.getDisplayOrder());
						portfolioPage.setDescription(pTempPage.getDescription());
						portfolioPage.setPortfolioId(_portfolio.getId());
						portfolioPage.setPortfolioPageTemplateId(pTempPage.getId());
						portfolioPage.setTitle(pTempPage.getTitle());
						
						PortfolioPageDbPersister.Default.getInstance().persist(portfolioPage, con);
					}
				}
				if(templateId != null && templateId.isSet())
				{
					// Rubric associations are found under the template id re-typed as the
					// EPortfolioTemplate data type with the same external string. Each one is
					// recreated for the new portfolio with the same rubric, visibility flag and
					// sub-association id.
					Id ePortfolioTemplateId = Id.generateId(EPortfolioTemplate.DATA_TYPE, templateId.getExternalString());
					List<BaseRubricAssocComposite> rubricAssociations = RubricAssociationFactory.getInstance().getBaseRubricAssocCompositeByEntityObjectId(ePortfolioTemplateId, false, con);
					if(rubricAssociations!=null && !rubricAssociations.isEmpty()){
						for(BaseRubricAssocComposite assocObject:rubricAssociations){
							RubricAssociationManager.getInstance().createNewRubricAssociation(assocObject.getRubric().getId(), _portfolio.getId(), assocObject.getRubricAssociation().getRubricVisible(), assocObject.getRubricAssociation().getSubRubricAssociationId(), con);
						}
					}
				}
			}			
		}
	}
	
	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#editPortfolio(blackboard.platform.portfolio.Portfolio)
	 */	
	public void editPortfolio(Portfolio portfolio) throws Exception
	{
		// Persists the portfolio exactly as given, without the style, page and rubric copying that
		// addPortfolio does and without a caller-supplied connection.
		try {
			PortfolioDbPersister.Default.getInstance().persist(portfolio);
		} catch (Exception exception) {			
			exception.printStackTrace();
			throw new RuntimeException("error while persisting Portfolio  ", exception);
		}
		
	}	
	
	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#getPortfolioTemplate(blackboard.persist.Id)
	 */
	public PortfolioTemplate getPortfolioTemplate(Id templateId) throws Exception
	{
		// Loads one template by id; every exception is printed and wrapped with a message.
		try {
			PortfolioTemplateDbLoader loader = PortfolioTemplateDbLoader.Default.getInstance();
			return loader.loadById(templateId);
		} catch(Exception exception) {
			exception.printStackTrace();
			throw new RuntimeException("error while loading a Portfolio template by id ", exception);	
		}
	}	
	
	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#getPortfolio(blackboard.persist.Id)
	 */
	public Portfolio getPortfolio(Id pId)
	{
		// Persistence failures become PersistenceRuntimeException here, where many other loaders
		// in this class use a plain RuntimeException.
		Portfolio p;
		
		try {
			p = PortfolioDbLoader.Default.getInstance().loadById(pId);
		} catch (PersistenceException e) {
			throw new PersistenceRuntimeException(e);
		}
		
		return p;
	}
	
	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#deleteById(blackboard.persist.Id)
	 */
	public void deleteById(Id pId) throws Exception
	{				
		try {
			// Deletes by id through the persister; any exception is printed and wrapped.
			PortfolioDbPersister.Default.getInstance().deleteById(pId);
		} catch(Exception exception) {
			exception.printStackTrace();
			throw new RuntimeException("error while deleting a Portfolio  by id ", exception);			
		}
	}
	
	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#submitForReview(blackboard.platform.portfolio.Portfolio)
	 */
	public Portfolio submitForReview(Portfolio portfolio) throws AccessException, ValidationException
	{
		// getResult is read only after performTransaction returns, because
		// SubmitResponseTransaction fills _result inside run; the returned portfolio is the copy
		// made there, not the argument.
		try {
			SubmitResponseTransaction responseTransaction = new SubmitResponseTransaction(portfolio);	            
			ConnectionManager cm = ConnectionManager.getDefaultInstance();
    	    	cm.performTransaction(responseTransaction);
			final Portfolio submittedPortfolio = (Portfolio)responseTransaction.getResult();			
			return submittedPortfolio;
		} catch (PersistenceException e) {
			// RegistrationException and ResponseValidationException thrown inside run are looked
			// for as the cause of the PersistenceException and rethrown as they are, so callers
			// can react to the specific validation or registration result; any other failure is
			// wrapped in a plain RuntimeException.
			final Throwable cause = e.getCause();
			
			if(cause instanceof RegistrationException || cause instanceof ResponseValidationException)
				throw (RuntimeException)cause;
			
			throw new RuntimeException(e);			
		}
	}	
    
	/**
	 * Static nested class because it needs nothing from the manager; its result is the submitted
	 * copy of the source portfolio.
	 */
	private static class SubmitResponseTransaction extends DatabaseTransaction
	{
		private final Portfolio _sourcePortfolio;
		
		public SubmitResponseTransaction(Portfolio sourcePortfolio)
		{
			super("Submit Portfolio Response");
			_sourcePortfolio = sourcePortfolio;
		}

		public void run(Connection con) throws PersistenceException,
				ValidationException 
		{
			// A submission is stored as a copy of the source portfolio. The copy is written first
			// and the response checks follow on the same connection, so a failing check ends the
			// transaction after the copy was made on con.
			_result = PortfolioDbPersister.Default.getInstance().copy(_sourcePortfolio, false, con);
			
			// The response manager is picked by the ePortfolio instrument type key, and the
			// response is looked up by the source portfolio's response id, not the copy's.
			ResponseManager responseManager = ResponseManagerFactory.getInstance(EPortfolioInstrumentType.getInstrumentType().getKey());
			Response response = responseManager.getResponse(_sourcePortfolio.getResponseId());
			// Validation must return Success before registration is tried; any other result is
			// thrown inside a ResponseValidationException.
			ResponseManager.ValidationResult vr = responseManager.validateResponse(response, con);
			if (vr != ResponseManager.ValidationResult.Success)
			{
				throw new ResponseValidationException(vr);                         
			}
			
			// Registration uses the same response id and throws a RegistrationException carrying
			// any non-Success result.
			ResponseManager.RegistrationResult result = responseManager.registerResponse(_sourcePortfolio.getResponseId(), con);
			if (result != ResponseManager.RegistrationResult.Success)
			{                            
			    throw new RegistrationException(result);         
			}			
		}
	}
	
	/**
	 * Persistence failures are wrapped in RuntimeException; no entitlement is checked here despite
	 * the AccessException in the signature.
	 */
	public PortfolioReview loadReviewById(Id reviewId) throws AccessException
	{
		try{
			return PortfolioDbLoader.Default.getInstance().loadReviewById(reviewId);
		}catch(PersistenceException e){
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns the given user's existing review of the portfolio. When the loader reports none, it
	 * builds a DRAFT review for that portfolio and reviewer and stores it before returning it, so
	 * the caller always gets a stored review. The one-argument persistReview used here skips the
	 * entitlement and published-state checks.
	 */
	public PortfolioReview loadReviewForEdit(Id pId, Id userId)
	{
		try{
			PortfolioReview review;
			
			try{
				review = PortfolioDbLoader.Default.getInstance().loadReview(pId, userId);
			}catch(KeyNotFoundException e){
				
				review = new PortfolioReview();
				review.setPortfolioId(pId);
				review.setReviewerId(userId);
				review.setStatus(Review.Status.DRAFT);
				
				persistReview(review);
			}
	
			return review;
		}catch(PersistenceException e){
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * KeyNotFoundException is caught ahead of the general handler so a missing review reaches the
	 * caller as the checked exception, while other persistence failures become RuntimeException.
	 */
	public PortfolioReview loadReview(Id pId, Id userId) throws KeyNotFoundException
	{
		try{
			return PortfolioDbLoader.Default.getInstance().loadReview(pId, userId);
		}catch(KeyNotFoundException e){
			throw e;
		}catch(PersistenceException e){
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * All reviews of the portfolio, drafts included; loadPublishedReviews below asks the loader
	 * for published ones only.
	 */
	public List<PortfolioReview> loadReviews(Id pId) throws AccessException{
		try{
			return PortfolioDbLoader.Default.getInstance().loadReviews(pId);
		}catch(PersistenceException e){
			throw new RuntimeException(e);
		}
	}
	
	public List<PortfolioReview> loadPublishedReviews(Id pId) throws AccessException
	{
		try{
			return PortfolioDbLoader.Default.getInstance().loadPublishedReviews(pId);
		}catch(PersistenceException e){
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * A missing self review is returned as null rather than thrown; other persistence errors are
	 * wrapped.
	 */
	public PortfolioReview loadSelfReview(Id pId) throws AccessException
	{
		try{
			return PortfolioDbLoader.Default.getInstance().loadSelfReview(pId);
		}catch(KeyNotFoundException e){
			return null;
		}catch(PersistenceException e){
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Deleting one's own review needs the review entitlement, while deleting someone else's needs
	 * the publish entitlement; the context user and reviewer ids are compared with Id.equals.
	 * After that check a published review throws IllegalStateException and nothing is deleted.
	 */
	public void deleteReview(PortfolioReview review) throws AccessException
	{
		try{
			
			final Context ctx = ContextManagerFactory.getInstance().getContext();
			
			if(ctx.getUserId().equals(review.getReviewerId())){
				Entitlement.REVIEW.checkEntitlement();
			}else{
				Entitlement.PUBLISH.checkEntitlement();
			}
			
			if(review.isPublished()){
				throw new IllegalStateException();
			}
			
			PortfolioDbPersister.Default.getInstance().deleteReviewById(review.getId());
			
		}catch(PersistenceException e){
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Passes null as the connection to the three-argument overload, which hands it on to
	 * performTransaction.
	 */
	public void persistReview(PortfolioReview review, List<RubricMemberResult> rubricResults)
	throws AccessException
	{
		this.persistReview(review, rubricResults, null);
	}
	
	/**
	 * Stores the review directly, with none of the entitlement or published-state checks of the
	 * overloads that take rubric results; loadReviewForEdit uses this path.
	 */
	public void persistReview(PortfolioReview review)
	throws AccessException{
		try{
			PortfolioDbPersister.Default.getInstance().persistReview(review);
		}catch(PersistenceException e){
			throw new RuntimeException(e);
		}catch(ValidationException e){
			throw new RuntimeException(e);
		}	
	}
	
	/**
	 * A self review may be saved only by its own reviewer, otherwise AccessException is thrown
	 * naming the review entitlement uid; any other review needs the review entitlement. After that
	 * the published flag is treated as fixed, and publishReview is the method here that changes
	 * it.
	 */
	public void persistReview(final PortfolioReview review, final List<RubricMemberResult> rubricResults, final Connection con)
	throws AccessException
	{	
		if(review.isSelfReview()){
			final Context ctx = ContextManagerFactory.getInstance().getContext();
			if(!review.getReviewerId().equals(ctx.getUserId())){
				throw new AccessException(LocalizationUtil.getBundleString("common", "common.accessdenied.text"), Entitlement.REVIEW.getUid());
			}
		}else{
			Entitlement.REVIEW.checkEntitlement();
		}
		
		try{
			
			// Example: a stored draft resubmitted with its status switched to PUBLISHED has
			// pr.isPublished() false and review.isPublished() true, so IllegalStateException is
			// thrown and nothing is written; a brand-new review marked published is refused the
			// same way.
			final Id reviewId = review.getId();
			
			if(reviewId != null && reviewId.isSet()){
				PortfolioReview pr = PortfolioDbLoader.Default.getInstance().loadReviewById(reviewId);
				
				if(pr.isPublished() != review.isPublished()){
					throw new IllegalStateException();
				}
			}else if(review.isPublished()){
				throw new IllegalStateException();
			}

			// The review and every rubric member result are written in one transaction on the
			// connection passed in. rubricResults is iterated directly, so it must not be null; an
			// empty list saves only the review.
			ConnectionManager.getDefaultInstance().performTransaction(new DatabaseTransaction("PortfolioManagerImpl.persistReview") {
				
				@Override
				public void run(Connection con) throws PersistenceException, ValidationException
				{
					PortfolioDbPersister.Default.getInstance().persistReview(review, con);
					
					RubricMemberResultManager rmrm = RubricMemberResultManager.getInstance();
					
					for(RubricMemberResult rmr : rubricResults){
						rmrm.saveRubricMemberResult(rmr, con);
					}
				}
			}, con);
			
		}catch(PersistenceException e){
			throw new RuntimeException(e);
		}catch(ValidationException e){
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Checks only the publish entitlement. The status is set on the caller's object before the
	 * persist, so that instance shows PUBLISHED even if the persist then fails.
	 */
	public void publishReview(PortfolioReview review) throws AccessException
	{
		Entitlement.PUBLISH.checkEntitlement();
		
		try{
			review.setStatus(Review.Status.PUBLISHED);
			
			PortfolioDbPersister.Default.getInstance().persistReview(review);
		}catch(PersistenceException e){
			throw new RuntimeException(e);
		}catch(ValidationException e){
			throw new RuntimeException(e);
		}
	}
	
	/**
     * @see blackboard.platform.portfolio.service.PortfolioManager#getParentPortfolioFolders(blackboard.persist.Id)
     */	
    public List<PortfolioFolder> getParentPortfolioFolders(Id folderId) throws Exception
    {
    	// Returns whatever loadAncestors gives for the folder; persistence failures are wrapped
    	// without printing.
    	try {	  
    		PortfolioFolderDbLoader loader = PortfolioFolderDbLoader.Default.getInstance();
    		return loader.loadAncestors(folderId);
    	} catch(PersistenceException pe) {
    		throw new RuntimeException(pe);
    	}    	
    }
    
	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#getChildPortfolioFolders(blackboard.persist.Id)
	 */	
	public List<PortfolioFolder> getChildPortfolioFolders(Id folderId)throws Exception
	{
		try {	  
    		PortfolioFolderDbLoader loader = PortfolioFolderDbLoader.Default.getInstance();
    		return loader.loadDescendants(folderId);
    	} catch(PersistenceException pe) {
    		throw new RuntimeException(pe);
    	}    			
	}
    
	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#isReviewerEntitled()
	 */		
	public boolean isReviewerEntitled()
	{
		return Entitlement.REVIEW.isEntitled();
	}
	
	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#isReviewPublisherEntitled()
	 */		
	public boolean isReviewPublisherEntitled()
	{
		return Entitlement.PUBLISH.isEntitled();
	}	
	
	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#saveFolder(blackboard.platform.portfolio.PortfolioFolder)
	 */	
	public void saveFolder(PortfolioFolder folder)
	{
		// Both persistence and validation failures are wrapped, so the method declares no checked
		// exceptions.
		try
    	{    	
    		PortfolioFolderDbPersister persister = PortfolioFolderDbPersister.Default.getInstance();
    		persister.persist(folder);
    	}
		catch(PersistenceException pe)
		{
			throw new RuntimeException(pe);
		}
    	catch(ValidationException ve)
    	{
    		throw new RuntimeException(ve);
    	}
	}
	
	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#loadFolder(blackboard.persist.Id)
	 */
	public PortfolioFolder loadFolder(Id portfolioFolderId)throws Exception
	{
		try
		{	  
    		PortfolioFolderDbLoader loader = PortfolioFolderDbLoader.Default.getInstance();
    		return loader.loadById(portfolioFolderId);
    	} 
		catch(PersistenceException pe)
		{
    		throw new RuntimeException(pe);
    	}
	}
	
	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#removePortfolioShare(blackboard.persist.Id, blackboard.persist.Id)
	 */	
	public void removePortfolioShare(Id userId, Id portfolioId) throws Exception 
	{
		try
		{
			// Removes the PortfolioUser row that shares the portfolio with the user; the user id
			// comes first, the portfolio id second.
			PortfolioUserDbPersister.Default.getInstance().deleteByUserIdAndPortfolioId(userId, portfolioId);
		}
		catch(PersistenceException pe)
		{
			throw new RuntimeException(pe);
		}
	}
	
	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#removeFolder(blackboard.persist.Id)
	 */	
	public void removeFolder(Id portfolioFolderId) throws Exception 
	{
		try {		
			PortfolioFolderDbPersister.Default.getInstance().deleteById(portfolioFolderId);
		} catch(PersistenceException pe) {
			throw new RuntimeException(pe);
		}			
	}

	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#hasFolderDescendants(blackboard.persist.Id)
	 */	
	public boolean hasFolderDescendants(Id portfolioFolderId) throws Exception 
	{
		// Answers by loading the descendant list; null and empty both give false.
		try
		{	  
			PortfolioFolderDbLoader loader = PortfolioFolderDbLoader.Default.getInstance();
			List<PortfolioFolder> myFolders = loader.loadDescendants(portfolioFolderId);
			
			if (myFolders == null || myFolders.isEmpty())
				return false;            			
			
			return true;
		} 
		catch(PersistenceException pe)
		{
			throw new RuntimeException(pe);
		}		
	}

	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#hasFolderAssociations(blackboard.persist.Id)
	 */	
	public boolean hasFolderAssociations(Id portfolioFolderId) throws Exception 
	{
		try
		{	  
			// Same test as hasFolderDescendants, but on the associations filed under the folder:
			// null or empty gives false.
			PortfolioFolderAssociationDbLoader loader = PortfolioFolderAssociationDbLoader.Default.getInstance();
			List<PortfolioFolderAssociation> myFolders = loader.loadByPortfolioFolderId(portfolioFolderId);
			
			if (myFolders == null || myFolders.isEmpty())
				return false;            			
			
			return true;
		} 
		catch(PersistenceException pe)
		{
			throw new RuntimeException(pe);
		}				
	}

	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#loadFolderAssociation(blackboard.persist.Id)
	 */	
	public PortfolioFolderAssociation loadFolderAssociation(Id folderAssociationId) throws Exception 
	{
		try
		{	  
			PortfolioFolderAssociationDbLoader loader = PortfolioFolderAssociationDbLoader.Default.getInstance();
			return loader.loadById(folderAssociationId);
		} 
		catch(PersistenceException pe)
		{
			throw new RuntimeException(pe);
		}	
	}

	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#saveFolderAssociation(blackboard.platform.portfolio.PortfolioFolderAssociation)
	 */	
	public void saveFolderAssociation(PortfolioFolderAssociation folder) throws Exception 
	{
		try
    	{    	
    		PortfolioFolderAssociationDbPersister persister = PortfolioFolderAssociationDbPersister.Default.getInstance();
    		persister.persist(folder);
    	}
		catch(PersistenceException pe)
		{
			throw new RuntimeException(pe);
		}
    	catch(ValidationException ve)
    	{
    		throw new RuntimeException(ve);
    	}
	}

	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#removeFolderAssociation(blackboard.persist.Id)
	 */		
	public void removeFolderAssociation(Id associationId) throws Exception {
		// A null or unset id returns without touching the database, so callers may pass the id of
		// an association that was never saved.
		if( associationId != null && associationId.isSet()){
			try
			{	  
				PortfolioFolderAssociationDbPersister persister = PortfolioFolderAssociationDbPersister.Default.getInstance();
				persister.deleteById(associationId);
			} 
			catch(PersistenceException pe)
			{
				throw new RuntimeException(pe);
			}
			
		}

	}
	
	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#loadUserFolders(blackboard.persist.Id)
	 */	
	public List<PortfolioFolder> loadUserFolders(Id userId) throws Exception
	{
		try
		{	  
    		PortfolioFolderDbLoader loader = PortfolioFolderDbLoader.Default.getInstance();
    		return loader.loadByUserId(userId);
    	} 
		catch(PersistenceException pe)
		{
    		throw new RuntimeException(pe);
    	}	
	}
	
	/**
     * @see blackboard.platform.portfolio.service.PortfolioManager#savePortfolioDesign(blackboard.platform.portfolio.PortfolioStyle)
     */
	public void savePortfolioDesign(PortfolioStyle style) throws Exception	
	{		
		// A null style is ignored. Unlike most methods here, exceptions from the persister escape
		// unwrapped through the throws clause.
		if (style == null) return;
		
		PortfolioStyleDbPersister persister = PortfolioStyleDbPersister.Default.getInstance();
		persister.persist(style);		
	}
	
	/**
     * @see blackboard.platform.portfolio.service.PortfolioManager#getMyPortfoliosBasicCount()
     */	
	public int getMyPortfoliosBasicCount() throws Exception
	{
		// Get the portfolios for the user
		// Loop through the portfolios
    	// Return the count of portfolios that are legacy (basic) portfolios

		try 
		{				
			// Counts only views typed LEGACY_PORTFOLIO among the current user's portfolios: four
			// views of which one is legacy give 1. Any exception yields 0 rather than an error.
			int numBasicPortfolio = 0;
			Id userId = ContextManagerFactory.getInstance().getContext().getUserId();
			List<PortfolioView> portfolioList = PortfolioDbLoader.Default.getInstance().search(new PortfolioViewQuery(userId));						
			
			for(PortfolioView prtflView : portfolioList)
			{
				if(prtflView.getTypeEnum() == PortfolioView.Type.LEGACY_PORTFOLIO)
				{
					++numBasicPortfolio;
				}
			}

			return numBasicPortfolio;
		} 
		catch (Exception e)
		{			
			return 0;
		}		
	}
	
	/**
     * @see blackboard.platform.portfolio.service.PortfolioManager#getMyPortfoliosPersonalCount()
     */	
	public int getMyPortfoliosPersonalCount() throws Exception
	{
		try 
		{				
			Id userId = ContextManagerFactory.getInstance().getContext().getUserId();
			// The boolean picks the portfolio kind, true here for the personal count and false in
			// getMyPortfoliosOutcomesCount; the count is the list size, and any failure reads as
			// 0.
			List<Portfolio> list = PortfolioDbLoader.Default.getInstance().loadByUserIdAndType(userId, true);
			return list.size();
		} 
		catch (Exception e)
		{			
			return 0;
		}				
	}
	
	/**
     * @see blackboard.platform.portfolio.service.PortfolioManager#getMyPortfoliosOutcomesCount()
     */		
	public int getMyPortfoliosOutcomesCount() throws Exception
	{
		try 
		{				
			Id userId = ContextManagerFactory.getInstance().getContext().getUserId();
			// Outcomes counterpart of the personal count, passing false; any failure again gives
			// 0.
			List<Portfolio> list = PortfolioDbLoader.Default.getInstance().loadByUserIdAndType(userId, false);
			return list.size();
		} 
		catch (Exception e)
		{			
			return 0;
		}		
	}	
	
	
	/**
     * @see blackboard.platform.portfolio.service.PortfolioManager#getReceivedPortfoliosBasicCount()
     */	
	public int getReceivedPortfoliosBasicCount() throws Exception
	{
		// Get the portfolios received by the user
		// Loop through the portfolios
    	// Return the count of basic portfolios

		try 
		{				
			int numBasicPortfolio = 0;
			
			// Searches as the current user with null for the second criterion and reuses
			// getReceivedPortfolios, then counts the views flagged basic; a failure anywhere
			// returns 0.
			ReceivedPortfolioSearch query = new 
				ReceivedPortfolioSearch(ContextManagerFactory.getInstance().getContext().getUserId(), null); 
			
			List<ReceivedPortfolioView> receivedPortfolios = this.getReceivedPortfolios(query);
						
			for(ReceivedPortfolioView prtflView : receivedPortfolios)
			{
				if(prtflView.isBasicPortfolio())
					++numBasicPortfolio;
				
			}

			return numBasicPortfolio;
		} 
		catch (Exception e)
		{			
			return 0;
		}		
	}	
	
	/**
     * @see blackboard.platform.portfolio.service.PortfolioManager#getReceivedPortfoliosPersonalCount()
     */	
	public int getReceivedPortfoliosPersonalCount() throws Exception
	{
		try 
		{				
			Id userId = ContextManagerFactory.getInstance().getContext().getUserId();
			// Counts PortfolioUser share rows for the current user, with true selecting the
			// personal kind as in the owned-portfolio counts; false in the next method selects
			// outcomes.
			List<PortfolioUser> list = PortfolioUserDbLoader.Default.getInstance().loadByUserIdAndType(userId, true);
			return list.size();
		} 
		catch (Exception e)
		{			
			return 0;
		}				
	}
	
	/**
     * @see blackboard.platform.portfolio.service.PortfolioManager#getReceivedPortfoliosOutcomesCount()
     */		
	public int getReceivedPortfoliosOutcomesCount() throws Exception
	{
		try 
		{				
			Id userId = ContextManagerFactory.getInstance().getContext().getUserId();
			List<PortfolioUser> list = PortfolioUserDbLoader.Default.getInstance().loadByUserIdAndType(userId, false);
			return list.size();
		} 
		catch (Exception e)
		{			
			return 0;
		}		
	}		
	
	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#getPortfolioPass(blackboard.persist.Id)
	 */
	public PortfolioPass getPortfolioPass(Id passId) throws KeyNotFoundException
	{
		// A missing pass reaches the caller as the checked KeyNotFoundException; other persistence
		// errors are wrapped.
		try{
			return PortfolioPassDbLoader.Default.getInstance().loadById(passId);
		}catch(KeyNotFoundException e){
			throw e;
		}catch(PersistenceException e){
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#persist(blackboard.platform.portfolio.Portfolio, blackboard.platform.portfolio.PortfolioReview, java.util.List)
	 */
	public void persist(Portfolio portfolio, PortfolioReview review, List<RubricResultContainer> rubricResults)
	{
		try
		{
			// ValidationException becomes RuntimeException and PersistenceException becomes
			// PersistenceRuntimeException; the two overloads differ only in the form of rubric
			// data handed to PersistTransaction.
			ConnectionManager.getDefaultInstance().performTransaction(new PersistTransaction(portfolio, review, rubricResults));
		}
		catch(ValidationException e)
		{
			throw new RuntimeException(e);
		}
		catch(PersistenceException e)
		{
			throw new PersistenceRuntimeException(e);
		}
	}
	public void persist(Portfolio portfolio, PortfolioReview review, GradedRubricRequest gradedRubric)
	{
		try
		{
			ConnectionManager.getDefaultInstance().performTransaction(new PersistTransaction(portfolio, review, gradedRubric));
		}
		catch(ValidationException e)
		{
			throw new RuntimeException(e);
		}
		catch(PersistenceException e)
		{
			throw new PersistenceRuntimeException(e);
		}
	}
	
	/**
	 * Transactionally persists a portfolio (copying template pages and rubric associations when it is new)
	 * together with its review and rubric results.
	 */
	private final class PersistTransaction extends DatabaseTransaction 
	{
		private final Portfolio _portfolio;
		private final PortfolioReview _review;
		/**
		 * Each constructor sets the other rubric field to null, and run treats a null
		 * _rubricResults as the GradedRubricRequest path.
		 */
		private final List<RubricResultContainer> _rubricResults;
		private final GradedRubricRequest _gradedRubric;
		
		private PersistTransaction(Portfolio portfolio, PortfolioReview review, List<RubricResultContainer> rubricResults)
		{
			super("PortfolioManagerImpl.persist");
			_portfolio = portfolio;
			_review = review;
			_rubricResults = rubricResults;
			_gradedRubric = null;
		}
		private PersistTransaction(Portfolio portfolio, PortfolioReview review, GradedRubricRequest gradedRubric)
		{
			super("PortfolioManagerImpl.persist");
			_portfolio = portfolio;
			_review = review;
			_gradedRubric = gradedRubric;
			_rubricResults = null;
		}

		public void run(Connection con) throws PersistenceException, ValidationException 
		{
			// willRequireInsert is evaluated before the persist so it reflects the portfolio as
			// passed in. Only when it is true are the template style, pages and rubric
			// associations copied.
			boolean isAdd = PersistUtil.willRequireInsert(_portfolio.getId());
			if(isAdd){
				PortfolioStyle myStyle = copyTemplateStyle(_portfolio, con);
				_portfolio.setPortfolioStyleId(myStyle.getId());
			}
			
			PortfolioDbPersister.Default.getInstance().persist(_portfolio, con);
			
			Id portfolioId = _portfolio.getId();
			Id templateId = _portfolio.getPortfolioTemplateId();
			// The review is linked to the id read after the persist, so a new portfolio's review
			// points at the row just written.
			_review.setPortfolioId(portfolioId);
			
			if(isAdd){
				// Page and rubric association copying follows the same steps as
				// AddPortfolioTransaction, keyed on isAdd and using the freshly persisted
				// portfolio id.
				List<PortfolioPageTemplate> pTempPageList = PortfolioPageTemplateDbLoader.Default.getInstance()
						.loadByPortfolioTemplateId(templateId, con);
				
				if(pTempPageList != null && pTempPageList.size() > 0)
				{
					for(PortfolioPageTemplate pTempPage : pTempPageList)
					{
						PortfolioPage portfolioPage = new PortfolioPage();
						portfolioPage.setDisplayOrder(pTempPage.getDisplayOrder());
						portfolioPage.setDescription(pTempPage.getDescription());
						portfolioPage.setPortfolioId(_portfolio.getId());
						portfolioPage.setPortfolioPageTemplateId(pTempPage.getId());
						portfolioPage.setTitle(pTempPage.getTitle());
						
						PortfolioPageDbPersister.Default.getInstance().persist(portfolioPage, con);
					}
				}
				
				Id templateIdAlt = Id.generateId(EPortfolioTemplate.DATA_TYPE, templateId.getExternalString());
				List<BaseRubricAssocComposite> rubricAssociations = RubricAssociationFactory.getInstance().getBaseRubricAssocCompositeByEntityObjectId(templateIdAlt, false, con);
				if(rubricAssociations!=null){
					for(BaseRubricAssocComposite assocObject:rubricAssociations){
						RubricAssociationManager.getInstance().createNewRubricAssociation(assocObject.getRubric().getId(), portfolioId, 
								assocObject.getRubricAssociation().getRubricVisible(), assocObject.getRubricAssociation().getSubRubricAssociationId(), con);
					}
				}
			}
			
			List<RubricMemberResult> results = new ArrayList<RubricMemberResult>();
			Id evalId = null;
			
			// A null _rubricResults marks the graded-rubric constructor: the helper stores the
			// evaluation for this portfolio, with the review's reviewer passed as both user
			// arguments, and results stays empty, so persistReview below saves no member results.
			if(_rubricResults == null){
				RubricGradingHelper.persistRubricEvaluationWithUserData(_gradedRubric, null, portfolioId, _review.getReviewer(), _review.getReviewer());
			} else {
				// The evaluation entity is looked up only when there are results to attach to it;
				// with an empty list evalId stays null and the loop does nothing.
				if(!_rubricResults.isEmpty()){
					evalId = RubricAssociationFactory.getInstance().getEvaluationEntity(portfolioId, false, con).getId();
				}
				
				for(RubricResultContainer rrc : _rubricResults){
					Id reviewerId = rrc.getReviewerId();
					Id respondentId = rrc.getRespondentId();
					
					// Obtains the member result for this rubric, evaluation, association, reviewer
					// and respondent. When it carries no RubricEvaluation, a new one is attached
					// with those two users.
					RubricMemberResult result = RubricMemberResultFactory.getInstance().getRubricMemberResult(
							rrc.getRubricId(),
							evalId,
							rrc.getSogAssociationId(),
							reviewerId,
							respondentId,
							con);
				
					RubricEvaluation re = result.getRubricEvaluation();
					
					if(re == null){
						result.setRubricEvaluation(re = new RubricEvaluation());
						re.setReviewerUserId(reviewerId);
						re.setRespondentUserId(respondentId);
					}
					
					// Comments are always overwritten, but scores replace stored values only when
					// present: a container with manualScore 8.5 and calculatedScore null sets the
					// override to 8.5 and leaves the total as loaded.
					re.setComments(FormattedText.toFormattedText(rrc.getComments()));

					Float manualScore = rrc.getManualScore();
					
					if(manualScore != null){
						re.setOverrideValue(manualScore);
					}
					
					Float calculatedScore = rrc.getCalculatedScore();
					
					if(calculatedScore != null){
						re.setTotalValue(calculatedScore);
					}
				
					result.setRowIdToCellEvaluationMap(rrc.getCellEvaluation());
		
					results.add(result);
				}
			}
			// Uses the manager's checked persistReview with this transaction's connection, so the
			// entitlement and published-state rules apply and the review and its results are
			// written on the same connection as the portfolio.
			persistReview(_review, results, con);
		}
	}
	
	/**
	 * Clones the template's style for a portfolio: the loaded style object is given a fresh id and
	 * persisted as a new row, so the returned instance is the copy and the template's own style is
	 * left as stored.
	 */
	public PortfolioStyle copyTemplateStyle(Portfolio portfolio, Connection con) throws PersistenceException, ValidationException
	{
		PortfolioTemplateDbLoader ptLoader = PortfolioTemplateDbLoader.Default.getInstance();
		PortfolioStyleDbLoader styleLoader = PortfolioStyleDbLoader.Default.getInstance();
		PortfolioStyleDbPersister stylePersister = PortfolioStyleDbPersister.Default.getInstance();
		
		PortfolioTemplate myTemplate = ptLoader.loadById(portfolio.getPortfolioTemplateId(), con);
		PortfolioStyle templateStyle = styleLoader.loadById(myTemplate.getPortfolioStyleId(), con);
		// The original id is kept because the style's file folder is copied from the old id to the
		// new one after the persist.
		Id myCurrentStyleId = templateStyle.getId();
		templateStyle.setId(Id.newId(PortfolioStyle.DATA_TYPE));
		
		try {
			Attachment styleAttachment = templateStyle.getBackgroundImage();
			if(styleAttachment != null)
			{
				// The background image attachment is copied without its local file, and the old
				// attachment id is cleared so the copy does not point at the template's attachment
				// record.
				Attachment copiedAttachment = Attachment.copy(styleAttachment, Attachment.CopyMode.DO_NOT_COPY_LOCAL_FILE);
				templateStyle.setBackgroundImageId(Id.UNSET_ID);
				templateStyle.setBackgroundImage(copiedAttachment, false);
			}			
			stylePersister.persist(templateStyle, con);
			
			PortfolioStyleFileManager.copyFileContentFolder(myCurrentStyleId, templateStyle.getId());
			
		} catch (FileSystemException e) {
			throw new PersistenceException(e);
		
		} catch (IOException e) {
			throw new PersistenceException(e);
		}
		
		return templateStyle;
	}

	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#updateReviewStatus(blackboard.persist.Id, boolean)
	 */
	public void updateReviewStatus(Id reviewId, boolean status)
	{
		// The boolean sets the review's read flag, not its published status; the review is
		// reloaded by id and saved without entitlement checks.
		try{
			final PortfolioReview review = PortfolioDbLoader.Default.getInstance().loadReviewById(reviewId);
			
			review.setRead(status);
			
			PortfolioDbPersister.Default.getInstance().persistReview(review);
			
		}catch(ValidationException e){
			throw new RuntimeException(e);
		}catch(PersistenceException e){
			throw new PersistenceRuntimeException(e);
		}
	}
	
	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#getSubmissions(blackboard.persist.Id)
	 */
	public List<Portfolio> getSubmissions(Id eaId)
	{
		try {
			// Loads the submissions stored under the given id; persistence failures become
			// PersistenceRuntimeException, as in the two published-review loaders that follow.
			return PortfolioDbLoader.Default.getInstance().loadSubmissionsById(eaId);
		} catch(PersistenceException e) {
			throw new PersistenceRuntimeException(e);
		}
	}
	
	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#loadAllPublishedReviews(blackboard.persist.Id)
	 */
	public List<PortfolioReview> loadAllPublishedReviews(Id eaId)
	{
		try {
			return PortfolioDbLoader.Default.getInstance().loadAllPublishedReviews(eaId);
		} catch(PersistenceException e) {
			throw new PersistenceRuntimeException(e);
		}
	}
	
	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#loadAllPublishedUnreadReviews(blackboard.persist.Id)
	 */
	public List<PortfolioReview> loadAllPublishedUnreadReviews(Id eaId)
	{
		try {
			return PortfolioDbLoader.Default.getInstance().loadAllPublishedUnreadReviews(eaId);
		} catch(PersistenceException e) {
			throw new PersistenceRuntimeException(e);
		}
	}
	
	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#loadPublishedUnreadReviews(blackboard.persist.Id)
	 */
	public List<PortfolioReview> loadPublishedUnreadReviews(Id eaId) throws AccessException
	{
		try{
			// Unlike loadAllPublishedUnreadReviews, failures here become a plain RuntimeException.
			return PortfolioDbLoader.Default.getInstance().loadPublishedUnreadReviews(eaId);
		}catch(PersistenceException e){
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#canView(blackboard.data.user.User, blackboard.platform.portfolio.Portfolio)
	 */
	public boolean canView(User user, Portfolio portfolio)
	{
		// Returns true at the first check that grants access: owner, system view entitlement,
		// outcomes submission viewers, then, only for available portfolios, account-wide access
		// for non-guests, a direct share, a shared portal role and a shared course. Ids are
		// compared by external string throughout.
		if(user == null || portfolio == null)
			throw new IllegalArgumentException();

		final Id userId = user.getId();
		final Id portfolioId = portfolio.getId();
		
		// The owner sees the portfolio even when it is unavailable, because this check comes
		// before the availability test.
		if(userId.getExternalString().equals(portfolio.getUserId().getExternalString())){
			return true;
		}
		
		if (SecurityUtil.userHasEntitlement("system.prtfl.VIEW"))
		{
			return true;
		}
		
		// A submitted portfolio built from a template is visible to holders of the template
		// submission view entitlement, but only when the enterprise outcomes license component is
		// available.
		if(LicenseComponent.ENTERPRISE_OUTCOMES.isAvailable() &&
		   portfolio.getSubmittedDate() != null)
		{
			Id templateId = portfolio.getPortfolioTemplateId();
			
			if(templateId != null && templateId.isSet())
			{
				final String uid = EntitlementResolverFactory
					.createResolver()
					.resolve("@X@workContextEntitlement.context@X@.prtfl_template.submission.VIEW");
				
				if(SecurityUtil.userHasEntitlement(uid)){
					return true;
				}
			}
		}
		
		// Every later grant depends on availability: an unavailable portfolio is hidden from
		// anyone not matched above.
		if(!portfolio.isAvailable())
			return false;
		
		// Account-wide access skips guest users: a signed-in non-guest sees the portfolio at once,
		// while a guest falls through to the share checks.
		if(portfolio.getAccountsAccessInd() && !user.isGuest()){
			return true;
		}
		
		try {
			// A missing PortfolioUser row only means the portfolio is not shared with this user
			// directly, so KeyNotFoundException falls through to the role check.
			if(PortfolioUserDbLoader.Default.getInstance().loadByPortfolioIdAndUserId(portfolioId, userId) != null){
				return true;
			}
		} catch (KeyNotFoundException e) {
			// This is not an error condition.
		} catch (PersistenceException e) {
			throw new PersistenceRuntimeException(e);
		}
		try {
			// The user's portal role ids go into a set so each portfolio role is matched with one
			// lookup; any overlap grants access.
			Set<String> roleSet = new HashSet<String>();
			
			List<PortalRole> roles = PortalRoleDbLoader.Default.getInstance().loadAllByUserId(userId);
			for(PortalRole role :roles){
				roleSet.add(role.getId().getExternalString());
			}
			
			List<PortfolioRole> portfolioRoles = PortfolioRoleDbLoader.Default.getInstance().loadByPortfolioId(portfolioId);
			for(PortfolioRole role : portfolioRoles){
				if(roleSet.contains(role.getRoleId().getExternalString())){
					return true;
				}
			}
		} catch (PersistenceException e) {
			throw new PersistenceRuntimeException(e);
		}
		try {
			// Same set approach with course ids from the user's memberships against the courses
			// the portfolio is shared with; no match in any check returns false.
			Set<String> courseIdSet = new HashSet<String>();
			
			List<CourseMembership> cmList = CourseMembershipDbLoader.Default.getInstance().loadByUserId(userId);
			for(CourseMembership cm : cmList){
				courseIdSet.add(cm.getCourseId().getExternalString());
			}
			
			List<PortfolioCourse> courses = PortfolioCourseDbLoader.Default.getInstance().loadByPortfolioId(portfolioId);
			for(PortfolioCourse course : courses){
				if(courseIdSet.contains(course.getCourseId().getExternalString())){
					return true;
				}
			}
		} catch (PersistenceException e) {
			throw new PersistenceRuntimeException(e);
		}

		return false;
	}

	/**
	 * @see blackboard.platform.portfolio.service.PortfolioManager#getPortfolio(blackboard.persist.Id, blackboard.persist.Id, blackboard.persist.Id)
	 */
	public Portfolio getPortfolio(Id templateId, Id responseId, Id userId)
	{
		// No portfolio for that template, response and user gives null instead of an exception.
		try {
			return PortfolioDbLoader.Default.getInstance().loadByTemplateIdAndResponseIdForUserId(templateId, responseId, userId);
		} catch (KeyNotFoundException e) {
			return null;
		} catch (PersistenceException e) {
			throw new PersistenceRuntimeException(e);
		}
	}

	public void deleteDraftReviews(Id deploymentId)
	{
		// Failures are logged, not thrown, so callers are not told that clearing the draft reviews
		// failed.
		try {
			PortfolioDbPersister.Default.getInstance().deleteDraftReviews(deploymentId);
		} catch (PersistenceException e) {
			LogServiceFactory.getInstance().logError("Error clearing draft reviews", e);
		}		
	}
}
