package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.SettableValue;
import blackboard.data.ValidationWarning;
import blackboard.data.course.ButtonStyle;
import blackboard.data.course.Classification;
import blackboard.data.course.Course;
import blackboard.data.course.CourseCourse;
import blackboard.data.course.CourseCourseManager;
import blackboard.data.course.CourseCourseManagerFactory;
import blackboard.data.course.CourseManagerEx;
import blackboard.data.course.CourseUtil;
import blackboard.data.course.FailedCrossListEnrollments;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.ButtonStyleDbLoader;
import blackboard.persist.course.ClassificationDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersisterEx;
import blackboard.platform.contentsystem.util.CSUtil;
import blackboard.platform.contentsystem.util.CSUtilRegister;
import blackboard.platform.dataintegration.DataIntegrationUtil;
import blackboard.platform.dataintegration.DataIntegrationValidationWarning;
import blackboard.platform.dataintegration.mapping.CourseCloneExecutor;
import blackboard.platform.dataintegration.mapping.CourseCloneFactory;
import blackboard.platform.dataintegration.mapping.impl.CourseCloneConfigImpl;
import blackboard.platform.dataintegration.operationdefinition.impl.AggregateTranslator;
import blackboard.platform.dataintegration.operationdefinition.institutionalhierarchy.CourseAssociationPersistOperationHandler;
import blackboard.platform.dataintegration.operationdefinition.institutionalhierarchy.OrgAssociationPersistOperationHandler;
import blackboard.platform.institutionalhierarchy.service.ObjectType;
import blackboard.platform.intl.BbLocaleNotFoundException;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.log.Log;
import blackboard.platform.security.authentication.BbSecurityException;
import blackboard.platform.term.Term;
import blackboard.platform.term.TermManager;
import blackboard.platform.term.TermManagerFactory;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.constraints.IsValueSet;
import blackboard.util.StringUtil;

import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

/**
 * The CoursePersistOperationHandler processes a CoursePersistOperation by loading or creating a course
 * then populating the course from values present on the operation before saving the course to
 * the persistence layer.
 */
public class CoursePersistOperationHandler extends BaseOperationHandler<CoursePersistOperation>
{		
    /**
     * Translator that translates a CoursePersistOperation into a Course instance
     */
    static private AggregateTranslator<CoursePersistOperation, Course> TRANSLATOR = null;
    static
    {
        try
        {
            //create translator
            TRANSLATOR = AggregateTranslator.getInstance(CoursePersistOperation.class, Course.class);
            
            //register method translators: Dates, passwords, Ids
            TRANSLATOR.registerSettableValueTranslator("batchUid"); 
            TRANSLATOR.registerSettableValueTranslator("title");
            TRANSLATOR.registerSettableValueTranslator("courseId");
            TRANSLATOR.registerSettableValueTranslator("description");
            TRANSLATOR.registerSettableValueTranslator("enrollmentType");
            TRANSLATOR.registerSettableValueTranslator("durationType");
            TRANSLATOR.registerSettableValueTranslator("paceType");
            TRANSLATOR.registerSettableValueTranslator("serviceLevelType");
            TRANSLATOR.registerSettableValueTranslator("absoluteLimit");
            TRANSLATOR.registerSettableValueTranslator("softLimit");
            TRANSLATOR.registerSettableValueTranslator("uploadLimit");
            TRANSLATOR.registerSettableValueTranslator("startDate");
            TRANSLATOR.registerSettableValueTranslator("endDate");
            TRANSLATOR.registerSettableValueTranslator("enrollmentStartDate");
            // The operation property enrollEndDate is mapped onto the course property
            // enrollmentEndDate; every other name is the same on both sides.
            TRANSLATOR.registerSettableValueTranslator("enrollEndDate", "enrollmentEndDate");
            TRANSLATOR.registerSettableValueTranslator("numDaysOfUse");
            TRANSLATOR.registerSettableValueTranslator("fee");
            TRANSLATOR.registerSettableValueTranslator("enrollmentAccessCode");
            TRANSLATOR.registerSettableValueTranslator("bannerImageFile");
            TRANSLATOR.registerSettableValueTranslator("institutionName");
            TRANSLATOR.registerSettableValueTranslator("navStyle");
            TRANSLATOR.registerSettableValueTranslator("navColorFg");
            TRANSLATOR.registerSettableValueTranslator("navColorBg");
            TRANSLATOR.registerSettableValueTranslator("isNavCollapsible");
            TRANSLATOR.registerSettableValueTranslator("allowGuests");
            TRANSLATOR.registerSettableValueTranslator("showInCatalog");
            TRANSLATOR.registerSettableValueTranslator("isLockedOut");
            TRANSLATOR.registerSettableValueTranslator("hasDescriptionPage");
            TRANSLATOR.registerSettableValueTranslator("isAvailable");
            TRANSLATOR.registerSettableValueTranslator("honorTermAvailability");
            TRANSLATOR.registerSettableValueTranslator("allowObservers");
            TRANSLATOR.registerSettableValueTranslator("isLocaleEnforced");            
            TRANSLATOR.registerSettableValueTranslator("locale");
            TRANSLATOR.registerSettableValueTranslator("assessmentUpgradeVersion");
            TRANSLATOR.setActive(true);
        }
        catch(RuntimeException rte)
        {
            // This is thrown from the static initializer, so a failure here prevents the class
            // from initializing at all.
            throw new OperationHandlerException("Translator failed to initialize", rte);
        }
    }
    
