/*
 * Manages student attempts on assignments. It finds or creates the outcome and attempt for a user,
 * records submissions and grades together with the attempt status, and stores, replaces, locates
 * and deletes files attached to attempts. Each attempt file is both an AttemptFile database row
 * and a document in the private document store, in a directory derived from the course, attempt id
 * and file type. Add, update and remove each touch both the row and the stored document.
 * Submission notifications are passed on to AssignmentEventManager.
 */
package blackboard.platform.coursecontent.impl;

import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.data.gradebook.impl.IAttempt;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.gradebook.impl.AttemptDbPersister;
import blackboard.persist.gradebook.impl.AttemptFileDbLoader;
import blackboard.persist.gradebook.impl.AttemptFileDbPersister;
import blackboard.persist.gradebook.impl.OutcomeDbPersister;
import blackboard.persist.gradebook.impl.OutcomeDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.impl.ObserverUtil;
import blackboard.platform.contentsystem.manager.IDocumentManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.coursecontent.AssignmentAttemptManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.LocationUtil;
import blackboard.platform.filesystem.manager.GradebookFileManager;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.rubric.GradedRubricRequest;
import blackboard.platform.rubric.RubricDeletionManager;
import blackboard.platform.rubric.RubricGradingHelper;
import blackboard.util.FileUtil;
import blackboard.util.FileUtilEx;
import blackboard.util.IOUtil;
import blackboard.util.StringUtil;
import blackboard.util.upload.FilePickerResults;
import blackboard.util.upload.FileUpload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Implementation of AssignmentAttemptManager.
 *
 */
public class AssignmentAttemptManagerImpl implements AssignmentAttemptManager
{
  public static final String ASSIGNMENT_NOTIFICATION_SOURCE_TYPE = "AS";

  /* (non-Javadoc)
   * @see blackboard.platform.coursecontent.AssignmentAttemptManager#getOutcome(blackboard.data.gradebook.impl.Attempt)
   */
  @Override
  public Outcome getOutcome(Attempt attempt) throws KeyNotFoundException, PersistenceException
  {
    // Reloads the outcome from the database by the attempt's outcome id, so a missing row surfaces
    // as KeyNotFoundException instead of a null.
    return OutcomeDbLoader.Default.getInstance().loadById( attempt.getOutcomeId() );
  }


  /* (non-Javadoc)
   * @see blackboard.platform.coursecontent.AssignmentAttemptManager#getAttemptByOutcome(blackboard.data.gradebook.impl.Outcome)
   */
  @Override
  public Attempt getAttemptByOutcome(Outcome outcome)
  {
    // With no attempts yet, the result comes from outcome.createAttempt() and is not loaded from
    // the database. Otherwise the last attempt in the outcome's list is returned, whatever its
    // status.
    if (outcome.getAttemptCount()==0)
    {
      // if there is no attempt then create one
      return (Attempt)(outcome.createAttempt());
    }
    else
    {
      return getLatestAttemptByOutcome(outcome);
    }
  }

  /**
   * Scans the attempt list from its end toward its start and returns the first COMPLETED or
   * NEEDS_GRADING attempt it meets, skipping IN_PROGRESS ones. For example, statuses [COMPLETED,
   * NEEDS_GRADING, IN_PROGRESS] return the attempt at index 1. Returns null when there are no
   * attempts or none has been submitted.
   */
  @Override
  public Attempt getLatestSubmittedAttemptByOutcome(Outcome outcome)
  {
    Attempt at;

    // Callers must handle null here as well as after the loop.
    if (outcome.getAttemptCount() == 0)
    {
      return null;
    }

    List<Attempt> attemptList = outcome.getAttemptList();
    IAttempt.Status status;

    // get latest submitted attempt
    for (int i = attemptList.size() - 1; i >= 0; i--)
    {
      at = (Attempt)  attemptList.get(i);
      status = at.getStatus();

      if ( status == IAttempt.Status.COMPLETED ||
           status == IAttempt.Status.NEEDS_GRADING )
      {
        return at;
      }
    }

    // NB: This method not implemented for In Progress attempts.
    return null;
  }

