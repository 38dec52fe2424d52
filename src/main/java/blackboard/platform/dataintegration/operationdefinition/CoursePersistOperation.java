package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.SettableValue;
import blackboard.data.ValidationWarning;
import blackboard.data.course.Course;
import blackboard.platform.LicenseComponent;
import blackboard.platform.dataintegration.mapping.Attribute;
import blackboard.platform.log.Log;
import blackboard.platform.validation.constraints.IsValueSet;
import blackboard.platform.validation.constraints.Length;

import java.util.Calendar;
import java.util.List;

public class CoursePersistOperation
        extends NodeAssociablePersistOperation
{

    /** The operation handler for this operation. */
    private CoursePersistOperationHandler _handler = new CoursePersistOperationHandler();

    /**
     * Creates the operation.
     */
    public CoursePersistOperation()
    {
        // The operation name is the simple class name, so renaming this class changes the name
        // passed to the base class.
        super(CoursePersistOperation.class.getSimpleName());
    }

    /**
     * Attribute specifying the data source's batch uid.
     * 
     * @return The data source's batch uid.
     */
    @IsValueSet(message = "di.error.dataSourceId.isSet", bundle = "data_integration")
    @Override
    public SettableValue<String> getDataSourceBatchUid()
    {
        return _dataSourceBatchUid;
    }

    @Attribute(value = "dataSourceBatchUid", requiredForInsert = true, bundle = "data_integration", bundleKey = "sis.field.data.source")
    private SettableValue<String> _dataSourceBatchUid = new SettableValue<String>();

    /**
     * Carries no javadoc and no validation constraint, unlike most getters here.
     */
    public SettableValue<String> getButtonStyleId()
    {
        return _buttonStyleId;
    }

    /**
     * Has no bundle or bundleKey, unlike most attributes in this class, so it has no label key of
     * its own.
     */
    @Attribute("buttonStyleId")
    private SettableValue<String> _buttonStyleId = new SettableValue<String>();

    public SettableValue<String> getClassificationId()
    {
        return _classificationId;
    }

    /**
     * Like buttonStyleId, this is mapped with its name alone and has no bundle label.
     */
    @Attribute("classificationId")
    private SettableValue<String> _classificationId = new SettableValue<String>();


    /**
     * Attribute specifying the course title.
     * 
     * @return The course title.
     */
    @IsValueSet(message = "di.error.course.title.isSet", bundle = "data_integration")
    @Length(max = 333, message = "course.validation.column.title.length", bundle = "course")
    public SettableValue<String> getTitle()
    {
        return _title;
    }

    /**
     * Required on insert. The getter also requires it to be set and limits it to 333 characters.
     */
    @Attribute(value = "title", requiredForInsert = true, bundle = "course", bundleKey = "props.name.course.label")
    private SettableValue<String> _title = new SettableValue<String>();
    
    /**
     * Attribute specifying the course id.
     * 
     * @return The course id.
     */
    @IsValueSet(message = "di.error.course.courseId.isSet", bundle = "data_integration")
    @Length(max = 100, message = "course.validation.column.courseid.length", bundle = "course")
    public SettableValue<String> getCourseId()
    {
        return _courseId;
    }

    /**
     * The course id can be given only on insert. canUpdate=false keeps it from being changed
     * later, and unique=true marks it as unique. Its length limit is 100 characters, set on the
     * getter.
     */
    @Attribute(value = "courseId", canUpdate = false, requiredForInsert = true, unique = true, bundle = "course", bundleKey = "props.id.course.label")
    private SettableValue<String> _courseId = new SettableValue<String>();
    
    /**
     * Attribute specifying the course description.
     * 
     * @return The course description.
     */
    public SettableValue<String> getDescription()
    {
        return _description;
    }

    @Attribute(value = "description", bundle = "course", bundleKey = "props.description.course.label")
    private SettableValue<String> _description = new SettableValue<String>();
    
    /**
     * Attribute specifying the row status.
     * 
     * @return The row status.
     */
    public SettableValue<Boolean> getRowStatus()
    {
        return _rowStatus;
    }

    /**
     * nullable=false means the Boolean attributes here may be left unset but may not be set to
     * null.
     */
    @Attribute(value = "rowStatus", nullable = false, bundle = "data_integration", bundleKey = "sis.field.row.status")
    private SettableValue<Boolean> _rowStatus = new SettableValue<Boolean>();

    /**
     * Attribute specifying the enrollment type.
     * 
     * @return The enrollment type.
     */
    public SettableValue<Course.Enrollment> getEnrollmentType()
    {
        return _enrollmentType;
    }

    @Attribute(value = "enrollmentType", bundle = "course", bundleKey = "props.enroll.label")
    private SettableValue<Course.Enrollment> _enrollmentType = new SettableValue<Course.Enrollment>();

    /**
     * Attribute specifying the duration type.
     * 
     * @return The duration type.
     */
    public SettableValue<Course.Duration> getDurationType()
    {
        return _durationType;
    }

    @Attribute(value = "durationType", bundle = "course", bundleKey = "props.duration.label")
    private SettableValue<Course.Duration> _durationType = new SettableValue<Course.Duration>();

    /**
     * Attribute specifying the pace type.
     * 
     * @return The pace type.
     */
    public SettableValue<Course.Pace> getPaceType()
    {
        return _paceType;
    }

    @Attribute(value = "paceType", bundle = "course", bundleKey = "props.pace.label")
    private SettableValue<Course.Pace> _paceType = new SettableValue<Course.Pace>();

    /**
     * Attribute specifying the service level type.
     * 
     * @return The service level type.
     */
    public SettableValue<Course.ServiceLevel> getServiceLevelType()
    {
        return _serviceLevelType;
    }

    /**
     * Mapped by name alone, with no bundle label. The remove operation also holds a service level,
     * and that one defaults to FULL.
     */
    @Attribute(value = "serviceLevelType")
    private SettableValue<Course.ServiceLevel> _serviceLevelType = new SettableValue<Course.ServiceLevel>();

    /**
     * Attribute specifying the absolute limit of course data allocation.
     * 
     * @return The absolute limit of course data allocation.
     */
    public SettableValue<Long> getAbsoluteLimit()
    {
        return _absoluteLimit;
    }

    /**
     * The absolute, soft and upload limits are three separate Long attributes. Nothing in this
     * class checks how they relate to each other.
     */
    @Attribute(value = "absoluteLimit", bundle = "course", bundleKey = "quota.max.course")
    private SettableValue<Long> _absoluteLimit = new SettableValue<Long>();

    /**
     * Attribute specifying the soft limit of course data allocation.
     * 
     * @return The soft limit of course data allocation.
     */
    public SettableValue<Long> getSoftLimit()
    {
        return _softLimit;
    }

    @Attribute(value = "softLimit", bundle = "course", bundleKey = "quota.max.soft.course")
    private SettableValue<Long> _softLimit = new SettableValue<Long>();

    /**
     * Attribute specifying the upload limit of course data allocation.
     * 
     * @return The upload limit of course data allocation.
     */
    public SettableValue<Long> getUploadLimit()
    {
        return _uploadLimit;
    }

    @Attribute(value = "uploadLimit", bundle = "course", bundleKey = "quota.max.single.course")
    private SettableValue<Long> _uploadLimit = new SettableValue<Long>();

    /**
     * Attribute specifying the start date of the course.
     * 
     * @return The start date of the course.
     */
    public SettableValue<Calendar> getStartDate()
    {
        return _startDate;
    }

    /**
     * The four date attributes are separate. Nothing in this class checks their order, such as a
     * start before an end.
     */
    @Attribute(value = "startDate", bundle = "course", bundleKey = "props.date.start.label")
    private SettableValue<Calendar> _startDate = new SettableValue<Calendar>();

    /**
     * Attribute specifying the end date of the course.
     * 
     * @return The end date of the course.
     */
    public SettableValue<Calendar> getEndDate()
    {
        return _endDate;
    }

    @Attribute(value = "endDate", bundle = "course", bundleKey = "props.date.end.label")
    private SettableValue<Calendar> _endDate = new SettableValue<Calendar>();

    /**
     * Attribute specifying the enrollment start date of the course.
     * 
     * @return The enrollment start date of the course.
     */
    public SettableValue<Calendar> getEnrollmentStartDate()
    {
        return _enrollmentStartDate;
    }

    @Attribute(value = "enrollmentStartDate", bundle = "course", bundleKey = "props.enroll.start.label")
    private SettableValue<Calendar> _enrollmentStartDate = new SettableValue<Calendar>();

    /**
     * Attribute specifying the enrollment end date of the course.
     * 
     * @return The enrollment end date of the course.
     */
    public SettableValue<Calendar> getEnrollEndDate()
    {
        return _enrollEndDate;
    }

    @Attribute(value = "enrollEndDate", bundle = "course", bundleKey = "props.enroll.end.label")
    private SettableValue<Calendar> _enrollEndDate = new SettableValue<Calendar>();

    /**
     * Attribute specifying the number of days the course is available.
     * 
     * @return The number of days the course is available.
     */
    public SettableValue<Integer> getNumDaysOfUse()
    {
        return _numDaysOfUse;
    }

    /**
     * Mapped by name alone, with no bundle label.
     */
    @Attribute("numDaysOfUse")
    private SettableValue<Integer> _numDaysOfUse = new SettableValue<Integer>();

    /**
     * Attribute specifying the fee necessary to access the course.
     * 
     * @return The fee necessary to access the course.
     */
    public SettableValue<Float> getFee()
    {
        return _fee;
    }

    /**
     * A Float, so fractional fees are kept with float precision.
     */
    @Attribute(value = "fee", bundle = "course", bundleKey = "props.fee.label")
    private SettableValue<Float> _fee = new SettableValue<Float>();

    /**
     * Attribute specifying the enrollment access code for the course.
     * 
     * @return The enrollment access code for the course.
     */
    @Length(max = 50, message = "course.validation.column.enrollment.access.code.length", bundle = "course")
    public SettableValue<String> getEnrollmentAccessCode()
    {
        return _enrollmentAccessCode;
    }

    /**
     * Limited to 50 characters by the getter's constraint.
     */
    @Attribute(value = "enrollmentAccessCode", bundle = "course", bundleKey = "props.access.code.label")
    private SettableValue<String> _enrollmentAccessCode = new SettableValue<String>();

    /**
     * Attribute specifying the file name for a banner image for the course.
     * 
     * @return The file name for a banner image for the course.
     */
    @Length(max = 100, message = "course.validation.column.banner.image.file.length", bundle = "course")
    public SettableValue<String> getBannerImageFile()
    {
        return _bannerImageFile;
    }

    @Attribute(value = "bannerImageFile", bundle = "course", bundleKey = "banner.course.label")
    private SettableValue<String> _bannerImageFile = new SettableValue<String>();

    /**
     * Attribute specifying the name of the institution the course belongs to.
     * 
     * @return The name of the institution the course belongs to.
     */
    @Length(max = 255, message = "course.validation.column.institution.name.length", bundle = "course")
    public SettableValue<String> getInstitutionName()
    {
        return _institutionName;
    }

    @Attribute(value = "institutionName", bundle = "course", bundleKey = "props.institution.name.label")
    private SettableValue<String> _institutionName = new SettableValue<String>();

    /**
     * Attribute specifying the course navigation style.
     * 
     * @return The course navigation style.
     */
    public SettableValue<Course.NavStyle> getNavStyle()
    {
        return _navStyle;
    }

    @Attribute(value = "navStyle", bundle = "course", bundleKey = "props.navigation.style.label")
    private SettableValue<Course.NavStyle> _navStyle = new SettableValue<Course.NavStyle>();


    /**
     * Attribute specifying the course navigation text color.
     * 
     * @return The course navigation text color.
     */
    @Length(max = 20, message = "course.validation.column.fgcolor.length", bundle = "course")
    public SettableValue<String> getNavColorFg()
    {
        return _navColorFg;
    }

    @Attribute(value = "navColorFg", bundle = "course", bundleKey = "props.navigation.color.fg.label")
    private SettableValue<String> _navColorFg = new SettableValue<String>();

    /**
     * Attribute specifying the course navigation background color.
     * 
     * @return The course navigation background color.
     */
    @Length(max = 20, message = "course.validation.column.bgcolor.length", bundle = "course")
    public SettableValue<String> getNavColorBg()
    {
        return _navColorBg;
    }

    @Attribute(value = "navColorBg", bundle = "course", bundleKey = "props.navigation.color.bg.label")
    private SettableValue<String> _navColorBg = new SettableValue<String>();

    /**
     * Attribute specifying the course navigation collapsible value.
     * 
     * @return The course navigation collapsible value.
     */
    public SettableValue<Boolean> getIsNavCollapsible()
    {
        return _isNavCollapsible;
    }

    /**
     * Not nullable, and it has no bundle label.
     */
    @Attribute(value = "isNavCollapsible", nullable = false)
    private SettableValue<Boolean> _isNavCollapsible = new SettableValue<Boolean>();

    /**
     * Attribute specifying the course allow guests value.
     * 
     * @return The course allow guests value.
     */
    public SettableValue<Boolean> getAllowGuests()
    {
        return _allowGuests;
    }

    @Attribute(value = "allowGuests", nullable = false, bundle = "course", bundleKey = "guest.allow.title")
    private SettableValue<Boolean> _allowGuests = new SettableValue<Boolean>();

    /**
     * Attribute specifying the course show in catalog value.
     * 
     * @return The course show in catalog value.
     */
    public SettableValue<Boolean> getShowInCatalog()
    {
        return _showInCatalog;
    }

    @Attribute(value = "showInCatalog", nullable = false, bundle = "course", bundleKey = "props.catalog.show.label")
    private SettableValue<Boolean> _showInCatalog = new SettableValue<Boolean>();

    /**
     * Attribute specifying the course is locked out value.
     * 
     * @return The course is locked out value.
     */
    public SettableValue<Boolean> getIsLockedOut()
    {
        return _isLockedOut;
    }

    @Attribute(value = "isLockedOut", nullable = false, bundle = "course", bundleKey = "props.locked.out.label")
    private SettableValue<Boolean> _isLockedOut = new SettableValue<Boolean>();

    /**
     * Attribute specifying the course has description page value.
     * 
     * @return The course has description page value.
     */
    public SettableValue<Boolean> getHasDescriptionPage()
    {
        return _hasDescriptionPage;
    }

    /**
     * Not nullable, and it has no bundle label.
     */
    @Attribute(value = "hasDescriptionPage", nullable = false)
    private SettableValue<Boolean> _hasDescriptionPage = new SettableValue<Boolean>();

    /**
     * Attribute specifying the course availability value.
     * 
     * @return The course availability value.
     */
    public SettableValue<Boolean> getIsAvailable()
    {
        return _isAvailable;
    }

    @Attribute(value = "isAvailable", nullable = false, bundle = "course", bundleKey = "props.avail.label")
    private SettableValue<Boolean> _isAvailable = new SettableValue<Boolean>();

    /**
     * Attribute specifying the course allow observers value.
     * 
     * @return The course allow observers value.
     */
    public SettableValue<Boolean> getAllowObservers()
    {
        return _allowObservers;
    }

    @Attribute(value = "allowObservers", nullable = false, bundle = "course", bundleKey = "obs.allow.title")
    private SettableValue<Boolean> _allowObservers = new SettableValue<Boolean>();

    /**
     * Attribute specifying the course default view content.
     * 
     * @return The course default view content.
     */
    public SettableValue<Course.ContentView> getDefaultViewContent()
    {
        return _defaultViewContent;
    }

    @Attribute(value = "defaultViewContent", bundle = "course", bundleKey = "cm.design.content_view")
    private SettableValue<Course.ContentView> _defaultViewContent = new SettableValue<Course.ContentView>();

    /**
     * Attribute specifying the course locale.
     * 
     * @return The course locale.
     */
    @Length(max = 20, message = "course.validation.column.locale.length", bundle = "course")
    public SettableValue<String> getLocale()
    {
        return _locale;
    }

    /**
     * Labelled from the locale_manager bundle. The length limit of 20 characters is on the getter.
     */
    @Attribute(value="locale", bundle="locale_manager", bundleKey = "course.locale.step1.label")
    private SettableValue<String> _locale = new SettableValue<String>();

    /**
     * Attribute specifying if the course locale is enforced.
     * 
     * @return True if the course locale is enforced.
     */
    public SettableValue<Boolean> getIsLocaleEnforced()
    {
        return _isLocaleEnforced;
    }

    /**
     * Not nullable, and labelled from the locale_manager bundle like the locale itself.
     */
    @Attribute(value = "isLocaleEnforced", nullable = false, bundle = "locale_manager", bundleKey = "course.locale.step1.force.label")
    private SettableValue<Boolean> _isLocaleEnforced = new SettableValue<Boolean>();

    /**
     * assessment upgrade version for the course.
     * 
     * @return assessment upgrade version for the course.
     */
    public SettableValue<Long> getAssessmentUpgradeVersion()
    {
        return _assessmentUpgradeVersion;
    }

    /**
     * Mapped by name alone, with no bundle label.
     */
    @Attribute(value = "assessmentUpgradeVersion")
    private SettableValue<Long> _assessmentUpgradeVersion = new SettableValue<Long>();
    
    /**
     * Attribute specifying the associated node batch uids.
     * 
     * @return The associated node batch uids.
     */
    public SettableValue<List<String>> getAssociatedNodeBatchUids()
    {
        return _associatedNodeBatchUids;
    }

    /**
     * This attribute and the other two primary-node attributes below are tied to the
     * ENTERPRISE_PORTAL license component.
     */
    @Attribute(value = "associatedNodeBatchUids", licenses = LicenseComponent.ENTERPRISE_PORTAL, bundle = "institutional_hierarchy", bundleKey = "di.courseAssoc.prop.nodeBatchUid")
    private SettableValue<List<String>> _associatedNodeBatchUids = new SettableValue<List<String>>();
    
    /**
     * Attribute specifying the primary node batchUid.
     * 
     * @return The primary node batchUid.
     */
    public SettableValue<String> getPrimaryNodeBatchUid()
    {
        return _primaryNodeBatchUid;
    }

    /**
     * Tied to the ENTERPRISE_PORTAL license, like associatedNodeBatchUids.
     */
    @Attribute(value = "primaryNodeBatchUid", licenses = LicenseComponent.ENTERPRISE_PORTAL, bundle = "institutional_hierarchy", bundleKey = "di.courseAssoc.prop.primaryNodeBatchUid")
    private SettableValue<String> _primaryNodeBatchUid = new SettableValue<String>();
    
    /**
     * Attribute specifying the primary association batchUid.
     * 
     * @return The primary association batchUid.
     */
    public SettableValue<String> getPrimaryAssociationBatchUid()
    {
        return _primaryAssociationBatchUid;
    }

    /**
     * Tied to the ENTERPRISE_PORTAL license, like the other node attributes.
     */
    @Attribute(value = "primaryAssociationBatchUid", licenses = LicenseComponent.ENTERPRISE_PORTAL, bundle = "institutional_hierarchy", bundleKey = "di.courseAssoc.prop.primaryAssociationBatchUid")
    private SettableValue<String> _primaryAssociationBatchUid = new SettableValue<String>();

    /**
     * Attribute specifying the copy source key.
     *
     * @return The copy source key.
     */
    public SettableValue<String> getSourceCopyKey()
    {
        return _sourceCopyKey;
    }

    /**
     * Marked as a dependency and not nullable. When it is supplied, it must hold a value.
     */
    @Attribute(nullable = false, dependency = true, value = "sourceCopyKey",
        bundle = "data_integration", bundleKey = "sis.field.source.course.key")
    private SettableValue<String> _sourceCopyKey = new SettableValue<String>();

    /**
     * Attribute specifying the Term batch uid.
     * 
     * @return The Term batch uid.
     */
    public SettableValue<String> getTermBatchUid()
    {
        return _termBatchUid;
    }

    /**
     * Marked as a dependency. It refers to a term by its batch uid.
     */
    @Attribute(value = "termBatchUid", dependency = true,
        bundle = "courseManager", bundleKey = "coursemgr.term.label")
    private SettableValue<String> _termBatchUid = new SettableValue<String>();

    /**
     * Attribute specifying if the term availability should be honored.
     * 
     * @return true or false
     */
    public SettableValue<Boolean> getHonorTermAvailability()
    {
        return _honorTermAvailability;
    }

    /**
     * Not nullable. It is a flag that goes with termBatchUid.
     */
    @Attribute(value = "honorTermAvailability", nullable = false,
        bundle = "courseManager", bundleKey = "editcourse.use.term.availability")
    private SettableValue<Boolean> _honorTermAvailability = new SettableValue<Boolean>();

    /**
     * Attribute specifying the crosslist batchUid to use.
     * 
     * @return The crosslist batchUid.
     */
    public SettableValue<String> getCrossListUid()
    {
        return _crossListUid;
    }

    /** Specifies the crosslist batchUid */
    @Attribute(value = "crossListUid", dependency = true,
        bundle = "data_integration",
        bundleKey = "sis.field.crosslist.batch.uid")
    private SettableValue<String> _crossListUid = new SettableValue<String>();
    
    /**
     * Attribute specifying the associated institutional hierarchy node list.
     * 
     * @return The associated institutional hierarchy node list.
     */
    @Override
    public SettableValue<List<String>> getParentNodeList()
    {
        // Overrides the base class accessor for parent nodes used by node association.
        return _parentNodeList;
    }

    /**
     * Replaces the whole SettableValue, not just its content. After this call, getParentNodeList
     * returns the object that was passed in.
     */
    @Override
    public void setParentNodeList(SettableValue<List<String>> parentNodeList)
    {
        _parentNodeList = parentNodeList;
    }
    
    /**
     * Uses the same bundleKey as associatedNodeBatchUids, but this attribute has no licenses
     * restriction.
     */
    @Attribute(value = "parentNodeList",
        bundle = "institutional_hierarchy", bundleKey = "di.courseAssoc.prop.nodeBatchUid")
    private SettableValue<List<String>> _parentNodeList = new SettableValue<List<String>>();

    /**
     * All persistence logic lives in the handler. This class only carries the values.
     */
    @Override
    public void execute(Log log)
    {
        _handler.handleOperation(this, log);
    }

    /**
     * Returns the handler's warnings and does not add any of its own.
     */
    @Override
    public List<ValidationWarning> validate()
    {
        return _handler.validateOperation(this);
    }
    
}
