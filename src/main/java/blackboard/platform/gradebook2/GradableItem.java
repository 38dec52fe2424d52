/*
 * Represents one gradebook column as a row of the gradebook_main table, with each persisted field
 * tied to its database column by annotations and the rest held only in memory. Plain getters and
 * setters carry most of the state, and a few getters add behaviour on top. Titles, descriptions
 * and dates are localized through resource bundles. Course content is loaded lazily and
 * remembered, and the score provider is looked up by its handle. Grade conversion needs a grading
 * schema passed in with setGradingSchema, because the schema id column does not fill the
 * _gradingSchema object.
 */
package blackboard.platform.gradebook2;

import blackboard.base.FormattedText;
import blackboard.data.AbstractIdentifiable;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.RowVersion;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.platform.gradebook2.impl.CumulativeGradingFormulaDAO;
import blackboard.platform.gradebook2.impl.GradebookTypeDAO;
import blackboard.platform.gradebook2.impl.ScoreProviderDAO;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.validation.constraints.Length;
import blackboard.util.GradeFormat;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Class for persisting and managing columns.  Columns refer to a 
 * gradebook_type id (as opposed to an object).
 */
@Table("gradebook_main")
public class GradableItem extends AbstractIdentifiable implements ScoreProviderTool.GradableItemInfo { 
    /*------------------------
     * enumerated types
     */
    @EnumValueMapping(values = { "T", "W", "N", "A", "M" })
    public enum CalculationType { TOTAL, WEIGHTED_TOTAL, NON_CALCULATED, AVERAGE, MINMAX };

    /**
     * Each constant has a display name and a database code, and the codes "1" to "5" match the
     * EnumValueMapping values in declaration order.
     */
    @EnumValueMapping(values = { "1", "2", "3", "4", "5" })
    public enum AttemptAggregationModel {
        // The first argument is the name used by fromName, toString, getValue and the bundle key;
        // the second is the stored code that fromDbValue matches.
        LAST("Last", "1"),
        HIGHEST("Highest", "2"),
        LOWEST("Lowest", "3"),
        FIRST("First", "4"),
        AVERAGE("Average", "5");

        // _name is both the lookup key for fromName and the suffix of the resource key in
        // getDisplayName.
        private String _name;
        private String _dbValue;
        // Every constant reads its display text from the same "gradebook2" bundle.
        private String _bundleName = "gradebook2";

        AttemptAggregationModel(String name, String dbValue) {
            this._name = name;
            this._dbValue = dbValue;
        }

        // Linear, case-sensitive match on the display name: "Highest" gives HIGHEST, while
        // "highest", an unknown name or null returns null.
        public static AttemptAggregationModel fromName(String name) {
            for (AttemptAggregationModel m : values()) {
                if (m._name.equals(name)) {
                    return m;
                }
            }
            return null;
        }