    /** {@inheritDoc} */
    public void handleOperation(CoursePersistOperation op, Log log)
    {
    	// The batchUid is being temporarily updated to the replacement
        // batchuid and therefore must be preserved for logging
        String batchUid = null;
        
        try
        {
        	//load course if one exists that matches the batchUid passed in on the operation. If loading fails
        	//then we will create a new course.
        	Course course = getCourseInstance(op);
        	            
            // This is read after getCourseInstance, so if that call throws, batchUid stays null
            // and the finally block restores nothing. The value restored is the one the operation
            // carried on entry.
            batchUid = op.getBatchUid().get();
            
            //check if this is a new course or an update of an existing course
            boolean isUpdate = Id.isValidPkId(course.getId());
            
            //If this is an update then clear out the fields of the operation
            //that are ignored on update so they are not processed.
            if( isUpdate )
            {
            	// The ignored fields must be cleared before translateData; otherwise the
            	// translator would copy them onto the existing course.
            	OperationHandlerUtil.clearIgnoreOnUpdateFields(op);
            }
            
            //translate data from the operation to the domain object
            TRANSLATOR.translateData(op, course);
            
            //convert the rowStatus field
            if(op.getRowStatus().isSet())
            {
            	if( op.getRowStatus().get())
            	{
            		// rowStatus true maps to 0 and false maps to 2. When rowStatus is unset, the
            		// course keeps its existing value.
            		course.getBbAttributes().setInteger("RowStatus", 0);
            	}
            	else
            	{
            		course.getBbAttributes().setInteger("RowStatus", 2);
            	}
            }
            
            //set appropriate Ids - these are foreign keys that must be set as an Id
            if(op.getButtonStyleId().isSet())
			{
				String id = op.getButtonStyleId().get();
				// An explicitly set null clears the reference, while an unset value leaves it
				// unchanged.
				course.setButtonStyleId(id != null ? Id.generateId(ButtonStyle.DATA_TYPE, id) : null);
			}
            
            if(op.getClassificationId().isSet())
			{
				String id = op.getClassificationId().get();
				course.setClassificationId(id != null ? Id.generateId(Classification.DATA_TYPE, id) : null);
			}
            
            //set dataSourceId
			setDataSourceId(course, "DataSourceId" , op);
			
			//check if batchUid is being swapped out
            if(op.getReplacementBatchUid().isSet())
            {
                // This is applied after translateData so that the replacement overrides the
                // batchUid the translator copied from the operation. Everything persisted and
                // queued below uses the replacement.
                course.setBatchUid(op.getReplacementBatchUid().get());
            }
            
            //process fields to set availability and sync up duration type based on attribute 
            //values.
            if(op.getIsAvailable().isSet())
            {
            	course.setIsAvailable(op.getIsAvailable().get());
            }
            
            //available is false if this is a child course
            if( course.isChild() )
            {
            	// This runs after the operation's isAvailable has been applied, so a child course
            	// always ends up unavailable, even when the operation sets isAvailable to true.
            	course.setIsAvailable(false);
            }
            
            reconcileDuration(course, op);
            
            //retrieve the primary nodeId from the batchUid if a batchUid is set on the operation.
            Id primaryNodeId = CourseAssociationPersistOperationHandler.
            	getNodeId(op.getPrimaryNodeBatchUid(), log);            
                        
            //persist the course
            CourseDbPersisterEx.Default_2.getInstance().persist(course, primaryNodeId);
            
             //check if an isa association has been set if isa's are active, if so then isa's
            //take precedence over the singular node/association properties, otherwise process.
            handleNodeAssociation(course, primaryNodeId, op, log);
            
            //handle setting section term
            handleCourseTerm(course, op, log);
            
            // Content population runs after persist and uses the course's current batchUid, which
            // is the replacement if one was given.
            handleCourseContentPopulation(course, op, isUpdate, log);
              
            /** Handle cross listing assuming:
             *  -Course being cross list onto a node different than the one the original course
             * is associated with.  Presumably, an operation will also be trying to associate
             * the child to another node.
             * - First time this course has been cross listed.
             */
            handleCrossList(course, op, log);
           
            // Process the Quota if the uploadLimit has been set
            syncQuota(op, course);

            log.logInfo("Course '" + course.getBatchUid() + "' processed successfully.");
        }
        catch(IllegalStateException ise)
        {
            //don't print a stack trace for this exception
            log.logWarning(ise.getMessage());
            throw new OperationHandlerException("CoursePersistOperation failed.", ise);
        }
        catch(Exception e)
        {
        	log.logError("An error occurred while processing CoursePersistOperation", e);
			throw new OperationHandlerException("CoursePersistOperation failed.", e);
		}
        finally
        {
            //reset batchUid to original value
            if(StringUtil.notEmpty(batchUid))
            {
                // This puts back the batchUid read before processing, whether processing succeeded
                // or failed.
                op.getBatchUid().set(batchUid);
            }
        }
    }

