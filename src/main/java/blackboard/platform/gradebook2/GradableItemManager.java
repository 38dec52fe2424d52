package blackboard.platform.gradebook2;

import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.security.authentication.BbSecurityException;

import java.util.List;
import java.util.Map;

/**
 * Interface for the gradable entity business object that manages common data access needed
 * for gradable item.
 */


public interface GradableItemManager {


    /**
     * Persists a GradableItem with an explicit Id.
     * 
     * @param gradableItem
     *            The GradableItem.
     * @param isUserProvided
     *            Whether the Id is a user provided Id or not.
     * @throws PersistenceRuntimeException
     *             If a persistence error occurs.
     * @throws BbSecurityException
     *             If a security error occurs.
     */
    @Transaction
    public void persistGradebookItem(GradableItem gradableItem, boolean isUserProvided) throws BbSecurityException;

    /**
     * Persists a GradableItem.
     * 
     * @param gradableItem
     *            to persist
     * @throws PersistenceRuntimeException
     * @throws BbSecurityException
     */
    @Transaction
    public void persistGradebookItem(GradableItem gradableItem) throws BbSecurityException;

    /**
     * Deletes a GradableItem.
     * 
     * @param gradableItemId
     *            to delete
     * @throws PersistenceRuntimeException
     * @throws BbSecurityException
     */
    @Transaction
    public void deleteGradebookItem(Id gradableItemId) throws PersistenceRuntimeException, BbSecurityException;


    /**
     * Determines if this gradable item can be deleted.
     * 
     * @param gradableItemId
     *            - The id of the gradable item to check.
     * @return True if this gradable item can be deleted, false otherwise.
     */
    public boolean isEmptyItem(Id gradableItemId);

    /**
     * Loads a GradableItem.
     * 
     * @param gradableItemId
     *            to load
     * @throws KeyNotFoundException
     * @throws PersistenceRuntimeException
     * @throws BbSecurityException
     */
    public GradableItem getGradebookItem(Id gradableItemId) throws KeyNotFoundException, PersistenceRuntimeException,
        BbSecurityException;

    /**
     * Loads a GradableItem by content Id.
     * 
     * @param contentId
     *            to lookup
     * @throws PersistenceRuntimeException
     * @throws BbSecurityException
     */
    public GradableItem getGradebookItemByContentId(Id contentId) throws PersistenceRuntimeException,
        BbSecurityException;


    /**
     * Loads a GradableItem by assessment Id.
     * 
     * @param assessmentId
     *            Assessment Id.
     * @throws PersistenceRuntimeException
     * @throws BbSecurityException
     */
    public GradableItem getGradebookItemByAssessmentId(Id assessmentId) throws PersistenceRuntimeException,
        BbSecurityException;

    /**
     * Loads a list of GradableItems for a Course.
     * 
     * @param courseId
     *            to lookup
     * @throws PersistenceRuntimeException
     * @throws BbSecurityException
     */
    public List<GradableItem> getGradebookItems(Id courseId) throws PersistenceRuntimeException, BbSecurityException;

    /**
     * Loads a list of GradableItems for a Course, by grading period.
     * 
     * @param courseId
     *            Course Id
     * @param gradingPeriodId
     *            Grading Period Id
     * @throws PersistenceRuntimeException
     * @throws BbSecurityException
     */
    public List<GradableItem> getGradebookItemsByGradingPeriod(Id courseId, long gradingPeriodId)
        throws PersistenceRuntimeException, BbSecurityException;


    /**
     * @param originalId
     * @param newId
     * @throws BbSecurityException
     */
    @Transaction
    public void updatePublicItemId(Id originalId, Id newId) throws BbSecurityException;

    /**
     * @param itemId
     * @throws PersistenceRuntimeException
     * @throws BbSecurityException
     * @throws KeyNotFoundException
     */
    public CumulativeGradingFormula getCumulativeFormulaForItem(Id itemId) throws PersistenceRuntimeException,
        BbSecurityException, KeyNotFoundException;

    /**
     * Create the container for a cumulative formula item.
     * The given Gradable Item holds the created entity on return.
     * @param gradableItem - Gradable Item entity
     * @param formula - Cumulative Grading Formula
     * @param gradableItemIds - Map of Gradable Item local Id -> production Id
     * @throws PersistenceRuntimeException
     * @throws BbSecurityException
     */
    @Transaction
    public void createCumulativeFormulaItem(GradableItem gradableItem, String formula, Map<String, Id> gradableItemIds)
        throws PersistenceRuntimeException, BbSecurityException;

    
    /**
     * Creates a new gradebook item.
     * 
     * @param title title of the gradebook item
     * @param courseId pk1 of the parent course
     * @param pointsPossible possible score of the gradebook item 
     * @param displayGradeScheme display grade scheme of the gradebook item
     * @param unformattedDescription Description for the gradebook item
     * @param externalId external id of the gradebook item
     * @param griddedName gridded name of the gradebook item
     * @param isVisible true if the gradebook item is Visible
     * @return the created gradebook item
     */
    @Transaction
    public GradableItem createGradableItem(String title, Id courseId, double pointsPossible,
                                            String displayGradeScheme, String unformattedDescription,
                                            String externalId, String griddedName, boolean isVisible);

    /**
     * Sets the limited attendance and limited attendance enabled column values for the Gradable item.
     * 
     * @param gradebookMainId
     *            The id of the gradable item to be modified.
     * @param limitedAttendance
     *            True and the column value for limited attendance is set 'Y', false if the column value is set 'N'
     * @param limitedAttendanceEnabled
     *            True and the column value for limited attendance enabled is set 'Y', false if the column value is set 'N'
     */
    @Transaction
    public void setLimitedAttendance(Id gradebookMainId, boolean limitedAttendance, boolean limitedAttendanceEnabled);

    /**
     * Transfers ownership of the gradable item to the Grade Center Admin user.
     *
     * @param itemId The item to transfer
     */
    public void transferOwnershipToGradeCenter(Id itemId);

    /**
     * Transfers ownership of the gradable item to the Grade Center Admin user.
     * @param itemId - The item to transfer
     * @param courseId - optional course id
     */
    public void transferOwnershipToGradeCenter(Id itemId, String courseId);

    /**
     * Remove ownership of all items in the provided course whose external
     * system details are missing.
     * 
     * @param courseId The course environment in which to perform the transfer
     * @return A list of items whose ownership was changed
     */
    public List<GradableItem> transferOwnershipIfUnlinked(Id courseId);

    /**
     * Hides the gradable item matching the given ID.
     *
     * @param gradableItemId The ID of the gradable item.
     * @param auditNote  The note explaining the cause to delete the gradable item.
     * @throws BbSecurityException The current user cannot perform the operation.
     */
    @Transaction
    public void hideItem(long gradableItemId, String auditNote) throws BbSecurityException;

}