        // Matches the database code, for example 2 gives HIGHEST; an unknown code returns null.
        public static AttemptAggregationModel fromDbValue(int dbValue) {
            // The int is turned into a string before comparing, so 0, negative numbers and
            // anything above 5 never match.
            for (AttemptAggregationModel m : values()) {
                if (m._dbValue.equals(String.valueOf(dbValue))) {
                    return m;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return _name;
        }

        public String getValue() {
            return _name;
        }

        public String getDbValue() {
            return _dbValue;
        }

        // Builds the key from the name, so AVERAGE reads "Attempt.Aggregation.Model.Average" from
        // the gradebook2 bundle.
        public String getDisplayName() {
            return BundleManagerFactory.getInstance().getBundle(_bundleName).getString("Attempt.Aggregation.Model." + _name);
        }

        // Collects the constants by reflection instead of values(). It keeps each public static
        // field whose value is an AttemptAggregationModel, skips repeats, and copies the list into
        // an array typed to the enum. Class.getFields does not promise any field order, so callers
        // needing declaration order should use values().
        public static AttemptAggregationModel[] getValues() {
            try {
                Class<?> enumClass = AttemptAggregationModel.class;
                Field[] fields = enumClass.getFields();
                List<AttemptAggregationModel> list = new ArrayList<AttemptAggregationModel>(fields.length);
                for (int i = 0; i < fields.length; ++i) {
                    Field f = fields[i];
                    // For a static field, Field.get ignores its argument, so passing the class
                    // object still reads the constant.
                    if (Modifier.isStatic(f.getModifiers()) &&
                        f.get(enumClass) instanceof AttemptAggregationModel) {
                        AttemptAggregationModel val = (AttemptAggregationModel)f.get(enumClass);
                        if (!list.contains(val)) {
                            list.add(val);
                        }
                    }
                }
                // A one-element dimension array gives Array.newInstance a one-dimensional array
                // sized to the list, so toArray fills it in place.
                int[] arrayDims = new int[] { list.size() };
                return (AttemptAggregationModel[]) list.toArray((AttemptAggregationModel[])Array.newInstance(enumClass, arrayDims));
            } catch (IllegalAccessException e) {
                // A reflection access failure is printed and turned into an empty array rather
                // than thrown.
                e.printStackTrace();
                return new AttemptAggregationModel[0];
            }
        }
    }

    /*------------------------
     * static data
     */
    public static final DataType DATA_TYPE = new DataType(GradableItem.class);
    public static final String LINK_ID_PLACE_HOLDER = "@X@";

    /*------------------------
     * data members
     */
    @Column("crsmain_pk1")
    @RefersTo(Course.class)
    private Id _courseId;
    @Column(value = "title", multiByte = true)
    private String _title;
    @Column(value = "display_title", multiByte = true)
    private String _displayTitle;
    @Column("position")
    private int _position;
    @Column("deleted_ind")
    private boolean _deleted;
    @Column("gradebook_translator_pk1")
    @RefersTo(GradingSchema.class)
    private Id _gradingSchemaId;
    @Column("secondary_translator_pk1")
    @RefersTo(GradingSchema.class)
    private Id _secondaryGradingSchemaId;
    /**
     * The row version starts at 1 for a new item, and setVersion and getVersion both throw
     * IllegalStateException on null, so it is never left unset.
     */
    @Column("version")
    private RowVersion _bookVersionNumber = new RowVersion(1L);
    @Column("possible")
    private double _points = 0.0; /* total points possible for column */
    /**
     * A boxed Float, so a mapped null is possible; getWeight turns null into 0.
     */
    @Column("weight")
    private Float weight = 0.0F;
    /**
     * New columns count as scorable unless changed, which isGradeItem requires.
     */
    @Column("scorable_ind")
    private boolean _scorable = true; /* false if not scorable */
    @Column("calculated_ind")
    private CalculationType _calculatedInd = CalculationType.NON_CALCULATED;
    @Column("aggregation_model")
    private AttemptAggregationModel _aggregationModel = AttemptAggregationModel.LAST;
    @Column("hide_attempt_ind")
    private boolean _hideAttempt; /* false if not attempt hidden by default */
    @Column("visible_ind")
    private boolean _visibleToStudents;
    @Column("limited_attendance_ind")
    private boolean _limitedAttendance;
    @Column("visible_in_book_ind")
    @UpdateUse(Use.None)
    private boolean _visibleInBook = true;
    @Column("visible_in_all_terms_ind")
    @UpdateUse(Use.None)
    private boolean _visibleInAllTerms;
    @Column("stat_visible_to_stu_ind")
    private boolean _showStatsToStudent;
    @Column(value = { "description", "description_type" }, multiByte = true)
    private FormattedText _description;
    @Column("date_added")
    @UpdateUse(Use.None)
    private Calendar date_added;
    @Column("date_modified")
    private Calendar _dateModified;
    @Column("due_date")
    private Calendar due_date;
    @Column("gradebook_type_pk1")
    @RefersTo(GradebookType.class)
    private Id categoryId;
    @Column("linkrefid")
    @UpdateUse(Use.None)
    private String _linkId;
    @Column("ext_asmt_analysis_url")
    @UpdateUse(Use.None)
    private String _analysisUrl;
    @Column("ext_atmpt_handler_url")
    @UpdateUse(Use.None)
    private String _externalAttemptHandlerUrl;
    @Column("score_provider_handle")
    @UpdateUse(Use.None)
    private String scoreProviderHandle;
    @Column("course_contents_pk1")
    @RefersTo(Content.class)
    @UpdateUse(Use.None)
    private Id _courseContentId;
    @Column("qti_asi_data_pk1")
    @RefersTo(value = Object.class, name = "blackboard.data.qti.asi.AsiObject")
    @UpdateUse(Use.None)
    private Id _assessmentId;
    @Column("single_attempt_ind")
    private boolean _singleAttempt;
    private GradingSchema _gradingSchema;

    @Column("grading_term_pk1")
    @RefersTo(GradingPeriod.class)
    private Id _gradingPeriodId;

    /**
     * No column mapping; it holds a category name set by callers, apart from the persisted
     * categoryId.
     */
    private String _category;

    /**
     * 0 means unlimited and 1 a single attempt; isAllowMultipleAttempts is true for every value
     * other than 1, including 0.
     */
    @Column("multiple_attempts")
    private int _maxAttempts;

    /**
     * Tells "not loaded yet" apart from "loaded and found nothing", so a null courseContent is not
     * fetched again once the flag is set.
     */
    private boolean courseContentLoaded = false;
    private Content courseContent = null;

    /**
     * Returns null without a lookup when the handle is null or empty; otherwise it asks
     * ScoreProviderDAO on every call and caches nothing.
     */
    public ScoreProvider getScoreProvider() {
        if (scoreProviderHandle == null || scoreProviderHandle.length() == 0) return null;

        return ScoreProviderDAO.get().getByHandle(scoreProviderHandle);
    }

    /*------------------------
     * property accessors
     */
    public CalculationType getCalculatedInd() {
        return _calculatedInd;
    }

    public void setCalculatedInd(CalculationType ind) {
        _calculatedInd = ind;
    }

    public Id getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Id categoryId) {
        this.categoryId = categoryId;
    }