	/**
	 * Handles changing courses copies for both creates and updates.
	 * @param course
	 * @param op
	 * @param isUpdate
	 * @param log
	 * @throws PersistenceRuntimeException
	 */
	private void handleCourseContentPopulation(
			Course course, CoursePersistOperation op, boolean isUpdate, Log log)
			throws PersistenceRuntimeException 
	{
		if(op.getSourceCopyKey().isSet() && op.getSourceCopyKey().get() != null)
		{
		    CourseCloneExecutor cce = CourseCloneFactory.getInstance();
		    // The mapping's clone config is cloned first so that the per-operation dataSetUid,
		    // update flag and cartridge setting are not written onto the shared mapping config.
		    CourseCloneConfigImpl cloneConfig = (CourseCloneConfigImpl)
		    									op.getDataIntegrationObjectMapping().getCloneConfig().clone();
		    
		    cloneConfig.setDataSetUid(DataIntegrationUtil.getLoggerDataSetUid(log));
		    cloneConfig.setUpdate(isUpdate);
		    
		    boolean isLoadAsBatchUid = false;
		    String sourceKey = op.getSourceCopyKey().get();
		    try
		    {
		        Course source = CourseDbLoader.Default.getInstance().loadByCourseId(sourceKey);
		        
				// When the key resolves as a course_id, the clone is keyed by the source's
				// batchUid instead of the key supplied.
				sourceKey = source.getBatchUid(); //for the clone, use the batchUid of the source																
				
				// Protected cartridges are switched off only for a source without a valid
				// cartridge Id; otherwise the mapping's setting is kept.
				if( !Id.isValid(source.getCartridgeId()) )
				{
				    //if source is not a cartridge course, then override protected cartridges
				    cloneConfig.setProtectedCartridge(false);
				}
		    	
		    	
		    }
		    catch(Exception e)
		    {
		    	// Any exception from the course_id lookup, not only a missing key, falls back to
		    	// batchUid. sourceKey then still holds the raw copy key, because the reassignment
		    	// to the source's batchUid never ran.
		    	isLoadAsBatchUid = true;
		    }
		    finally
		    {
		    	if( isLoadAsBatchUid)
		    	{
		    		//loading the source as a course_id failed so see if it can be loaded as a batchUid
		    		//and log a message that the copy key is treated as a batch uid
		    		try
		    		{
		    			// The loaded course is discarded; this call only tests whether the key
		    			// exists as a batchUid.
		    			CourseDbLoader.Default.getInstance().loadByBatchUid(sourceKey);
		    		}
		    		catch(Exception ex)
		    		{
		                log.logError("Course Template referenced by key '" + sourceKey + "' could not be loaded as course_id or loading as batch_uid. Content population failed.");
		                
		    		}
		    		// This info line is written in both cases, including right after the error
		    		// above.
		    		log.logInfo("Course Template referenced by key '" + sourceKey + "' could not be loaded as course_id; loading as batch_uid instead.");
		    	}		    
		    	
		        // This call sits in the finally block, so a clone is always queued once a copy key
		        // is present. That holds whether the key loaded as a course_id, loaded as a
		        // batchUid, or loaded as neither. When the course_id lookup failed, the raw copy
		        // key is passed unchanged.
		        cce.queuedClone(sourceKey, course.getBatchUid(), cloneConfig);
		    }
		}
	}
    
