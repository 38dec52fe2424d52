/*
 * Creates or updates a course or organization category from a data integration operation, choosing
 * the loader and persister by the operation's service type. A static translator, built once when
 * the class loads, copies a fixed set of named properties from the operation onto the category.
 * handleOperation then adds the data source, parent link, row status and replacement batch uid
 * before persisting. validateOperation checks the optional data source and parent batch uids, and
 * enforceConstraintViolation relaxes the base constraints for every persist type but CREATE.
 * Failures are logged and rethrown as OperationHandlerException, and the operation's batch uid is
 * put back afterwards.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.ValidationWarning;
import blackboard.data.category.AdminCategory;
import blackboard.data.category.CourseCategory;
import blackboard.data.category.OrganizationCategory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.category.CourseCategoryDbLoader;
import blackboard.persist.category.CourseCategoryDbPersister;
import blackboard.persist.category.OrganizationCategoryDbLoader;
import blackboard.persist.category.OrganizationCategoryDbPersister;
import blackboard.platform.dataintegration.DataIntegrationValidationWarning;
import blackboard.platform.dataintegration.operationdefinition.impl.AggregateTranslator;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.Log;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.constraints.IsValueSet;
import blackboard.util.StringUtil;

import java.util.List;

/**
 * Handler for category persist operation
 * 
 */