    public Calendar getDateAdded() {
        return date_added;
    }

    public void setDateAdded(Calendar date_added) {
        this.date_added = date_added;
    }

    public Calendar getDueDate() {
        return due_date;
    }

    /**
     * A null date shows as the "gradebook.none" text from the gradebook2 bundle; any other date is
     * formatted in the current user's locale with the MEDIUM date style.
     */
    private String getFormattedDate(Calendar date) {
        if (date == null) {
            BundleManager bundleManager = BundleManagerFactory.getInstance();
            BbResourceBundle resourceBundle = bundleManager.getBundle("gradebook2");
            return resourceBundle.getString("gradebook.none");
        } else {
            return LocaleManagerFactory.getInstance().getLocale()
                    .formatDate(date.getTime(), BbLocale.Date.MEDIUM);
        }
    }

    public String getFormattedDateAdded() {
        return getFormattedDate(date_added);
    }

    public String getFormattedDueDate() {
        return getFormattedDate(due_date);
    }

    public void setDueDate(Calendar due_date) {
        this.due_date = due_date;
    }

    public boolean isDueDateSet() {
        return due_date != null;
    }

    @Length(max = 2000, message = "grade.item.validation.description.provider.handle.length")
    public FormattedText getDescription() {
        return _description;
    }

    public void setDescription(FormattedText _description) {
        this._description = _description;
    }

    /**
     * For display when description and title are both defined, return a FormattedText object with the
     * localized string if the _description.getText() value exists in the resource bundle
     */
    public FormattedText getDescriptionForDisplay() {
        if (_description == null) {
            return new FormattedText();
        }

        String text = _description.getText();
        if (text != null) {
            String value = BundleManagerFactory.getInstance().getBundle("gradebook").getStringWithDefault(text);
            if (!text.equals(value)) {
                return new FormattedText(value, _description.getType());
            }
        }
        return _description;
    }