    /**
     * Reconciles attributes of the course based on which one has been set.
     * @param course
     * @param op
     */
    private void reconcileDuration(Course course, CoursePersistOperation op)
    {
    	//Do not explicitly set the duration property on the course if it has not been
		//set on the operation. Doing so risks overwriting the duration of an existing course.
		if(!op.getDurationType().isSet())
		{
			//if duration not set on operation then have to make sure to clear
			//meta attributes if they don't line up with the course duration
			if( course.getDurationType() != Course.Duration.DATE_RANGE )
			{
				// With no duration on the operation, only the attributes that don't belong to the
				// course's current duration are cleared. For example, a FIXED_NUM_DAYS course
				// keeps numDaysOfUse, loses its start and end dates, and gets
				// honorTermAvailability set to false.
				course.setStartDate(null);
				course.setEndDate(null);
			}
			
			if( course.getDurationType() != Course.Duration.FIXED_NUM_DAYS )
			{
				course.setNumDaysOfUse(0);
			}
			
			if( course.getDurationType() != Course.Duration.USE_TERM )
			{
				course.setHonorTermAvailability( false );
			}
		}
		//next check honor term availability
		else if( op.getHonorTermAvailability().isSet() && op.getHonorTermAvailability().get() )
		{
			course.setDurationType(Course.Duration.USE_TERM);
			course.setHonorTermAvailability( true );
			
			//make sure period meta attributes are cleared out
			course.setStartDate(null);
			course.setEndDate(null);
			course.setNumDaysOfUse(0);			
		}
		//else duration type was set on operation, need to make sure corresponding attributes
		//are set appropriately
		else
		{
			// The duration type is read as translated from the operation, since this branch is
			// reached only when the operation set it.
			Course.Duration duration = course.getDurationType(false);
			
			//if this is an ongoing course then set period meta attributes null
			if( Course.Duration.CONTINUOUS == duration || Course.Duration.DATE_RANGE == duration  )
			{
				// CONTINUOUS and DATE_RANGE both keep any start and end dates.
				course.setNumDaysOfUse(0);
				course.setHonorTermAvailability(false);
			}
			//if honoring term availability, then have to clear out meta attributes and
			//set duration to term availability
			else if ( Course.Duration.USE_TERM == duration  )
			{
				course.setHonorTermAvailability(true);
				
				//make sure period meta attributes are cleared out
				course.setStartDate(null);
				course.setEndDate(null);
				course.setNumDaysOfUse(0);
			}
			else if ( Course.Duration.FIXED_NUM_DAYS == duration  )
			{
				//make sure period meta attributes are cleared out
				course.setStartDate(null);
				course.setEndDate(null);
				course.setHonorTermAvailability(false);
			}
		}    	
    }

	/**
     * Terms log their own errors.
     * @param course
     * @param op
     * @param log
     */
    private void handleCourseTerm(Course course, CoursePersistOperation op, Log log)
    {
    	if(op.getTermBatchUid().isSet())
        {
    		// An explicitly set null termBatchUid removes the course from its term, while an unset
    		// value leaves term membership untouched.
    		if( op.getTermBatchUid().get() != null )
    		{
	            TermManager tm = TermManagerFactory.getInstance();
	            
	            Term t = tm.loadBySourcedidId(op.getTermBatchUid().get());
	            if(t == null)
	            {
	                // A missing term is only logged; the course has already been persisted and the
	                // operation still succeeds.
	                log.logError("Term " + op.getTermBatchUid().get() + 
	                    " was not found therefore course terms could not be processed");
	                return;
	            }
	            
	            tm.addCourseToTerm(course.getId(), t.getId());
    		}
    		else
    		{	    		
	            TermManager tm = TermManagerFactory.getInstance();
	            tm.removeCourseFromTerm(course.getId());
	            	            
    		}	    
        }
    }    
    