  /**
   * Returns the last element of the attempt list. The list must not be empty, since get(-1) would
   * throw; the only caller checks the attempt count first.
   */
  private Attempt getLatestAttemptByOutcome(Outcome outcome)
  {
    Attempt at;

    List<Attempt> attemptList = outcome.getAttemptList(); // offset from 0
    at = (Attempt)(attemptList.get(attemptList.size() - 1));

    return at;
  }

  /**
   * Turns the attempt directory into a path relative to the course root by removing the course
   * root's absolute path text and converting backslashes to forward slashes. For example, root
   * /data/C1 and attempt dir /data/C1/gb/a1 give "/gb/a1". The result is the folder argument
   * passed to createFile in the private document store.
   */
  private String getAttemptRoot(File atmptDir, Course c) throws Exception
  {
		File crsRoot = FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE).getRootDirectory( c.getId());
		String crsRootStr = crsRoot.getAbsolutePath();
		String atmptRootStr = atmptDir.getAbsolutePath();
		return StringUtil.replace(StringUtil.replace(atmptRootStr, crsRootStr, ""),"\\","/");
  }

	/**
	 * Resolves a user's attempt for an outcome definition in the content's course. A null content
	 * throws. Otherwise the method returns null when the user or the course membership cannot be
	 * loaded, or when any later step throws; those failures are logged, not rethrown. When the
	 * user has no outcome yet, one is created and persisted, and its attempt comes from
	 * getAttemptByOutcome.
	 */
	@Override
	public Attempt getAttemptByUserId(Id userId, Id outcomeDefinitionId, Content content)
	{
		// we need to load the content. If it is null, the manager is not inited.
		if(content == null)
			throw new RuntimeException("Manager must be initialized with init(), initFromContentId(), or initFromOutcomeDefinitionId()");
		else
		{
			// Get the course id.
			Id crsId = content.getCourseId();

			// The enrollment error text is fetched up front because every catch block below logs
			// with it.
			BundleManager bundleMgr = BundleManagerFactory.getInstance();
			BbResourceBundle bundle = bundleMgr.getBundle("assignment");
		    String error_enrolled = bundle.getString("error.enrolled");

		    Attempt attempt = null;

			try
			{

				// Check that the user exists and is enrolled in the course.
				User currentUser = null;

				try
				{
					currentUser = UserDbLoader.Default.getInstance().loadById(userId);
				}
				catch(KeyNotFoundException k)
				{
					LogServiceFactory.getInstance().logError(error_enrolled, k);
				}

				// An unknown user ends here with null; the KeyNotFoundException was only logged.
				if(currentUser == null)	return null; // return null



				// Observers are logged as an error, but the method carries on and still looks up
				// their membership and attempt.
				if(ObserverUtil.isObserver(currentUser))
				{
					LogServiceFactory.getInstance().logError(bundle.getString("error.observers"));
				}

				CourseMembership cm = null;

				try
				{
					cm = CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(crsId, userId);
				}
				catch(KeyNotFoundException k)
				{
					LogServiceFactory.getInstance().logError(error_enrolled, k);
				}

				// A user not enrolled in the content's course gets null rather than an exception.
				if(cm == null)	return null; // return null

				Outcome outcome;

				try
				{
					outcome = OutcomeDbLoader.Default.getInstance()
	            												.loadByOutcomeDefinitionIdAndCourseUserId(outcomeDefinitionId,
									 												cm.getId());
					// After the lookup by definition and membership, the outcome is loaded again
					// by its own id, and that copy is the one used.
					outcome = OutcomeDbLoader.Default.getInstance().loadById( outcome.getId() );
				}
				catch(KeyNotFoundException knfe)
				{
					// no outcome exists, so create one
					outcome = new Outcome();
					// The new outcome links the membership to the definition and is persisted
					// before an attempt is made from it.
					outcome.setCourseMembershipId(cm.getId());
					outcome.setOutcomeDefinitionId(outcomeDefinitionId);
					OutcomeDbPersister.Default.getInstance().persist(outcome);
				}

				// Get the attempt
				attempt = getAttemptByOutcome(outcome);

			}
			catch(Exception e)
			{
				// Any failure, including one from persisting a new outcome, is logged with the
				// enrollment message. The method then returns whatever attempt was set, which is
				// null if the failure came before getAttemptByOutcome.
				LogServiceFactory.getInstance().logError(error_enrolled, e);
			}
			return attempt;

		}
	}

	/**
	 * Records the student's comments and submission text. A real submission sets NEEDS_GRADING and
	 * stamps the attempted date with the current time. A draft save sets IN_PROGRESS and leaves
	 * the previous attempted date in place.
	 */
	@Override
	public void saveSubmission(Content content, Attempt attempt, String studentComments,
			FormattedText encSubmissionText, FileUpload newFile,
			Id removedFileId, OutcomeDefinition outcomeDefinition,
			boolean assignmentSubmitted) throws Exception
	{

		attempt.setStudentComments(studentComments);

		// store the submission text.
		attempt.setStudentSubmission(encSubmissionText);

		if(assignmentSubmitted)
		{
	        attempt.setStatus(IAttempt.Status.NEEDS_GRADING);
	        // get new attempt date
	        attempt.setAttemptedDate(Calendar.getInstance());
		}
		else
		{
	        attempt.setStatus(IAttempt.Status.IN_PROGRESS);
	        // don't update date
		}

		// One persist call writes the comments, text, status and date together.
		AttemptDbPersister.Default.getInstance().persist(attempt); // persist
	}

  	/**
  	 * Maps the grade text to a score through the definition's scale. When no score maps, the
  	 * attempt keeps its earlier grade and score, but comments and notes are still stored. Then the
  	 * status is set, the rubric evaluation is saved or cleared, and the attempt is persisted.
  	 */
  	@Override
  	public long saveGrade(OutcomeDefinition outcomeDef, Attempt attempt, String strGrade, FormattedText instrComments,
                      FormattedText instrNotes, FilePickerResults files, Id removedFileId, boolean gradeSubmission,
                      HttpServletRequest request)

    throws Exception
    {
        // Get the corresponding score
        Float fs = (outcomeDef.getScale().getScoreForGrade(strGrade, outcomeDef) );

        // the grade may not map to a score
        if(fs != null)
        {
          // Set the grade
          attempt.setGrade(strGrade);

          // Set the score
          float score = fs.floatValue();
          // The grade and score are set only as a pair, so the attempt never holds a grade string
          // without its matching score.
          attempt.setScore(score);
        }


        // store the instructor comments
        attempt.setInstructorCommentsAsFormattedText(instrComments);
        // comments are always public
        attempt.setCommentIsPublic(true);

        // store the instructor notes
        attempt.setInstructorNotesAsFormattedText(instrNotes);


        // Keep the attempt needing grading unless a grade is submitted, otherwise make it completed
        boolean attemptCleared = false;

        // A blank grade, "!" or a save without submission leaves the attempt in NEEDS_GRADING; any
        // other grade with gradeSubmission set makes it COMPLETED. Only an exactly empty string
        // counts as cleared. For example, "  " trims to blank and stays NEEDS_GRADING, but it is
        // not cleared, so its rubric evaluation is still persisted.
        if (strGrade.trim().equals("") || strGrade.trim().equals("!") || !gradeSubmission)
        {
        	// we are saving a grade, but not submitting it.
        	if (strGrade.equals("")) attemptCleared = true;
	        attempt.setStatus(IAttempt.Status.NEEDS_GRADING);
        }
        else attempt.setStatus(IAttempt.Status.COMPLETED);

        // clear or save the rubric evaluation
        Id rubricEvalId = null;
        // Clearing removes the rubric evaluation tied to this attempt id. A PersistenceException
        // there is only logged, so the grade save still goes ahead.
        if(attemptCleared)
        {
            try
            {
                RubricDeletionManager.getInstance().deleteBaseAssociationEntityByEntityObjectId(
                        attempt.getId());
            }
            catch(PersistenceException e)
            {
                LogServiceFactory.getInstance().logError(
                        "Failed to delete rubric evaluation", e);
            }
        }
        else
        {
            // The rubric evaluation is built from the request and keyed by the attempt's external
            // id, using the mapped score, which may be null.
            rubricEvalId = RubricGradingHelper.persistRubricEvaluation(
                    new GradedRubricRequest(request,
                            attempt.getId().toExternalString()),
                    fs, null);
        }
        
		// The attempt is persisted with the rubric evaluation id, which is null when the grade was
		// cleared, and the persister's long result is returned.
		return (AttemptDbPersister.Default.getInstance().persist(attempt, rubricEvalId));
	}


  /**
   * Adds or replaces an uploaded file on an attempt; a null file does nothing. Existing rows of
   * the same type and name are fetched first. With none, the file is added. Otherwise each row
   * whose name is exactly equal, by String.equals, is overwritten. If no returned row matches
   * exactly, a new file is added.
   */
  @Override
  public void saveAttemptFile(Id courseId, Attempt attempt, File file,
                              String fileName, String linkName,
                              AttemptFile.FileType fileType) throws Exception
  {
    List<AttemptFile> attemptFiles = null;
    AttemptFile aFile;

    // only run through if a file has been uploaded
    if (file == null) return;
    if (file != null)
    {
      attemptFiles = loadAttemptFilesByFileTypeAndFileName(attempt.getId(), fileType, fileName);
      aFile = null;

      // An empty list from the loader also covers a non-PkId attempt id, so such attempts always
      // take the add path.
      if (attemptFiles.size() == 0)
      {
        addAttemptFile(courseId, attempt, file, fileName, linkName, fileType);
      }
      else
      {
        // check for file names in db, if there is a dup then set dup flag to true
        // otherwise add the file to the saved area and into the db as was done before
        Iterator<AttemptFile> itr = attemptFiles.iterator();
        boolean duplicateFile = false;
        String strAttemptFile;

        while (itr.hasNext())
        {
          aFile  = (AttemptFile) itr.next();
          strAttemptFile = aFile.getName();

          if (fileName.equals(strAttemptFile))
          {
            // replace the existing file
            duplicateFile = true;
            // If several rows share the name, each one is overwritten in turn.
            updateAttemptFile(courseId, file, fileName, linkName, fileType, aFile);
          }
        }

        // add the attempt file to the saved area and into the db
        if (! duplicateFile)
        {
          addAttemptFile(courseId, attempt, file, fileName, linkName, fileType);
        }
      }
    }
  }

  /**
   * Writes the new content over the stored document in the attempt's directory, using Replace for
   * duplicates, then sets the row's name and persists it. The document is written before the row
   * changes, so a failed write leaves the row untouched.
   */
  @Override
  public void updateAttemptFile(Id courseId, File file, String fileName,
                                String linkName, AttemptFile.FileType fileType,
                                AttemptFile af) throws Exception
  {
    FileInputStream is;
    Course crs = CourseDbLoader.Default.getInstance().loadById(courseId);
    File dir = getAttemptDir(courseId, af);

    is = new FileInputStream( file );
    try
    {
    	// replace the existing file
    	ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().createFile
    	( crs, getAttemptRoot(dir, crs), fileName, is, IDocumentManager.DuplicateFileHandling.Replace, af.getAttemptId() );
    }
    finally
    {
    	// The stream is closed in finally, so it is released even when createFile throws.
    	IOUtil.silentClose( is );
	}
    af.setName(fileName);
    AttemptFileDbPersister.Default.getInstance().persist(af);
  }

  /**
   * Builds and persists the AttemptFile row from the attempt, type, names and the file's length,
   * then writes the content to the private store. Any failure in the store step, including loading
   * the course, is rethrown as a PersistenceException.
   */
  @Override
  public AttemptFile addAttemptFile(Id courseId, Attempt attempt, File file,
                                    String fileName, String linkName,
                                    AttemptFile.FileType fileType) throws PersistenceException, FileSystemException, IOException, ValidationException
  {
    FileInputStream is;

    AttemptFile af = new AttemptFile();
    af.setAttemptId(attempt.getId());
    af.setFileType(fileType);
    af.setLinkName(linkName);
    af.setName(fileName);
    af.setSize(file.length());
    // The directory lookup below only needs the row's attempt id and file type, both set above.
    AttemptFileDbPersister.Default.getInstance().persist(af);
    try{
        Course crs = CourseDbLoader.Default.getInstance().loadById(courseId);
        File dir = getAttemptDir(courseId, af);
        is = new FileInputStream( file );
        try
        {
          ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().createFile
          ( crs, getAttemptRoot(dir, crs), fileName, is, IDocumentManager.DuplicateFileHandling.Replace, attempt.getId() );
        }
        finally
        {
        	IOUtil.silentClose( is );
  		}
    }catch(Exception exc){
    	throw new PersistenceException("Could not write to private store", exc);
    }
    return af;
  }


  /* (non-Javadoc)
   * @see blackboard.platform.coursecontent.AssignmentAttemptManager#loadAttemptFilesByFileType(blackboard.persist.Id, blackboard.data.gradebook.impl.AttemptFile.FileType)
   */
  @Override
  public List<AttemptFile> loadAttemptFilesByFileType(Id attemptId, AttemptFile.FileType fileType)
    throws PersistenceException
  {
    List<AttemptFile> a;

    // Only a PkId triggers a database query. Any other Id implementation gets a new empty list;
    // the same rule holds for the two loaders below.
    if (attemptId instanceof PkId)
    {
      a = AttemptFileDbLoader.Default.getInstance().loadByAttemptIdAndFileType(attemptId,
                                                                         fileType);
    }
    else
    {
      a = new ArrayList<AttemptFile>();
    }

    return a;
  }

  /* (non-Javadoc)
	 * @see blackboard.platform.coursecontent.AssignmentAttemptManager#loadAttemptFilesByFileTypeAndFileName(blackboard.persist.Id,
	 *      blackboard.data.gradebook.impl.AttemptFile.FileType, java.lang.String)
	 */
  @Override
  public List<AttemptFile> loadAttemptFilesByFileTypeAndFileName(Id attemptId,
                                                           AttemptFile.FileType fileType,
                                                           String fileName)
    throws PersistenceException
  {
    List<AttemptFile> a;

    if (attemptId instanceof PkId)
    {
      a = AttemptFileDbLoader.Default.getInstance().loadByAttemptIdFileTypeAndFileName(attemptId, fileType, fileName);
    }
    else
    {
      a = new ArrayList<AttemptFile>();
    }

    return a;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.coursecontent.AssignmentAttemptManager#getAttemptFileUrl(blackboard.data.course.Course, blackboard.data.gradebook.impl.AttemptFile)
   */
  @Override
  public String getAttemptFileUrl(Course course, AttemptFile af)
    throws FileSystemException
  {
    // Builds the web path as the attempt's web directory for the file type plus the file name as
    // stored. Unlike getAttemptFileFileRef, the name is not encoded here.
    GradebookFileManager gMgr;
    gMgr = (GradebookFileManager)FileSystemServiceFactory.getInstance().getFileManager(GradableItem.DATA_TYPE);
    return gMgr.getWebAttemptDirectory(course.getId(), af.getAttemptId(), af.getFileType()) + af.getName();
  }

  /**
   * Points at the file inside the attempt directory, using the name encoded by
   * FileUtil.encodeFileName, which is the form looked for on local disk.
   */
  @Override
  public File getAttemptFileFileRef(Id courseId, AttemptFile af)
    throws PersistenceException, FileSystemException
  {
    File dir = getAttemptDir(courseId, af);
    String name = af.getName();
    File file = new File(dir, FileUtil.encodeFileName(name));
    return file;
  }


  /**
   * One place for the attempt directory keyed by course, attempt id and file type, so add, update,
   * lookup and removal all resolve the same location.
   */
  private File getAttemptDir(Id courseId, AttemptFile af) throws FileSystemException
  {
	    GradebookFileManager gMgr;
	    gMgr = (GradebookFileManager) FileSystemServiceFactory.getInstance().getFileManager(GradableItem.DATA_TYPE);

	    File dir = gMgr.getAttemptDirectory( courseId, af.getAttemptId(), af.getFileType() );
	    return dir;
}

/* (non-Javadoc)
   * @see blackboard.platform.coursecontent.AssignmentAttemptManager#loadAttemptFiles(blackboard.persist.Id)
   */
  @Override
  public List<AttemptFile> loadAttemptFiles(Id attemptId) throws PersistenceException
  {
    List<AttemptFile> a;

    if (attemptId instanceof PkId)
    {
      a = AttemptFileDbLoader.Default.getInstance().loadByAttemptId(attemptId);
    }
    else
    {
      a = new ArrayList<AttemptFile>();
    }
    return a;
  }

  /**
   * Deletes the database row first, then the content. If the encoded-name file exists on local
   * disk, that file is deleted; otherwise the document is removed from the private store. An
   * exception in the second step leaves the row already deleted.
   */
  private void removeAttemptFile(AttemptFile af, Id courseId) throws Exception
  {
		AttemptFileDbPersister.Default.getInstance().deleteById( af.getId() );
		File fileToDelete = getAttemptFileFileRef( courseId, af );
		if(fileToDelete.exists())
		{
			removeLocalAttemptFile(fileToDelete);
		}
		else
		{
			removePrivateStorageAttemptFile( af, courseId);
		}
  }

  private void removeLocalAttemptFile(File fileToDelete)
  {
  	FileUtilEx.deleteFile( fileToDelete );
  }

  /**
   * Removes the document using a link built from the raw file name. On KeyNotFoundException it
   * retries once with the encoded name from getAttemptFileFileRef. Other errors, and a failure on
   * the retry, propagate.
   */
  private void removePrivateStorageAttemptFile( AttemptFile af, Id courseId) throws Exception
  {
	    File dir = getAttemptDir( courseId, af);
	    File file = new File(dir, af.getName());
	    Course crs = CourseDbLoader.Default.getInstance().loadById(courseId);
	    String location = LocationUtil.getRelativeLink(crs.getCourseId(), file);
	    try
	    {
			ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager
			().removeResource(crs, location);
	    }
	    catch ( KeyNotFoundException e )
	    {
	    	// retry with the encoded file name
	    	file = getAttemptFileFileRef( courseId, af);
			location = LocationUtil.getRelativeLink(crs.getCourseId(), file);
			ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager
			().removeResource(crs, location);

	    }
  }

    
  @Override
  public void removeAttemptFile(Id removeId, Id courseId) throws Exception {
	  // Delegates with a null connection, passed unchanged to the loader.
	  removeAttemptFile(removeId, courseId, null);
  }
  
  private void removeAttemptFile(Id removeId, Id courseId, Connection con) throws Exception
  {

	AttemptFile af = AttemptFileDbLoader.Default.getInstance().loadById(removeId, con);
	removeAttemptFile(af, courseId);
  }

  @Override
  public void removeAttemptFiles(Id attemptId, Id courseId) throws Exception
  {
	  // Only STUDENT files are removed here; files of other types stay with the attempt.
	  List<AttemptFile> attemptFiles = loadAttemptFilesByFileType(attemptId, AttemptFile.FileType.STUDENT);

	  for(AttemptFile attemptFile : attemptFiles)
	  {
		removeAttemptFile(attemptFile, courseId);
	  }

  }
  
  @Override
  public void deleteAttempt(Id courseId, Id attemptId) throws Exception
  {
  	 // Every file of every type is removed before the attempt row is deleted. If any removal
  	 // throws, the attempt row is kept.
  	 List<AttemptFile> files=loadAttemptFiles(attemptId);

 	 for(AttemptFile af: files)
 		removeAttemptFile(af, courseId);
 	 
 	AttemptDbPersister.Default.getInstance().deleteById(attemptId);
  }

  /** (non-Javadoc)
   * @see blackboard.platform.coursecontent.AssignmentAttemptManager#handleAttemptNotification(blackboard.data.content.Content, blackboard.data.gradebook.impl.OutcomeDefinition, blackboard.data.gradebook.impl.Attempt)
   */
  @Override
  public void handleAttemptNotification(Content content, OutcomeDefinition outcomeDefinition, Attempt attempt)
  {
    // notify the registered assignment event handlers
	AssignmentEventManager.handleAssignmentAttemptSubmission(content, outcomeDefinition, attempt);
  }
}
