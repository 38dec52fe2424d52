package blackboard.platform.coursecontent;

import blackboard.base.FormattedText;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.data.gradebook.impl.AttemptFile.FileType;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.util.upload.FilePickerResults;
import blackboard.util.upload.FileUpload;

import java.io.File;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Manager for handling assignment submission attempts.
 */
public interface AssignmentAttemptManager
{
    /*
     * Returns the outcome the given attempt belongs to.
     */
    public Outcome getOutcome(Attempt attempt) throws KeyNotFoundException, PersistenceException;
    
    /**
     * Looks up the attempt tied to an outcome; the signature declares no checked exceptions, so
     * lookup failures cannot surface here as PersistenceException.
     */
    public Attempt getAttemptByOutcome(Outcome outcome);

    /**
     * The latest attempt of the outcome that has been submitted.
     */
    public Attempt getLatestSubmittedAttemptByOutcome(Outcome outcome);
    
    
    /**
     * Handles save submission posts 
     * 
     * @param content - Content of the assignment
     * @param attempt - The attempt to save
     * @param containerId - Container Id
     * @param attemptPlainText - Assignment attempt saved text.
     * @param fileUpload - File upload item.
     * @param userId - Current user Id.
     * @param outcomeDefinition - OutcomeDef to assign to the attempt.
     * @param attemptFinal - Finalize the attempt
     * @throws Exception 
     */
    @Transaction
    void saveSubmission(Content content, Attempt attempt, String containerId, FormattedText attemptPlainText,
            FileUpload fileUpload, Id userId, OutcomeDefinition outcomeDefinition, boolean attemptFinal) throws Exception;

    /**
     * Handles save grade submissions
     * 
     * @param def 
     *            - Associated Outcome Definition
     * @param attempt 
     *            - The attempt data
     * @param gradeText 
     *            - grade text
     * @param instrComments 
     *            - instructor comments
     * @param instrNotes 
     *            - instructor notes
     * @param filePickerDatas 
     *            - Files picked for the grade
     * @param removedFileId 
     *            - Id of a feedback file to remove
     * @param gradeSubmission 
     *            - whether the submission is graded
     * @param request 
     *            - the request, for the rubric evaluation
     * @return the id of the stored grade
     * @throws Exception 
     */
    @Transaction
    long saveGrade(OutcomeDefinition def, Attempt attempt, String gradeText, FormattedText instrComments,
            FormattedText instrNotes, FilePickerResults filePickerDatas, Id removedFileId, boolean gradeSubmission,
            HttpServletRequest request) throws Exception;

    /**
     * Handles delete attempt
     * 
     * @param courseId
     * @param attemptId
     * @throws Exception 
     */
    @Transaction
    void deleteAttempt(Id courseId, Id attemptId) throws Exception;

    /**
     * Replaces the stored file and metadata of an existing attempt file rather than creating a new
     * record, so existingAF must already be persisted.
     */
    void updateAttemptFile(Id courseId, File file, String containerId, String displayName, FileType fileType,
            AttemptFile existingAF) throws Exception;

    /**
     * Adds attempt file
     * 
     * @param courseId
     *            - Current course Id
     * @param attempt
     *            - Attempt
     * @param file
     *            - Attempt file
     * @param containerId
     *            - Container Id
     * @param displayName
     *            - Display name of the attempt file
     * @param fileType
     * @throws Exception 
     */
    AttemptFile addAttemptFile(Id courseId, Attempt attempt, File file, String containerId, String displayName,
            FileType fileType) throws Exception;

    /**
     * Takes the same arguments as addAttemptFile; unlike removeAttemptFile, it needs the attempt
     * itself rather than only an id.
     */
    void saveAttemptFile(Id courseId, Attempt att, File file, String containerId, String displayName,
            FileType fileType) throws Exception;

    /**
     * Removes attempt file
     * 
     * @param courseId
     *            - Current course Id
     * @param attemptFileId
     *            - Attempt file Id
     * @throws Exception 
     */
    void removeAttemptFile(Id courseId, Id attemptFileId) throws Exception;

    /**
     * Removes the files a student attached to an attempt.
     */
    void removeAttemptFiles(Id attemptId, Id courseId) throws Exception;

    /**
     * Load attempt files
     * 
     * @param attemptId
     * @return attemptFiles
     */
    List<AttemptFile> loadAttemptFiles(Id attemptId) throws PersistenceException;

    /**
     * Narrows loadAttemptFiles to one file type, for example only the student's submission files
     * or only the grader's feedback files.
     */
    public List<AttemptFile> loadAttemptFilesByFileType(Id attemptId, FileType fileType) throws PersistenceException;

    /**
     * Adds a file name filter to the type filter, so it returns a list because several matches are
     * possible.
     */
    List<AttemptFile> loadAttemptFilesByFileTypeAndFileName(Id attemptId, FileType fileType, String fileName)
            throws PersistenceException;

    /**
     * Get attempt file URL
     * 
     * @param course
     *            - Current course
     * @param attemptFile
     *            - Attempt file
     * @return attemptFileURL
     */
    String getAttemptFileUrl(Course course, AttemptFile attemptFile) throws PersistenceException, FileSystemException;

    /**
     * Utility method for other code to get the attempt for a specified user
     * 
     * @param userId      - User Id
     * @param containerId - Container Id
     * @param content     - Assignment content
     * @return Attempt
     */
    @Transaction
    Attempt getAttemptByUserId(Id userId, Id containerId, Content content);
    
    /**
     * Resolves the attempt file to its location on the course file system; the course id is needed
     * because storage is per course.
     */
    File getAttemptFileFileRef(Id courseId, AttemptFile attemptFile) throws PersistenceException, FileSystemException;

    /**
     * Runs in its own transaction, so any notification data it writes is committed or rolled back
     * as a unit.
     */
    @Transaction
    public void handleAttemptNotification(Content content, OutcomeDefinition def, Attempt attempt);
}