    /**
     * Handle Cross listing
     * 
     * <br/><ul>
     * <li/> Presumably, there will already be an operation being processed which will already move the childCourse
     * to the new node that is being specified as the parent.
     * <li/> If it hasn't : add an association to the new Parent Node.
     * <li/> remove child from old Parent and add Child to the Parent Node
     * specified in {@link CoursePersistOperation}
     */
    private void handleCrossList(Course course, CoursePersistOperation op, Log log)
    {
    	 //crossListUid is batchUid of the cross list parent
        if(op.getCrossListUid().isSet())
        {
             CourseCourseManager courseCourseManager = CourseCourseManagerFactory.getInstance();
 
             // Is this a new Cross List for the Course
             if(op.getCrossListUid().get() != null)
             {
                 try 
                 {
                    Course parentCourse = CourseDbLoader.Default.getInstance().loadByBatchUid(op.getCrossListUid().get());
 					CourseCourse existingCrossList = courseCourseManager.loadParent(course.getId());
 
                     // A new parent is added only when the course has no parent yet. The same
                     // parent is left as is, and a different parent is first removed and then
                     // replaced. Duplicate-enrollment messages are logged as warnings, not errors.
                     if(existingCrossList == null)
                     {
                    	 FailedCrossListEnrollments failedEnrollments = 
                    		 courseCourseManager.addChildToMaster(course.getId(), parentCourse.getId());
                    	 
                    	 List<String> failedEnrollmentMessages = failedEnrollments.getDuplicateChildEnrollmentErrorMessages();
                		 for (String message : failedEnrollmentMessages) 
                		 {
                			 log.logWarning(message);
                		 }
                     }
                     else
                     {
                         // if the cross list parent for both the child courses are NOT the same
                         if( !existingCrossList.getParentCourseId().equals(parentCourse.getId()) )
                         {
                             courseCourseManager.removeChildFromMaster(course.getId(), 
                                 existingCrossList.getParentCourseId(), 
                                 CourseCourseManager.DecrosslistStyle.KEEP_ORIGINAL_COURSE_RETAIN_CHILD_ENROLLMENTS_IN_MASTER);
 
                             courseCourseManager.addChildToMaster(course.getId(), parentCourse.getId());    
                         }
                     }
                 } 
                 catch (Exception e) 
                 {
                	// Cross-list failures are logged and swallowed, so the already persisted
                	// course is kept and the operation still succeeds.
                	log.logError("Course '" + course.getBatchUid() + "' cross listing to parent Course'" +
                            op.getCrossListUid().get() + " could not be processed."); 
                 }
             }
             else
             {
                 //op.getCrossListUid().get() is null hence remove course from its existing parent if any
                 
                 try 
                 {
                    CourseCourse crossList = courseCourseManager.loadParent(course.getId());
 
 					if(crossList != null)
 					{
 	                    // An explicitly set null crossListUid detaches the course from its current
 	                    // parent, if it has one. Child enrollments are retained in the parent.
 	                    courseCourseManager.removeChildFromMaster(course.getId(), 
 	                        crossList.getParentCourseId(), 
 	                        CourseCourseManager.DecrosslistStyle.KEEP_ORIGINAL_COURSE_RETAIN_CHILD_ENROLLMENTS_IN_MASTER);
					}
				 }
                 catch(KeyNotFoundException knfe)
                 {
                 	//We removed a course from a cross list that was not cross listed to anything
                 }
                 catch (Exception e) 
                 {
                	log.logError("Course '" + op.getBatchUid().get() + "' cross list removal could not be processed.");
                }
             }
        }
    }
    
    /**
     * Handle nodes (courses, orgs, and node groups)
     *
     * Process Associations
     *
     * Catch exceptions do not terminate, but simply log.
     *
     */
    private void handleNodeAssociation(Course course, Id primaryNodeId, CoursePersistOperation op, Log log)
    {
    	try
		{
			//associate to any registered ISAs
			OperationHandlerUtil.associateObjectToNodes(op, course.getId(), ObjectType.Course, 
				course.getBatchUid(), course.getDataSourceId(), log);
			
			//set data source batch uid so source id can be resolved when processing association
			Id dataSourceId = null;
			if ( op.getDataSourceBatchUid().isSet() )
			{
				// dataSourceId stays null when no data source batchUid is on the operation.
				dataSourceId = OperationHandlerUtil.getDataSourceId(op.getDataSourceBatchUid().get());
			}
			
			if(op.getAssociatedNodeBatchUids().isSet() && op.getAssociatedNodeBatchUids().get() != null )
			{
			    CourseAssociationPersistOperationHandler.handleImsAssociations(course, dataSourceId, op.getAssociatedNodeBatchUids().get(), primaryNodeId, log);
			}				
			else if( null != primaryNodeId )
			{
				String assocBatchUid = (op.getPrimaryAssociationBatchUid().isSet()) ? 
						op.getPrimaryAssociationBatchUid().get() : null;
				
				//Process the primary association with the association batchUid if set.
				if( course.isOrganization() )
				{
				    // Organizations and courses use separate association handlers.
				    OrgAssociationPersistOperationHandler.processOrgAssociation(course.getId(), primaryNodeId, dataSourceId, assocBatchUid, true);
				}
				else
				{
					CourseAssociationPersistOperationHandler.processCourseAssociation(course.getId(), primaryNodeId, dataSourceId, assocBatchUid, true);
				}
			}
		}
		catch (OperationHandlerException ohe)
		{
			// Association errors are logged, not rethrown, because the course has already been
			// persisted.
			log.logError(ohe.getMessage(), ohe);
		}
		catch (Exception e)
		{
			log.logError("An unexpected error has occured while adding course: " + course.getBatchUid() + " to node", e);
		}
    }