    public AttemptAggregationModel getAggregationModel() {
        return _aggregationModel;
    }

    public void setAggregationModel(AttemptAggregationModel model) {
        _aggregationModel = model;
    }

    public boolean isHideAttempt() {
        return _hideAttempt;
    }

    public void setHideAttempt(boolean attempt) {
        _hideAttempt = attempt;
    }

    public boolean isLimitedAttendance() {
        return _limitedAttendance;
    }

    public void setLimitedAttendance(boolean limitedAttendance) {
        _limitedAttendance = limitedAttendance;
    }

    public boolean isScorable() {
        return _scorable;
    }

    public void setScorable(boolean _scorable) {
        this._scorable = _scorable;
    }

    public Id getCourseId() {
        return _courseId;
    }

    public void setCourseId(Id id) {
        _courseId = id;
    }

    @Length(max = 333, message = "grade.item.validation.column.title.length")
    public String getTitle() {
        // Non-calculated columns return the stored title. Calculated ones return it too unless it
        // starts with "OutcomeDefinition", in which case the title is a key into the "gradebook"
        // bundle.
        if (_calculatedInd == CalculationType.NON_CALCULATED) { return _title; }

        if (!_title.startsWith("OutcomeDefinition")) { return _title; }

        BundleManager bundleManager = BundleManagerFactory.getInstance();
        BbResourceBundle resourceBundle = bundleManager.getBundle("gradebook");

        return resourceBundle.getString(_title);
    }

    public void setTitle(String title) {
        _title = title;
    }

    @Length(max = 333, message = "grade.item.validation.display.title.length")
    public String getDisplayTitle() {
        return _displayTitle;
    }

    public void setDisplayTitle(String displayTitle) {
        _displayTitle = displayTitle;
    }

    public int getPosition() {
        return _position;
    }

    public int getMaxAttempts() {
        return _maxAttempts;
    }

    /**
     * The display column name followed by the category title, if any, and the points possible.
     * Category titles are cached in typeTitles by category id.
     */
    public String getExtendedTitle(GradeFormat gf, BbResourceBundle bundle, HashMap<Id, String> typeTitles) {
        StringBuilder title = new StringBuilder(getDisplayColumnName()).append(" (");
        Id categoryId = getCategoryId();
        if (Id.isValid(categoryId)) {
            String typeTitle = typeTitles.get(categoryId);
            // Only found titles are cached, so a missing category is queried again on each call.
            if (typeTitle == null) {
                try {
                    typeTitle = GradebookTypeDAO.get().loadById(categoryId).getDisplayedTitle();
                    typeTitles.put(categoryId, typeTitle);
                } catch (KeyNotFoundException e) {
                    // a missing category is left out
                }
            }
            if (typeTitle != null) {
                title.append(typeTitle).append(", ");
            }
        }
        return title.append(gf.formatPoints(getPoints())).append(")").toString();
    }

    /**
     * An empty display title counts as absent, so both null and "" fall back to getTitle,
     * including its localization of calculated outcome titles.
     */
    public String getDisplayColumnName() {
        if (getDisplayTitle() == null || getDisplayTitle().length() == 0) {
            return getTitle();
        } else {
            return getDisplayTitle();
        }
    }

    public void setPosition(int _position) {
        this._position = _position;
    }

    public void setMaxAttempts(int multipleAttempts) {
        this._maxAttempts = multipleAttempts;
    }

    /**
     * Returns the raw number inside the RowVersion.
     */
    public long getVersion() {
        if (_bookVersionNumber == null) { throw new IllegalStateException(); }
        return _bookVersionNumber.getValue();
    }

    public void setVersion(RowVersion bookVersionNumber) {
        if (bookVersionNumber == null) { throw new IllegalStateException(); }
        _bookVersionNumber = bookVersionNumber;
    }

    /**
     * Any calculation type except NON_CALCULATED counts, so TOTAL, WEIGHTED_TOTAL, AVERAGE and
     * MINMAX items are calculated.
     */
    public boolean isCalculated() {
        return _calculatedInd != CalculationType.NON_CALCULATED;
    }

