package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.BbLink;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.data.course.CourseCourse;
import blackboard.data.course.CourseCourseManagerEx;
import blackboard.data.course.CourseCourseManagerFactory;
import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.CourseMembershipDbLoaderEx;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.course.impl.CourseMembershipUIDDAO;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.dataintegration.DataIntegrationValidationWarning;
import blackboard.platform.dataintegration.operationdefinition.impl.AggregateTranslator;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.Log;
import blackboard.util.StringUtil;
import blackboard.util.UuidFactory;

import java.util.List;

/**
 * Persists one course membership from an integration operation: it finds or creates the
 * membership, fixes its batch uid, applies crosslist rules, copies the translated fields and
 * saves.
 */
public class MembershipPersistOperationHandler extends
        BaseOperationHandler<MembershipPersistOperation> {

    /** AggregateTranslator : Provides a single translation unit */
    private static AggregateTranslator<MembershipPersistOperation, CourseMembership> TRANSLATOR;
    static {
        // Any failure while building the translator is rethrown unchecked, so the class fails to
        // load instead of running with a partial field mapping.
        try {
            // Each name below is copied from the operation to the membership. batchUid maps onto
            // batchUID; the rest keep the same name on both sides.
            TRANSLATOR = AggregateTranslator.getInstance(MembershipPersistOperation.class, CourseMembership.class);

            // register defaults
            TRANSLATOR.registerSettableValueTranslator("batchUid", "batchUID");
            TRANSLATOR.registerSettableValueTranslator("introduction");
            TRANSLATOR.registerSettableValueTranslator("personalInfo");
            TRANSLATOR.registerSettableValueTranslator("notes");
            TRANSLATOR.registerSettableValueTranslator("isAvailable");
            TRANSLATOR.registerSettableValueTranslator("receiveEmail");
            TRANSLATOR.registerSettableValueTranslator("includedInRoster");
            TRANSLATOR.setActive(true);
        } catch (RuntimeException e) {
            throw new OperationHandlerException("Translator failed to initialize", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleOperation(MembershipPersistOperation op, Log log) {
        // Declared outside the try so the finally block can write back the batch uid chosen, even
        // when processing fails.
        String batchUid = null;

        try {
            CourseMembership crsMem = getCourseMembershipInstance(op);

            // Setting ignore field
            if (Id.isValidPkId(crsMem.getId())) {
                // A valid primary key means the membership already exists, so this is the update
                // path.
                OperationHandlerUtil.clearIgnoreOnUpdateFields(op);
                // Re-use existing batchUid
                batchUid = getExistingBatchUid(crsMem);
                // The stored batch uid wins. If none is stored and no replacement was given, a
                // fresh UUID becomes the replacement so that line 91 saves it.
                if (StringUtil.isEmpty(batchUid) && !op.getReplacementBatchUid().isSet()) {
                    // At least get one
                    batchUid = UuidFactory.createUuid();
                    op.getReplacementBatchUid().set(batchUid);
                }
            } else {
                // A new membership takes the batch uid supplied on the operation.
                batchUid = (String) op.getBatchUid().get();
            }

            // Course and user ids must be on crsMem before the crosslist step, which reads both
            // from it.
            crsMem.setCourseId(getCourseId(op));
            crsMem.setUserId(getUserId(op));

            // Logic for handling crosslist courses goes here
            handleCrosslistMembership(crsMem, op);

            // This overwrites only the registered fields, so an id set during the crosslist step
            // survives.
            TRANSLATOR.translateData(op, crsMem);

            // When no role is given, the loaded role (or a new membership's default) is kept.
            if (op.getRole().isSet()) {
                crsMem.setRole(getCourseRole(op));
            }

            // Runs after translation, so a replacement batch uid overrides the batchUid copied at
            // line 84.
            if (op.getReplacementBatchUid().isSet()) {
                crsMem.setBatchUID((String) op.getReplacementBatchUid().get());
            }

            // Add the three favorite links
            createFavoriteLinks(crsMem, op);

            // True stores RowStatus 0 and false stores 2, the value the remove handler writes for
            // DISABLE. When unset, the loaded status is left as it is.
            if (op.getRowStatus().isSet()) {
                if ((Boolean) op.getRowStatus().get())
                    crsMem.getBbAttributes().setInteger("RowStatus", 0);
                else
                    crsMem.getBbAttributes().setInteger("RowStatus", 2);
            }

            // Set the data source batch uid
            setDataSourceId(crsMem, "DataSourceId", op);

            // A PersistenceException here goes to syncMaster, which may write the membership onto
            // the crosslist master instead. If it does not, the exception is rethrown.
            try {
                CourseMembershipDbPersister.Default.getInstance().persist(crsMem);
            } catch (PersistenceException e) {
                Id originalCourseId = crsMem.getCourseId();
                syncMaster(crsMem, op);
                if (originalCourseId.equals(crsMem.getCourseId())) {
                    throw e;
                }
            }

            // Batch uid is preferred over username and course batch uid over course id, the same
            // order used for the lookups.
            String user = op.getUserBatchUid().isSet() ? (String) op.getUserBatchUid().get() : (String) op.getUsername().get();

            String course = op.getCourseBatchUid().isSet() ? (String) op.getCourseBatchUid().get() : (String) op.getCourseId().get();

            log.logInfo("CourseMembership '" + user + "' to '" + course + "' processed successfully.");
        } catch (IllegalStateException e) {
            log.logWarning(e.getMessage());
            throw new OperationHandlerException(getExceptionMessage(op), e);
        } catch (Exception e) {
            log.logError("An error occurred while processing MembershipPersistOperation", e);
            throw new OperationHandlerException(getExceptionMessage(op), e);
        } finally {
            // Write the batch uid actually used back to the operation
            if (StringUtil.notEmpty(batchUid)) {
                // Skipped when empty, so a null or blank value never overwrites the operation's
                // batch uid.
                op.getBatchUid().set(batchUid);
            }
        }
    }

    /**
     * Acts only for a crosslisted course with overwriteCrosslist true and an active row status. It
     * rejects student/non-student role mismatches with the parent membership and moves student
     * enrollments down to this course.
     */
    private void handleCrosslistMembership(CourseMembership crsMem, MembershipPersistOperation op) throws PersistenceException, IllegalStateException, ValidationException {
        Id courseId = crsMem.getCourseId();
        // If this CourseId is not a crosslist course
        // we do not need to do anything here
        if (!CourseCourseManagerFactory.getInstance().isCourseCrossListed(courseId)) {
            return;
        }

        // If overwriteCrosslist is not set or set to false, do nothing.
        if (!op.getOverwriteCrosslist().isSet() || !(Boolean) op.getOverwriteCrosslist().get()) {
            return;
        }

        // if this is not an insert or update, no-op
        boolean isDisable = op.getRowStatus().isSet() ? (Boolean) op.getRowStatus().get()
                : (crsMem.getBbAttributes().getInteger("RowStatus") == 0);

        // isDisable is true when rowStatus is true, or, when unset, when the stored RowStatus is
        // 0. Any other case returns here.
        if (!isDisable) {
            return;
        }

        Id userId = crsMem.getUserId();
        CourseMembershipDbLoaderEx cmloader = CourseMembershipDbLoaderEx.Default.getInstance();

        // Uses the requested role if set, otherwise the membership's current role.
        CourseMembership.Role role = op.getRole().isSet() ? getCourseRole(op) : crsMem.getRole();

        // A null parent means this course is itself the master, so the parent membership is looked
        // up in this same course.
        CourseCourse crossList = CourseCourseManagerFactory.getInstance().loadParent(courseId);

        CourseMembership parentMembership = null;
        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("data_integration");
        try {
            if (null == crossList) {
                parentMembership = cmloader.loadByCourseAndUserIdIgnoreRowStatus(courseId, userId);
            } else {
                parentMembership = cmloader.loadByCourseAndUserIdIgnoreRowStatus(crossList.getParentCourseId(), userId);
            }
        } catch (KeyNotFoundException e) {
            // If there is no parent membership we should no-op
            return;
        }

        // if the parent membership belongs to this course, clear the child course
        if (courseId.equals(parentMembership.getCourseId())) {
            // The parent membership lives in this course, so there is no child course to record.
            crsMem.setChildCourseId(Id.UNSET_ID);
        }

        // 1)if user is already explicitly disabled in parent course, or
        // 2)cross-list child section is explicitly disabled, do nothing.
        if (cmloader.isCourseUserExplicitlyDisabled(parentMembership.getCourseId(), userId)
                || Id.isValid(crsMem.getId()) && cmloader.isCourseUserExplicitlyDisabled(courseId, userId)) {
            return;
        }

        // IF INSTRUCTOR/TA MEMBERSHIP EXISTS AT PARENT
        // AND WE ARE TRYING TO ENROLL STUDENT AT CHILD
        // THROW EXCEPTION
        if (// The parent is a student and the roles are inconsistent
            CourseMembership.Role.STUDENT.equals(parentMembership.getRole()) && !CourseMembership.Role.STUDENT.equals(role)
                // The parent is not a student and we are trying to enroll
                // them as a student
                || !CourseMembership.Role.STUDENT.equals(parentMembership.getRole()) && CourseMembership.Role.STUDENT.equals(role)) {
            // Thrown when exactly one of the parent role and the requested role is STUDENT.
            throw new IllegalStateException(bundle.getString("di.error.course.crosslist.conflict"));
        }

        // IF WE ARE TRYING TO ENROLL STUDENT
        // BACK OUT ANY MEMBERSHIPS AT PARENT
        // AND MARK ALL STUDENT MEMBERSHIPS AT CHILD AS AVAILABLE
        if (CourseMembership.Role.STUDENT.equals(role)) {
            // When the move succeeds, the child course holds a membership, and adopting its id
            // makes the later persist update that row instead of inserting a second one.
            if (CourseCourseManagerEx.Default.getInstance().moveStudentBetweenCoursesIgnoreOtherEnrollments(parentMembership.getCourseId(), courseId, userId, true)) {
                CourseMembership newMem = cmloader.loadByCourseAndUserId(courseId, userId);
                crsMem.setId(newMem.getId());
            }
        }
    }

    /**
     * Uses the same overwriteCrosslist and row-status gate as handleCrosslistMembership. It only
     * does anything when the membership's course is a child section.
     */
    private void syncMaster(CourseMembership crsMem, MembershipPersistOperation op) throws KeyNotFoundException, PersistenceException, ValidationException {
        // If overwriteCrosslist is not set or set to false, do nothing.
        if (!op.getOverwriteCrosslist().isSet() || !(Boolean) op.getOverwriteCrosslist().get()) {
            return;
        }

        // if this is not an insert or update, no-op
        boolean isDisable = op.getRowStatus().isSet() ? (Boolean) op.getRowStatus().get()
                : (crsMem.getBbAttributes().getInteger("RowStatus") == 0);

        if (!isDisable) {
            return;
        }
        // A null parent means the course is not a child section, so there is nothing to sync.
        CourseCourse parentCourse = CourseCourseManagerFactory.getInstance().loadParent(crsMem.getCourseId());
        if (null != parentCourse) {
            //this is the child section, we need to sync the enrollment in the master.
            CourseMembership masterMember = CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(parentCourse.getParentCourseId(), crsMem.getUserId());

            // Alias, not a copy: the fields set below overwrite crsMem itself.
            CourseMembership parentMember = crsMem;
            parentMember.setId(masterMember.getId());
            parentMember.setCourseId(masterMember.getCourseId());
            parentMember.setChildCourseId(crsMem.getCourseId());
            parentMember.setCreatedDate(masterMember.getCreatedDate());
            parentMember.getBbAttributes().setInteger("RowStatus", 0);
            try {
                CourseMembershipDbPersister.Default.getInstance().persist(parentMember);
            } catch (PersistenceRuntimeException pre) {
                // Failures to persist the master membership are passed on to the caller.
                throw pre;
            }
        }
    }

    /**
     * Uses the same identifier preference as the success log, so messages name the user and course
     * the way the input did.
     */
    private String getExceptionMessage(MembershipPersistOperation op) {
        String user = op.getUserBatchUid().isSet() ? (String) op.getUserBatchUid().get() : (String) op.getUsername().get();

        String course = op.getCourseBatchUid().isSet() ? (String) op.getCourseBatchUid().get() : (String) op.getCourseId().get();

        return String.format("Error while processing Membership Persist Operation: User '%s' to Course '%s'", user, course);
    }

    /**
     * Returns null when no batch-uid row exists for the membership. Other lookup errors propagate.
     */
    private String getExistingBatchUid(CourseMembership crsMem) throws Exception {
        try {
            return new CourseMembershipUIDDAO().loadByMembershipId(crsMem.getId()).getBatchUID();
        } catch (KeyNotFoundException e) {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ValidationWarning> validateOperation(MembershipPersistOperation operation) {
        // run operation level validations
        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("data_integration");

        // Starts from the base warnings and adds every problem found rather than stopping at the
        // first.
        List<ValidationWarning> errors = super.validateOperation(operation);

        // make sure the course batch uid or course id is set
        if (!operation.getCourseBatchUid().isSet() && !operation.getCourseId().isSet()) {
            errors.add(new DataIntegrationValidationWarning("courseBatchUid",
                                                            bundle.getString("di.error.membership.nocourseid")));
        } else {
            // Existence is checked only when some course identifier is present. The batch uid is
            // checked first.
            isValidCourse(operation, errors, bundle);
        }
        // make sure the user batch uid or username is set
        if (!operation.getUserBatchUid().isSet() && !operation.getUsername().isSet()) {
            errors.add(new DataIntegrationValidationWarning("userBatchUid", bundle.getString("di.error.membership.nouserid")));

        } else {
            isValidUser(operation, errors, bundle);
        }

        if (operation.getDataSourceBatchUid().isSet() && !OperationHandlerUtil.isValidDataSourceBatchUid((String) operation.getDataSourceBatchUid().get())) {
            errors.add(new DataIntegrationValidationWarning("dataSourceBatchUid", bundle.getString("di.error.dataSourceId.invalid")));
        }

        // make sure batch uid is set
        if (!operation.getBatchUid().isSet()) {
            errors.add(new DataIntegrationValidationWarning("batchUid", bundle.getString("di.error.membership.nobatchuid")));
        }

        // An unset role is allowed and leaves the membership's role unchanged.
        if (operation.getRole().isSet() && !isValidCourseRole(operation)) {
            errors.add(new DataIntegrationValidationWarning("role", bundle.getString("di.error.membership.courserole.invalid")));
        }

        return errors;
    }

    /**
     * Determine if the role string is a valid course membership role
     * 
     * @param op
     */
    private boolean isValidCourseRole(MembershipPersistOperation op) {
        // A null result from fromFieldName counts as an invalid role.
        return CourseMembership.Role.fromFieldName((String) op.getRole().get()) != null;
    }

    /**
     * Get the course role from the operation
     * 
     * @param op
     * @return
     */
    private CourseMembership.Role getCourseRole(MembershipPersistOperation op) {
        // The IllegalArgumentException becomes unchecked here and is wrapped again by
        // handleOperation's general catch.
        try {
            return CourseMembership.Role.fromFieldName((String) op.getRole().get());
        } catch (IllegalArgumentException e) {
            // basically the same class of exception
            throw new OperationHandlerException(e.getMessage(), e);
        }
    }

    /**
     * Determine if the user (username or batch uid) is valid
     * 
     * @param op
     * @param errors
     * @param bundle
     */
    private void isValidUser(MembershipPersistOperation op, List<ValidationWarning> errors, BbResourceBundle bundle) {
        // When both are set, the batch uid is checked and the username is ignored, matching
        // getUserId.
        if (op.getUserBatchUid().isSet()) {
            try {
                UserDbLoader.Default.getInstance().loadByBatchUid((String) op.getUserBatchUid().get());
            } catch (KeyNotFoundException e) {
                errors.add(new DataIntegrationValidationWarning("userBatchUid", bundle.getString("di.error.membership.userbatchuid.notfound", (String) op.getUserBatchUid()
                        .get()), e));
            } catch (PersistenceException e) {
                errors.add(new DataIntegrationValidationWarning("userBatchUid", bundle.getString("di.error.membership.userbatchuid.exception", (String) op.getUserBatchUid()
                        .get(), e.getMessage()), e));
            }
        } else {
            try {
                UserDbLoader.Default.getInstance().loadByUserName((String) op.getUsername().get());
            } catch (KeyNotFoundException e) {
                errors.add(new DataIntegrationValidationWarning("username", bundle.getString("di.error.membership.username.notfound", (String) op.getUsername().get()), e));
            } catch (PersistenceException e) {
                errors.add(new DataIntegrationValidationWarning("username", bundle.getString("di.error.membership.username.exception", (String) op.getUsername().get(), e
                        .getMessage()), e));
            }
        }
    }

    /**
     * Load the user (username or batch uid depending on what is set)
     * 
     * @param op
     * @return
     * @throws Exception
     */
    private Id getUserId(MembershipPersistOperation op) throws Exception {
        // A missing user surfaces as the loader's exception and fails the operation.
        if (op.getUserBatchUid().isSet()) {
            return UserDbLoader.Default.getInstance().loadByBatchUid((String) op.getUserBatchUid().get()).getId();
        } else {
            return UserDbLoader.Default.getInstance().loadByUserName((String) op.getUsername().get()).getId();
        }
    }

    /**
     * Load the course (batch uid or course id depending on what is set)
     * 
     * @param op
     * @return
     * @throws Exception
     */
    private Id getCourseId(MembershipPersistOperation op) throws Exception {
        if (op.getCourseBatchUid().isSet()) {
            return CourseDbLoader.Default.getInstance().loadByBatchUid((String) op.getCourseBatchUid().get()).getId();
        }

        return CourseDbLoader.Default.getInstance().loadByCourseId((String) op.getCourseId().get()).getId();
    }

    /**
     * Determine if the course (batch uid or course id) is valid
     * 
     * @param op
     * @param errors
     * @param bundle
     */
    private void isValidCourse(MembershipPersistOperation op, List<ValidationWarning> errors, BbResourceBundle bundle) {
        // Any exception, lookup failure or absence alike, becomes the same invalid-course warning.
        if (op.getCourseBatchUid().isSet()) {
            try {
                CourseDbLoader.Default.getInstance().loadByBatchUid((String) op.getCourseBatchUid().get());
            } catch (Exception e) {
                errors.add(new DataIntegrationValidationWarning("courseBatchUid", bundle.getString("di.error.membership.coursebatchid.invalid"), e));
            }
        } else {
            try {
                CourseDbLoader.Default.getInstance().loadByCourseId((String) op.getCourseId().get());
            } catch (Exception e) {
                errors.add(new DataIntegrationValidationWarning("courseId", bundle.getString("di.error.membership.courseid.invalid"), e));
            }
        }
    }

    /**
     * Implement the three favorite links.
     * 
     * @param cm
     *            the course membership
     * @param op
     *            the membership operation
     */
    private void createFavoriteLinks(CourseMembership cm, MembershipPersistOperation op) {

        // Link 1
        if (op.getLink1Name().isSet()) {
            BbLink link = new BbLink();

            link.setName((String) op.getLink1Name().get());
            if (op.getLink1Url().isSet()) link.setUrl((String) op.getLink1Url().get());
            if (op.getLink1Description().isSet()) link.setDescription((String) op.getLink1Description().get());

            cm.appendFavoriteLink(link);
        }

        // Link 2
        if (op.getLink2Name().isSet()) {
            BbLink link = new BbLink();

            link.setName((String) op.getLink2Name().get());
            if (op.getLink2Url().isSet()) link.setUrl((String) op.getLink2Url().get());
            if (op.getLink2Description().isSet()) link.setDescription((String) op.getLink2Description().get());

            cm.appendFavoriteLink(link);
        }

        // Link 3
        if (op.getLink3Name().isSet()) {
            BbLink link = new BbLink();

            link.setName((String) op.getLink3Name().get());
            if (op.getLink3Url().isSet()) link.setUrl((String) op.getLink3Url().get());
            if (op.getLink3Description().isSet()) link.setDescription((String) op.getLink3Description().get());

            cm.appendFavoriteLink(link);
        }

    }

    /**
     * Applies the persist type. CREATE needs no existing membership and UPDATE needs one.
     * SMART_UPDATE accepts either and creates a membership when none exists.
     */
    private CourseMembership getCourseMembershipInstance(MembershipPersistOperation memOp) throws Exception {
        CourseMembership crsMem = null;

        try {
            // check to see if membership already exists, ignoring its row status
            // so that no second membership is created
            crsMem = CourseMembershipDbLoaderEx.Default.getInstance().loadByCourseAndUserIdIgnoreRowStatus(getCourseId(memOp), getUserId(memOp));
        } catch (KeyNotFoundException e) {
        } catch (PersistenceException e) {
            // Wrapped unchecked, so it reaches handleOperation's general catch and is logged as an
            // error.
            throw new RuntimeException(e);
        }

        // create/update if already exists OR insert only and membership does not exist
        switch (memOp.getPersistType()) {
        case CREATE:
            if (crsMem != null) {
                String msg = "Can not update Membership because record exists and integration is set to inserts only.";
                throw new IllegalStateException(msg);
            }
            crsMem = new CourseMembership();
            break;
        case UPDATE:
            if (crsMem == null) {
                String msg = "Can not insert Membership because integration is set to updates only.";
                throw new IllegalStateException(msg);
            }
            break;
        case SMART_UPDATE:
            if (crsMem == null) {
                crsMem = new CourseMembership();
            }
            break;
        default:
            break;
        }

        return crsMem;
    }

}