	/**
	 * Calls the support utility method setDirectoryQuota(.) to ensure physical and logical
	 * quotas are kept in sync. This method is being called regardless of whether or not the 
	 * record was new or already existing.
	 * 
	 * @param op
	 * @param course
	 * @throws BbSecurityException 
	 */
	private void syncQuota(CoursePersistOperation op, Course course) throws BbSecurityException
	{
		if(op.getUploadLimit().isSet())
		{
			// The upload limit is applied through every registered CSUtil. A BbSecurityException
			// here fails the whole operation even though the course is already saved.
			Collection<CSUtil> csUtils = CSUtilRegister.getCSUtils();
			long quota = op.getUploadLimit().get();
			
		    for (Iterator<CSUtil> interatorCsUtils = csUtils.iterator(); interatorCsUtils.hasNext(); )
            {
				CSUtil csUtil = interatorCsUtils.next();
                csUtil.setDirectoryQuota(course, quota, true);
            }
		}
	}
    
    /* (non-Javadoc)
     * @see blackboard.platform.dataintegration.operationdefinition.BaseOperationHandler#enforceConstraintViolation(blackboard.platform.validation.ConstraintViolation)
     */
    @Override
    protected boolean enforceConstraintViolation(ConstraintViolation cv)
    {
    	CoursePersistOperation cpo = (CoursePersistOperation)cv.getTarget();
    	//for creates, enforce everything
    	if( cpo.getPersistType() == PersistType.CREATE )
    	{
    		return true;
    	}
    	//for updates, don't validate anything but batchUid because all other fields are optional.
    	else
    	{
    		if( cv.getConstraint() instanceof IsValueSet )
    		{
    			if( "batchUid".equals((cv.getPropertyName()) ))
    			{
    				return true;
    			}
    			else
    			{
    				return false;
    			}
    		}
    	}
    	return true;
    }
    
	/** {@inheritDoc} */
	public List<ValidationWarning> validateOperation(CoursePersistOperation operation)
	{
		//other validations
		BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("data_integration"); 

		//get any constraint violations from validation
		List<ValidationWarning> errors = super.validateOperation(operation);
		
		//validate fields that reference other entities that have to be loaded to verify existence
		//use direct calls to ButtonStyleDbLoader etc...
		if(!isValidCourseId(operation))
		{
			// This message is a literal rather than taken from the bundle.
			errors.add(new DataIntegrationValidationWarning("courseId", 
				"CourseId can only contain the characters a-z, A-Z, 0-9, dot (\".\"), dash (\"-\"), and underscore (\"_\")."));
		}		
		
		//buttonstyle
		if( !isValidButtonStyleId(operation) )
		{
			errors.add(new DataIntegrationValidationWarning("buttonStyleId", 
				bundle.getString("di.error.course.buttonstyle.invalid")));
		}
		
		//course classification
		if( !isValidClassificationId(operation) )
		{
			errors.add(new DataIntegrationValidationWarning("classificationId", 
				bundle.getString("di.error.course.classification.invalid")));
		}
		
		//locale
		if( !isValidLocale(operation) )
		{
			errors.add(new DataIntegrationValidationWarning("locale", 
				bundle.getString("di.error.course.locale.invalid")));
		}

		//term info - is honor term availability set and set to true?
		if((operation.getHonorTermAvailability().isSet() 
			&& operation.getHonorTermAvailability().get()) && !isValidTerm(operation, false) )
		{
			errors.add(new DataIntegrationValidationWarning("termBatchUid", 
				bundle.getString("di.error.course.term.missing")));
		}
		
		//term info - if termId is set, is it a valid term that can be loaded.
		if(  !isValidTerm(operation, true) )
		{
			errors.add(new DataIntegrationValidationWarning("termBatchUid", 
				bundle.getString("di.error.course.term.invalid")));
		}
		
		//crosslist info - if crossListBatchUid is set then is it a valid master course	        
        if( !isValidCrossList(operation) )
        {
			errors.add(new DataIntegrationValidationWarning("crossListUid", 
				bundle.getString("di.error.course.crosslist.invalid") ));
        }
		
		//validate the data source batch uid if it has been set
		if ( operation.getDataSourceBatchUid().isSet() && !OperationHandlerUtil.isValidDataSourceBatchUid(operation.getDataSourceBatchUid().get()) )
		{
			errors.add(new DataIntegrationValidationWarning("dataSourceBatchUid", 
				bundle.getString("di.error.dataSourceId.invalid")));
		}
		
		//validate duration dates
		validateDates(operation, errors, bundle);
		
		//validate sourceKey if it has been set		
		if(operation.getSourceCopyKey().isSet() && operation.getSourceCopyKey().get() != null &&
				!OperationHandlerUtil.isValidCourseBatchUidOrCourseId(operation.getSourceCopyKey().get()))
		{
			String errorKey = "di.error.source.course.key.invalid";
			
			// A COMMUNITY service level selects the organization-specific message. The copy key is
			// appended in brackets, for example " [ABC-101]".
			if(operation.getServiceLevelType().get() == Course.ServiceLevel.COMMUNITY)
    		{
				errorKey = "di.error.source.org.key.invalid";
    		}
			
			errors.add(new DataIntegrationValidationWarning("sourceCopyKey", 
				bundle.getString(errorKey) + String.format(" [%s]", operation.getSourceCopyKey().get())));			
		}
		
        // A primary association batchUid is only accepted together with a primary node batchUid.
        if(operation.getPrimaryAssociationBatchUid().isSet())
        {
           if(!operation.getPrimaryNodeBatchUid().isSet())
           {
                errors.add(new DataIntegrationValidationWarning("primaryNodeBatchUid", 
               		 bundle.getString("di.error.association.nodeBatchUid.isSet")));
           }
        }
		
		return errors;
	}