    public Id getGradingSchemaId() {
        return _gradingSchemaId;
    }

    public void setGradingSchemaId(Id schemaId) {
        _gradingSchemaId = schemaId;
    }

    public Id getSecondaryGradingSchemaId() {
        return _secondaryGradingSchemaId;
    }

    public void setSecondaryGradingSchemaId(Id gradingSchemaId) {
        _secondaryGradingSchemaId = gradingSchemaId;
    }

    public double getPoints() {
        return _points;
    }

    /**
     * Returns the localized version of the points.
     */
    public String getDisplayPoints() {
        // Uses the current user's locale, so the same 12.5 points can print with a comma or a
        // period as decimal mark.
        BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
        return locale.formatNumber(_points);
    }

    public void setPoints(double _points) {
        this._points = _points;
    }

    public boolean isDeleted() {
        return _deleted;
    }

    public void setDeleted(boolean deleted) {
        this._deleted = deleted;
    }

    @Override
    public String toString() {
        // Only the course external id, version, raw title and position are printed; a null course
        // id shows as "(null)".
        StringBuffer sb = new StringBuffer();

        sb.append("GradableItem[");

        sb.append("[bookID(courseId):").append(_courseId == null ? "(null)" : _courseId.getExternalString()).append("]");

        sb.append("[bookVersion:").append(_bookVersionNumber).append("]");

        sb.append("[title:").append(_title).append("]");

        sb.append("[position:").append(_position).append("]");

        sb.append("]");

        return sb.toString();
    }

    /**
     * Calls straight through getId(), so the item must have an id.
     */
    public String getExternalId() {
        return getId().toExternalString();
    }

    public Calendar getDateModified() {
        return _dateModified;
    }

    public void setDateModified(Calendar dateModified) {
        _dateModified = dateModified;
    }

    @Length(max = 255, message = "grade.item.validation.link.ref.id.length")
    public String getLinkId() {
        return _linkId;
    }

    public void setLinkId(String linkId) {
        _linkId = linkId;
    }

    @Length(max = 255, message = "grade.item.validation.ext.analysis.url.length")
    public String getExternalAnalysisUrl() {
        return _analysisUrl;
    }

    public void setExternalAnalysisUrl(String analysisUrl) {
        this._analysisUrl = analysisUrl;
    }

    @Length(max = 255, message = "grade.item.validation.attempt.handler.url.length")
    public String getExternalAttemptHandlerUrl() {
        return _externalAttemptHandlerUrl;
    }

    public void setExternalAttemptHandlerUrl(String externalAttemptHandler) {
        this._externalAttemptHandlerUrl = externalAttemptHandler;
    }

    public Id getCourseContentId() {
        return _courseContentId;
    }

    public void setCourseContentId(Id courseContentId) {
        this._courseContentId = courseContentId;
    }

    /**
     * Loads the content at most once. A missing row (KeyNotFoundException) is remembered as null.
     * Other persistence failures are rethrown unchecked without setting the flag, so a later call
     * tries again. A null content id returns null at once and sets nothing.
     */
    public Content getCourseContent() {
        if (courseContentLoaded) {
            return courseContent;
        }

        if (_courseContentId == null) {
            // This gradebook item doesn't have an associated course content
            return null;
        }

        try {
            courseContent = ContentDbLoader.Default.getInstance().loadById(_courseContentId);
        } catch (KeyNotFoundException e) {
            // Intentionally left blank; courseContent is already null
        } catch (PersistenceException e) {
            throw new PersistenceRuntimeException(e);
        }

        courseContentLoaded = true;

        return courseContent;
    }

    /**
     * Sets the content already loaded with the item, so getCourseContent does not load it again.
     */
    public void setCourseContent(Content content) {
        courseContent = content;
        courseContentLoaded = true;
    }

    public Id getAssessmentId() {
        return _assessmentId;
    }

    public void setAssessmentId(Id assessmentId) {
        this._assessmentId = assessmentId;
    }

    public boolean isSingleAttempt() {
        return _singleAttempt;
    }