public class CategoryPersistOperationHandler extends
		BaseOperationHandler<CategoryPersistOperation>
{
    /**
     * Translator
     */
    private static AggregateTranslator<CategoryPersistOperation,AdminCategory> TRANSLATOR;

    /**
     * Translate the category operation data into the Category data object
     */
    static {
    	// Any RuntimeException while building the translator is rewrapped as
    	// OperationHandlerException, which aborts class initialization instead of leaving a partly
    	// registered translator in place.
    	try {
    		TRANSLATOR = AggregateTranslator.getInstance(CategoryPersistOperation.class, AdminCategory.class);
	    	TRANSLATOR.registerSettableValueTranslator("batchUid");
	    	TRANSLATOR.registerSettableValueTranslator("title");
	    	TRANSLATOR.registerSettableValueTranslator("frontPageInd");
	    	TRANSLATOR.registerSettableValueTranslator("isAvailable");
	    	TRANSLATOR.registerSettableValueTranslator("description");
	    	TRANSLATOR.registerSettableValueTranslator("isRestricted");
	    	TRANSLATOR.setActive(true);
    	} catch (RuntimeException e) {
    		throw new OperationHandlerException("Translator failed to initialize", e);
    	}
    }
    
    /* (non-Javadoc)
	 * @see blackboard.platform.dataintegration.operationdefinition.OperationHandler#handleOperation(blackboard.platform.dataintegration.operationdefinition.Operation, blackboard.platform.log.Log)
	 */
    @Override
    public void handleOperation(CategoryPersistOperation op, Log log)
    {
    	// Declared outside the try so the finally block can read it; if the category lookup throws
    	// first, it stays null and the batch uid on op is not touched.
    	String batchUid = null;
    	
        try
        {
            // The helpers return an existing category found by batch uid or a new one, depending
            // on persist type, and throw IllegalStateException when the persist type forbids the
            // case; the first catch below turns that into a logged warning.
            AdminCategory cat;
            // get the instance
            if (op.getServiceType() == ServiceType.COURSE) {
            	cat = getCourseCategoryInstance(op);
            } else {
            	cat = getOrgCategoryInstance(op);
            }
            
            // used to restore the batchuid, will not allow updates because
            // of replacement batch uid setting new batch uid
            batchUid = op.getBatchUid().get();
            
            // if updating turn off ignores on updates
            if (Id.isValidPkId(cat.getId()))
            {
            	// Only a category loaded from the database has a valid primary key, so this runs
            	// on updates only, and it comes before translateData so its changes to op are in
            	// place when values are copied.
            	OperationHandlerUtil.clearIgnoreOnUpdateFields(op);
            }
            
            // performing translation
            TRANSLATOR.translateData(op, cat);
            
            // Set the dataSourceId
            setDataSourceId(cat, "DataSourceId", op); 
            
            // Parent batch uid
            if (op.getParentBatchUid().isSet())
            {
            	// A parent batch uid that is set but empty detaches the category from its parent;
            	// when it is not set at all the current parent is left as it is.
            	if (StringUtil.notEmpty(op.getParentBatchUid().get())) {
            		// If no category of the same service type has this batch uid, the loader
            		// throws and the generic catch ends the operation.
            		cat.setParentId(getParentCategoryId(op));
            	} else { // empty set it to null
            		cat.setParentId(null);
            	}
            }
            
            // RowStatus: 0 enabled, 2 disabled
            if (op.getRowStatus().isSet())
            {
                Boolean rowStatus = op.getRowStatus().get();
                // A set but null value leaves RowStatus unchanged; for example true writes 0 and
                // false writes 2.
                if (rowStatus != null)
                {
                    if (rowStatus.booleanValue() == true)
                    {
                        cat.getBbAttributes().setInteger("RowStatus", 0);
                    }
                    else
                    {
                        cat.getBbAttributes().setInteger("RowStatus", 2);
                    }
                }
            }
            
            // replacement batch uid
            if (op.getReplacementBatchUid().isSet())
            {
                // Applied after translation, so it overrides the batchUid the translator copied
                // and effectively renames the category.
                cat.setBatchUid(op.getReplacementBatchUid().get());
            }

            // persist it
            if (op.getServiceType() == ServiceType.COURSE) {
            	// The cast matches the helper picked by the same service-type test above, so a
            	// COURSE operation holds a CourseCategory here and any other type holds an
            	// OrganizationCategory.
            	CourseCategoryDbPersister.Default.getInstance().persist((CourseCategory)cat);	            
            } else {
	            OrganizationCategoryDbPersister.Default.getInstance().persist((OrganizationCategory)cat);
            }
            
            // Logs the category's batch uid, which is the replacement value when one was set.
            log.logInfo(String.format("Category '%s' was successfully processed.", cat.getBatchUid()));
        }
        catch (IllegalStateException e)
        {
            // log the error
            log.logWarning(e.getMessage());

            // rethrow as an operation failure
            throw new OperationHandlerException(getExceptionMessage(op), e);
        }
        catch (Exception e)
        {
        	// log and report exception
        	log.logError("An error occurred while processing CategoryPersistOperation", e);
        	// Every other failure, such as a persistence error rewrapped by the helpers or a
        	// parent that does not load, is logged as an error with its stack trace before
        	// rethrowing.
        	throw new OperationHandlerException(getExceptionMessage(op), e);
        }
        finally
        {
        	// restore the batch uid
			if (StringUtil.notEmpty(batchUid))
			{
				// Runs on both success and failure, putting back the value read before translation
				// or replacement could change the operation.
				op.getBatchUid().set(batchUid);
			}
        }
    }

    /**
     * Generate the exception message for this class
     * 
     * @param op operation
     * @return exception message
     */
    private String getExceptionMessage(CategoryPersistOperation op)
    {
    	// Called from the catch blocks, which run before the finally block restores the batch uid,
    	// so it reports whatever op holds at the moment of failure.
    	return String.format("CategoryPersistOperation operation failed. Tried to persist category '%s'",
				op.getBatchUid().get());
    }
    
    /* (non-Javadoc)
     * @see blackboard.platform.dataintegration.operationdefinition.BaseOperationHandler#validateOperation(blackboard.platform.dataintegration.operationdefinition.Operation)
     */
    @Override
    public List<ValidationWarning> validateOperation(CategoryPersistOperation op)
    {
    	BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("data_integration");
    	// Category-specific warnings are appended to the base handler's list, so callers receive
    	// both sets in one list.
    	List<ValidationWarning> errors = super.validateOperation(op);
    	
    	// validate the datasource batch uid - not required
        if (op.getDataSourceBatchUid().isSet()
        	&& !OperationHandlerUtil.isValidDataSourceBatchUid(op.getDataSourceBatchUid().get()))
        {
            errors.add(new DataIntegrationValidationWarning("dataSourceBatchUid", bundle
				.getString("di.error.category.datasource.invalid")));
        }
        
        // validate the parent batch uid - if set and if not empty
        if (op.getParentBatchUid().isSet()) 
        {
	        String parentBatchUid = op.getParentBatchUid().get();
	        // An empty parent batch uid is accepted because handleOperation treats it as clearing
	        // the parent; only a non-empty one must pass isValidCategoryBatchUid for the
	        // operation's service type.
	        if (StringUtil.notEmpty(parentBatchUid)
	        	&& !OperationHandlerUtil.isValidCategoryBatchUid(op.getServiceType(), parentBatchUid))
	        {
	            errors.add(new DataIntegrationValidationWarning("parentBatchUid", bundle
					.getString("di.error.category.parentbatchuid.invalid")));
	        }
        }
        
        return errors;
    }
    
    /* (non-Javadoc)
     * @see blackboard.platform.dataintegration.operationdefinition.BaseOperationHandler#enforceConstraintViolation(blackboard.platform.validation.ConstraintViolation)
     */
    @Override
    protected boolean enforceConstraintViolation(ConstraintViolation cv)
    {
    	CategoryPersistOperation cpo = (CategoryPersistOperation)cv.getTarget();
    	// For CREATE every violation is enforced; for UPDATE and SMART_UPDATE only a missing
    	// batchUid is enforced, so for example an UPDATE that leaves title unset raises a
    	// violation that is ignored.
    	if (cpo.getPersistType() != PersistType.CREATE) {
	        if (cv.getConstraint() instanceof IsValueSet 
	        	&& "batchUid".equals(cv.getPropertyName())) // required field batchUid 
	        {
	        	return true;
	        }
	        return false;
    	}
        return true;
    }
    
    /**
     * Get the category id of the parent batch uid
     * 
     * @param op
     * @return category id
     * @throws Exception
     */
    private Id getParentCategoryId(CategoryPersistOperation op) throws Exception
    {
    	// The parent is looked up with the loader matching the operation's service type, so a
    	// course category's parent is searched among course categories and an organization
    	// category's among organization categories; the loader's exception propagates unchanged.
    	if (op.getServiceType() == ServiceType.COURSE) {
    		return CourseCategoryDbLoader.Default.getInstance().loadByBatchUid(op.getParentBatchUid().get()).getId();
    	} else {
    		return OrganizationCategoryDbLoader.Default.getInstance().loadByBatchUid(op.getParentBatchUid().get()).getId();
	    }
    }

    /**
     * Get the Course Category instance
     * 
     * @param catOp
     * @return category
     * @throws Exception
     */
    private CourseCategory getCourseCategoryInstance(CategoryPersistOperation catOp)
		throws Exception
    {
    	CourseCategory cat = null;
    	// KeyNotFoundException means no category has this batch uid and leaves cat null; any other
    	// PersistenceException is rewrapped as RuntimeException, which handleOperation's generic
    	// catch reports as an error.
    	try {
			cat = CourseCategoryDbLoader.Default.getInstance().loadByBatchUid(catOp.getBatchUid().get());
    	} catch (KeyNotFoundException e) {
    		// ignore normal flow will create if cat is null
    	} catch (PersistenceException e) {
    		throw new RuntimeException(e);
    	}
    	
    	// handling by persist type
    	switch (catOp.getPersistType())
        {
	        // With a category found or not found: CREATE throws or builds a new one, UPDATE keeps
	        // it or throws, SMART_UPDATE keeps it or builds a new one.
	        case CREATE :
	            if (cat == null) {
	                cat = new CourseCategory();
	            } else {
	            	String msg = "Can not update Category because record exists and integration is set to inserts only.";
	                throw new IllegalStateException(msg);
	            }
	            break;
	
	        case UPDATE : // this may not be needed but check for cat
	            if (cat == null) {
	            	String msg = "Can not insert Category because integration is set to updates only.";
	                throw new IllegalStateException(msg);
	            }
	            break;
	
	        case SMART_UPDATE : 
	            if (cat == null) {
	                cat = new CourseCategory();
	            }
	            break;
        }
    	return cat;
    }
    
    /**
     * Get the Organization Category instance
     * 
     * @param catOp
     * @return category
     * @throws Exception
     */
    private OrganizationCategory getOrgCategoryInstance(CategoryPersistOperation catOp)
		throws Exception
    {
    	// Same lookup and persist-type rules as getCourseCategoryInstance, using the organization
    	// loader and type; only the exception messages differ.
    	OrganizationCategory cat = null;
    	try {
			cat = OrganizationCategoryDbLoader.Default.getInstance().loadByBatchUid(catOp.getBatchUid().get());
    	} catch (KeyNotFoundException e) {
    		// ignore normal flow will create if cat is null
    	} catch (PersistenceException e) {
    		throw new RuntimeException(e);
    	}
    	
    	// handling by persist type
    	switch (catOp.getPersistType())
        {
	        case CREATE :
	            if (cat == null) {
	                cat = new OrganizationCategory();
	            } else {
	            	String msg = "Can not create because Org Category already exists.";
	                throw new IllegalStateException(msg);
	            }
	            break;
	
	        case UPDATE : // this may not be needed but check for cat
	            if (cat == null) {
	            	String msg = "Can not update because Org Category does not exist.";
	                throw new IllegalStateException(msg);
	            }
	            break;
	
	        case SMART_UPDATE : 
	            if (cat == null) {
	            	cat = new OrganizationCategory();
	            }
	            break;
        }
    	return cat;
    }
}