	private void validateDates(CoursePersistOperation operation, List<ValidationWarning> errors,
			BbResourceBundle bundle) 
	{
		//if startDate and endDate are both set to non-null values, ensure that end is greater than start
		//clear milliseconds off the dates before comparing them.
		if( operation.getStartDate().isSet() && operation.getEndDate().isSet() &&
			operation.getStartDate().get() != null && operation.getEndDate().get() != null )
		{
			Calendar startDate = operation.getStartDate().get();
			// Milliseconds are cleared on the operation's own calendars before comparing. An end
			// date equal to or earlier than the start is rejected, so 10:00:00.500 and
			// 10:00:00.200 compare as equal and produce a warning.
			startDate.clear(Calendar.MILLISECOND);
			Calendar endDate = operation.getEndDate().get();
			endDate.clear(Calendar.MILLISECOND);
			
			if( endDate.compareTo(startDate) <= 0 )
			{				
				errors.add(new DataIntegrationValidationWarning("endDate", 
						bundle.getString("di.error.course.enddate.invalid") ));
			}    			
		}
		
		//if enrollmentStartDate and enrollmentEndDate are both set to non-null values, ensure that end is greater than start
        if( operation.getEnrollmentStartDate().isSet() && operation.getEnrollEndDate().isSet() &&
            operation.getEnrollmentStartDate().get() != null && operation.getEnrollEndDate().get() != null )
        {
            //clear milliseconds off the dates before comparing them.
            Calendar startDate = operation.getEnrollmentStartDate().get();
            startDate.clear(Calendar.MILLISECOND);
            Calendar endDate = operation.getEnrollEndDate().get();
            endDate.clear(Calendar.MILLISECOND);
            
            if( endDate.compareTo(startDate) <= 0 )
            {               
                errors.add(new DataIntegrationValidationWarning("enrollEndDate", 
                        bundle.getString("di.error.course.enroll.enddate.invalid") ));
            }               
        }
	}
    
    /**
     * Verifies that courseId is considered valid.
     * 
     * @param op
     * @return true if the courseId is not set or contains no disallowed characters.
     */
    private boolean isValidCourseId(CoursePersistOperation op)
    {
        if(op.getCourseId().isSet())
        {
	    	Matcher matcher = CourseManagerEx.COURSE_ID_PATTERN.matcher((CharSequence) op.getCourseId().get());
	    	// Any match of the pattern anywhere in the courseId makes it invalid; an unset
	    	// courseId is valid.
	    	if (matcher.find())
	    	{
	    		return false;
	    	}
        }
        
        return true;
    }
	