    public void setSingleAttempt(boolean singleAttempt) {
        this._singleAttempt = singleAttempt;
    }

    /**
     * Manual means no course content link, no assessment link and not calculated; any one of the
     * three makes the item non-manual.
     */
    public boolean isManual() {
        return _courseContentId == null && _assessmentId == null && !isCalculated();
    }

    @Length(max = 65, message = "grade.item.validation.score.provider.handle.length")
    public String getScoreProviderHandle() {
        return scoreProviderHandle;
    }

    public void setScoreProviderHandle(String scoreProviderHandle) {
        this.scoreProviderHandle = scoreProviderHandle;
    }

    public void setGradingSchema(GradingSchema schema) {
        _gradingSchema = schema;
    }

    public GradingSchema getGradingSchema() {
        return _gradingSchema;
    }

    /**
     * The item's points possible are passed with the score, so the schema converts relative to
     * this column's maximum.
     */
    public String getSchemaValue(Double score) {
        return getGradingSchema().getSchemaValue(score, getPoints());
    }

    /**
     * The reverse of getSchemaValue, scaled by the same points possible.
     */
    public Double getScore(String schemaValue) {
        return getGradingSchema().getScore(schemaValue, getPoints());
    }

    public Id getGradingPeriodId() {
        return _gradingPeriodId;
    }

    public void setGradingPeriodId(Id periodId) {
        this._gradingPeriodId = periodId;
    }

    public boolean isVisibleInAllTerms() {
        return _visibleInAllTerms;
    }

    public void setVisibleInAllTerms(boolean visibleInAllTerms) {
        this._visibleInAllTerms = visibleInAllTerms;
    }

    public boolean isVisibleInBook() {
        return _visibleInBook;
    }

    public void setVisibleInBook(boolean visibleInBook) {
        this._visibleInBook = visibleInBook;
    }

    public boolean isVisibleToStudents() {
        return _visibleToStudents;
    }

    public void setVisibleToStudents(boolean visibleToStudents) {
        this._visibleToStudents = visibleToStudents;
    }

    public String getCategory() {
        return _category;
    }

    public void setCategory(String category) {
        this._category = category;
    }

    /**
     * Example: a scorable, non-calculated column with 0 points is a grade item only when
     * includeExtraCredits is true; any calculated or non-scorable column never is.
     */
    public boolean isGradeItem(boolean includeExtraCredits) {
        return _scorable && _calculatedInd == CalculationType.NON_CALCULATED && (_points > 0.0 || includeExtraCredits);
    }

    /**
     * if not set will return 0.0d otherwise weight
     */
    public double getWeight() {
        // The float is widened to double, so a stored 0.1F comes back as about 0.10000000149
        // rather than exactly 0.1.
        return weight == null ? 0.0d : weight.floatValue();
    }

    public void setWeight(float weight) {
        this.weight = Float.valueOf(weight);
    }

    public boolean isShowStatsToStudent() {
        return _showStatsToStudent;
    }

    public void setShowStatsToStudent(boolean showStatsToStudent) {
        _showStatsToStudent = showStatsToStudent;
    }

    /**
     * An item with no id yet skips the formula query and answers false, since no formula can name
     * it.
     */
    public boolean isUsedInCalculation() {
        if (getId().equals(Id.UNSET_ID)) { return false; }

        return CumulativeGradingFormulaDAO.get().isItemUsedInCalculation(getId());
    }

    public boolean isAllowMultipleAttempts() {
        // 1 -> single attempt
        return (_maxAttempts == 1 ? false : true);
    }

    public boolean isAllowUnlimitedAttempts() {
        // 0 -> unlimited attempts
        return (_maxAttempts == 0 ? true : false);
    }

    /**
     * Overloads equals with a GradableItem parameter, so it runs only where the argument's static
     * type is GradableItem. A null argument throws NullPointerException, and ids are compared with
     * Id.equals.
     */
    public boolean equals(GradableItem i) {
        return i.getId().equals(this.getId());
    }
}