	private boolean isValidButtonStyleId(CoursePersistOperation op)
	{
		if( op.getButtonStyleId().isSet() && op.getButtonStyleId().get() != null )
		{
			try
			{
				// Any load failure, including a missing row, marks the Id invalid.
				ButtonStyleDbLoader.Default.getInstance().loadById(
					Id.generateId(ButtonStyle.DATA_TYPE, op.getButtonStyleId().get()));
			}
			catch(Exception e)
			{
				return false;
			}
		}
		
		return true;
	}
	
	private boolean isValidClassificationId(CoursePersistOperation op)
	{
		if( op.getClassificationId().isSet() && op.getClassificationId().get() != null )
		{
			try
			{
				ClassificationDbLoader.Default.getInstance().loadById(
					Id.generateId(Classification.DATA_TYPE, op.getClassificationId().get()));
			}
			catch(Exception e)
			{
				return false;
			}
		}
		
		return true;
	}
	
	private boolean isValidLocale(CoursePersistOperation op)
	{
		if( op.getLocale().isSet() && op.getLocale().get() != null )
		{
			String locale = op.getLocale().get();
			// An empty locale string is accepted without lookup.
			if ( StringUtil.notEmpty(locale) )
			{
				try
				{
					LocaleManagerFactory.getInstance().getLocale(locale);
				}
				catch(BbLocaleNotFoundException e)
				{
					return false;
				}
			}
		}
		
		return true;
	}
	
	private boolean isValidTerm(CoursePersistOperation op, boolean ignoreUnset)
	{
		if( op.getTermBatchUid().isSet() && op.getTermBatchUid().get() != null )
		{
			// When the term is set, the result depends only on whether it loads; otherwise
			// ignoreUnset decides.
			return null != TermManagerFactory.getInstance().loadBySourcedidId(op.getTermBatchUid().get());
		}
        else
			return ignoreUnset;
	}
	
    private boolean isValidCrossList( CoursePersistOperation op) 
    {
    	// An unset or null crossListUid is valid, because null means removal from the cross list.
    	if( op.getCrossListUid().isSet() && op.getCrossListUid().get() != null )
		{
	        try
	        {        		
	            CourseDbLoader.Default.getInstance().loadByBatchUid(op.getCrossListUid().get());
	        }
	        catch (Exception e) 
	        {
	            return false;
	        }
		}
        return true;
    }
    
	/**
	 * Retrieve a course via the batchUid, or create one.
	 * 
	 * If the PersistType is CREATE and the course already exists, throw ISE
     * If the PersistType is UPDATE and the course does not exist, throw ISE
     * If the PersistType is SMART_UPDATE and the course does not exist, one will be created
	 *
	 * @param cpOp
	 */
	private Course getCourseInstance(CoursePersistOperation cpOp) throws IllegalStateException, PersistenceException
	{
		Course course = null;
		try
		{
			// KeyNotFoundException leaves course null, which signals that no course exists. Any
			// other persistence failure is rethrown unchecked and logged as an error by
			// handleOperation.
			course = blackboard.persist.course.CourseDbLoader.Default.getInstance().loadByBatchUid(cpOp.getBatchUid().get());
		}
		catch(KeyNotFoundException knfe)
		{
			//do nothing - it is expected we will get here if we are inserting a new course
		}		
		catch(PersistenceException pe)
		{
			// Wrapping keeps the cause, which the generic catch in handleOperation then logs.
			throw new RuntimeException(pe);
		}
    
        switch(cpOp.getPersistType())
        {
        case CREATE:
            if(course == null)
            {
                // New courses get the template defaults for the operation's service level, or
                // DEFAULT when it is unset. This happens before translation, so values from the
                // operation override those defaults.
                course = new Course();
                
                SettableValue<Course.ServiceLevel> serviceLevel = cpOp.getServiceLevelType();
                CourseUtil.setCourseTemplateDefaults( course, 
                		serviceLevel.isSet() ? serviceLevel.get() : Course.ServiceLevel.DEFAULT );
            }
            else
            {
                String msg = "Can not update Course because record exists and integration is set to inserts only.";
                // The IllegalStateException is logged by handleOperation as a warning without a
                // stack trace.
                throw new IllegalStateException(msg);
            }
            break;
        case UPDATE:
            if(course == null)
            {
                String msg = "Can not insert Course because integration is set to updates only.";
                throw new IllegalStateException(msg);
            }
            break;
        case SMART_UPDATE:
            if(course == null)
            {
                course = new Course();
                
                SettableValue<Course.ServiceLevel> serviceLevel = cpOp.getServiceLevelType();
                CourseUtil.setCourseTemplateDefaults( course, 
                		serviceLevel.isSet() ? serviceLevel.get() : Course.ServiceLevel.DEFAULT );
            }
            break;
        }	
		
		return course;
	}
}
