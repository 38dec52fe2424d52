/*
 * Serializes a Gradebook into a DOM tree under a GRADEBOOK element, with one private helper per
 * kind of record. Each helper builds an element that its caller appends with appendChild. persist
 * walks the gradebook's collections in a fixed order and nests the helpers: persistGradableItem
 * calls persistGradeDetail, which calls persistAttempt, and persistGradingSchema calls
 * persistGradingSchemaSymbol. Ids go through the inherited persistId and persistMappedId, and in
 * most places the id that persistMappedId returns is written back onto the source object, so the
 * export changes the gradebook passed in. Outcome definitions and attempts also register
 * old-to-new id pairs in the context reached through _pm.
 */
package blackboard.platform.gradebook2.integration;

import blackboard.base.FormattedText;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.platform.gradebook2.CourseUserInformation;
import blackboard.platform.gradebook2.CumulativeGradingFormula;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GradeHistoryEntry;
import blackboard.platform.gradebook2.GradebookCustomView;
import blackboard.platform.gradebook2.GradebookSettings;
import blackboard.platform.gradebook2.GradebookStudentInfoLayout;
import blackboard.platform.gradebook2.GradebookType;
import blackboard.platform.gradebook2.GradingPeriod;
import blackboard.platform.gradebook2.GradingSchema;
import blackboard.platform.gradebook2.GradingSchemaSymbol;
import blackboard.platform.gradebook2.GroupView;
import blackboard.platform.gradebook2.impl.FullAttempt;
import blackboard.xml.XmlUtil;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GradebookXmlPersister extends BaseXmlPersister implements GradebookXmlDef
{
  /**
   * Builds one GRADEBOOK element holding every section, and the caller attaches it in the same way
   * that this method appends the helpers' results. includeGradeHistory counts only when
   * includeUserData is true. For example, persist(gb, doc, false, true) writes neither
   * HIDDEN_COURSE_USERS nor GRADE_HISTORY_ENTRIES, and no OUTCOMEDEFINITION gets an OUTCOMES
   * element. A PersistenceException from any helper ends the export with no element returned, even
   * though some ids may already have been rewritten on gb.
   */
  public Element persist(Gradebook gb, Document doc, boolean includeUserData, boolean includeGradeHistory)
      throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "GRADEBOOK", null);

    // Container elements are built before their loops, so an empty collection still yields an
    // empty container, such as an empty CATEGORIES.
    Element categoriesElement = XmlUtil.buildChildElement(doc, rootElement, "CATEGORIES", null);
    for (GradebookType type : gb.getTypes())
    {
      categoriesElement.appendChild(persistGradebookType(type, doc));
    }

    Element scalesElement = XmlUtil.buildChildElement(doc, rootElement, "SCALES", null);
    for (GradingSchema schema : gb.getGradingSchemas())
    {
      scalesElement.appendChild(persistGradingSchema(schema, doc));
    }

    Element periodsElement = XmlUtil.buildChildElement(doc, rootElement, "GRADING_PERIODS", null);
    for (GradingPeriod period : gb.getGradingPeriods())
    {
      periodsElement.appendChild(persistGradingPeriod(period, doc));
    }

    Element OutcomeDefinitionsElement = XmlUtil.buildChildElement(doc, rootElement, "OUTCOMEDEFINITIONS", null);
    for (GradableItem item : gb.getGradableItems())
    {
      // includeUserData is passed on as includeGrades, so outcomes and their attempts are written
      // only together with user data.
      OutcomeDefinitionsElement.appendChild(persistGradableItem(gb, item, doc, includeUserData));
    }

    Element formulaElements = XmlUtil.buildChildElement(doc, rootElement, "FORMULAE", null);
    for (CumulativeGradingFormula formula : gb.getFormulae())
    {
      formulaElements.appendChild(persistFormula(formula, doc));
    }

    Element viewsElement = XmlUtil.buildChildElement(doc, rootElement, "CUSTOM_VIEWS", null);
    for (GradebookCustomView view : gb.getViews())
    {
      viewsElement.appendChild(persistView(view, doc));
    }

    // Settings form a single child rather than a list, and building it also replaces three ids on
    // the settings object.
    rootElement.appendChild(persistGradebookSettings(gb.getGradebookSettings(), doc));

    Element layoutElement = XmlUtil.buildChildElement(doc, rootElement, "STUDENT_INFO_LAYOUTS", null);
    for (GradebookStudentInfoLayout layout : gb.getStudentInfoLayouts())
    {
      layoutElement.appendChild(persistStudentInfoLayout(layout, doc));
    }

    if (includeUserData)
    {
      Element hiddenCourseUsersElement = XmlUtil.buildChildElement(doc, rootElement, "HIDDEN_COURSE_USERS", null);
      for (Id courseUserId : gb.getHiddenCourseUsers())
      {
        // Each hidden course user becomes its own COURSEMEMBERSHIPID child with the id written
        // under the name value. Unlike most calls here, the returned id is not stored anywhere.
        persistMappedId(courseUserId, XmlUtil.buildChildElement(doc, hiddenCourseUsersElement, "COURSEMEMBERSHIPID", null),
                        "value");
      }

      if (includeGradeHistory)
      {
        // Reached only inside the includeUserData branch, so history is never exported without
        // user data.
        Element gradeHistoryElement = XmlUtil.buildChildElement(doc, rootElement, "GRADE_HISTORY_ENTRIES", null);
        for (GradeHistoryEntry entry : gb.getGradeHistoryEntries())
        {
          gradeHistoryElement.appendChild(persistGradeHistoryEntry(entry, doc));
        }
      }
    }

    return rootElement;
  }

  private Element persistGradebookSettings(GradebookSettings settings, Document doc) throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "SETTINGS", null);

    // Each setter stores the id that persistMappedId returns, so after export the settings hold
    // those ids rather than the ones read just before.
    settings.setDefaultCustomViewId(persistMappedId(settings.getDefaultCustomViewId(),
                                         XmlUtil.buildChildElement(doc, rootElement, "DEFAULT_CUSTOM_VIEW_ID", null),
                                         "value"));

    settings.setDefaultGradingPeriodId(persistMappedId(settings.getDefaultGradingPeriodId(),
                                                 XmlUtil.buildChildElement(doc, rootElement, "DEFAULT_GRADING_PERIOD_ID", null),
                                                 "value"));

    settings.setPublicItemId(persistMappedId(settings.getPublicItemId(),
                                             XmlUtil.buildChildElement(doc, rootElement, "PUBLIC_ITEM__ID", null), "value"));

    // Booleans pass through String.valueOf and come out as true or false. The frozen-column count
    // is written as its plain decimal form.
    XmlUtil.buildChildValueElement(doc, rootElement, "SHOWFIRSTLAST", String.valueOf(settings.isFirstLastVisible()));
    XmlUtil.buildChildValueElement(doc, rootElement, "SHOWLASTFIRST", String.valueOf(settings.isLastFirstVisible()));
    XmlUtil.buildChildValueElement(doc, rootElement, "SHOWSTUDENTID", String.valueOf(settings.isStudentIdVisible()));
    XmlUtil.buildChildValueElement(doc, rootElement, "SHOWUSERID", String.valueOf(settings.isUserIdVisible()));
    XmlUtil.buildChildValueElement(doc, rootElement, "NUM_FROZEN_COLUMNS", String.valueOf(settings.getNumFrozenColumns()));
    // The weight type goes through XmlUtil.writeEnum rather than name(), unlike the scale type and
    // calculation type elsewhere in this class.
    XmlUtil.buildChildValueElement(doc, rootElement, "WEIGHTTYPE", XmlUtil.writeEnum(settings.getWeightType()));

    return rootElement;
  }

  private Element persistGradebookType(GradebookType type, Document doc) throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "CATEGORY", null);

    // persistId writes the category's own id. The item, formula and view code later refers to
    // categories by id through CATEGORYID.
    persistId(type, rootElement);

    XmlUtil.buildChildValueElement(doc, rootElement, "TITLE", type.getTitle());
    // DESCRIPTION uses buildChildElement, as do the other free-text fields in this class, while
    // short values use buildChildValueElement.
    XmlUtil.buildChildElement(doc, rootElement, "DESCRIPTION", type.getDescription());
    XmlUtil.buildChildValueElement(doc, rootElement, "ISUSERDEFINED", String.valueOf(type.getUserDefined()));
    XmlUtil.buildChildValueElement(doc, rootElement, "ISCALCULATED", String.valueOf(type.isCalculated()));
    XmlUtil.buildChildValueElement(doc, rootElement, "ISSCORABLE", String.valueOf(type.isScorable()));

    return rootElement;
  }

  private Element persistGradingSchema(GradingSchema schema, Document doc) throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "SCALE", null);

    persistId(schema, rootElement);

    XmlUtil.buildChildValueElement(doc, rootElement, "TITLE", schema.getTitle());
    XmlUtil.buildChildElement(doc, rootElement, "DESCRIPTION", schema.getDescription());
    XmlUtil.buildChildValueElement(doc, rootElement, "ISUSERDEFINED", String.valueOf(schema.isUserDefined()));
    XmlUtil.buildChildValueElement(doc, rootElement, "ISTABULARSCALE", String.valueOf(schema.isTabular()));
    XmlUtil.buildChildValueElement(doc, rootElement, "ISPERCENTAGE", String.valueOf(schema.isPercentage()));
    XmlUtil.buildChildValueElement(doc, rootElement, "ISNUMERIC", String.valueOf(schema.isNumeric()));
    // name() writes the enum constant's identifier, so renaming a constant changes the exported
    // value.
    XmlUtil.buildChildValueElement(doc, rootElement, "TYPE", schema.getScaleType().name());
    XmlUtil.buildChildValueElement(doc, rootElement, "VERSION", String.valueOf(schema.getVersion()));

    // SYMBOLS is the one container that is left out when empty, so a scale with no symbols has no
    // SYMBOLS element at all.
    if (!schema.getSymbols().isEmpty())
    {
      Element symbolsElement = XmlUtil.buildChildElement(doc, rootElement, "SYMBOLS", null);
      for (GradingSchemaSymbol symbol : schema.getSymbols())
      {
        symbolsElement.appendChild(persistGradingSchemaSymbol(symbol, doc));
      }
    }

    return rootElement;
  }

  private Element persistGradingSchemaSymbol(GradingSchemaSymbol symbol, Document doc) throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "SYMBOL", null);

    persistId(symbol, rootElement);

    // The symbol's text is stored under TITLE, not under a SYMBOL-named child.
    XmlUtil.buildChildValueElement(doc, rootElement, "TITLE", symbol.getSymbol());
    // Both bounds and the absolute translation are written with String.valueOf on whatever numeric
    // type the symbol returns.
    XmlUtil.buildChildValueElement(doc, rootElement, "LOWERBOUND", String.valueOf(symbol.getLowerBound()));
    XmlUtil.buildChildValueElement(doc, rootElement, "UPPERBOUND", String.valueOf(symbol.getUpperBound()));
    XmlUtil.buildChildValueElement(doc, rootElement, "ABSOLUTETRANSLATION", String.valueOf(symbol.getAbsoluteTranslation()));

    return rootElement;
  }

  private Element persistGradableItem(Gradebook gb, GradableItem item, Document doc, boolean includeGrades) throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "OUTCOMEDEFINITION", null);

    // The id is captured before persistId because the code then reads item.getId() again as the
    // post-persist id. The old id serves both as the external string registered with the context
    // and as the key for the grade-details lookup below.
    Id itemIdBefore = item.getId();
    persistId(item, rootElement);

    // Maps an OutcomeDefinition-typed id, built from the old id's external string, to the item's
    // current id in the persistence context.
    _pm.getContext().registerReference(
        Id.generateId(OutcomeDefinition.DATA_TYPE, itemIdBefore.getExternalString()),
        item.getId());

    // Six optional references follow the same pattern: each is written as its own child, and the
    // returned id is stored back on the item, replacing the one read.
    item.setCategoryId(persistMappedId(item.getCategoryId(),
                                       XmlUtil.buildChildElement(doc, rootElement, "CATEGORYID", null), "value"));

    item.setGradingSchemaId(persistMappedId(item.getGradingSchemaId(),
                                            XmlUtil.buildChildElement(doc, rootElement, "SCALEID", null), "value"));

    item.setSecondaryGradingSchemaId(persistMappedId(item.getSecondaryGradingSchemaId(),
                                                     XmlUtil.buildChildElement(doc, rootElement, "SECONDARY_SCALEID", null), "value"));

    item.setCourseContentId(persistMappedId(item.getCourseContentId(),
                                            XmlUtil.buildChildElement(doc, rootElement, "CONTENTID", null), "value"));

    item.setGradingPeriodId(persistMappedId(item.getGradingPeriodId(),
                                            XmlUtil.buildChildElement(doc, rootElement, "GRADING_PERIODID", null), "value"));

    item.setAssessmentId(persistMappedId(item.getAssessmentId(),
                                         XmlUtil.buildChildElement(doc, rootElement, "ASIDATAID", null), "value"));

    Element datesElement = XmlUtil.buildChildElement(doc, rootElement, "DATES", null);
    // All three dates go through XmlUtil.formatDate, which receives the raw value, including a due
    // date the item may not have.
    XmlUtil.buildChildValueElement(doc, datesElement, "CREATED", XmlUtil.formatDate(item.getDateAdded()));
    XmlUtil.buildChildValueElement(doc, datesElement, "UPDATED", XmlUtil.formatDate(item.getDateModified()));
    XmlUtil.buildChildValueElement(doc, datesElement, "DUE", XmlUtil.formatDate(item.getDueDate()));

    XmlUtil.buildChildValueElement(doc, rootElement, "TITLE", item.getTitle());
    XmlUtil.buildChildValueElement(doc, rootElement, "DISPLAY_TITLE", item.getDisplayTitle());

    FormattedText description = item.getDescription();

    // A null description writes no DESCRIPTION element. A description whose text is null still
    // gets DESCRIPTION, with an empty TEXT, followed by TYPE.
    if (description != null)
    {
      String descriptionText = description.getText();

      if (descriptionText == null)
      {
        descriptionText = "";
      }

      Element descriptionElement = XmlUtil.buildChildElement(doc, rootElement, "DESCRIPTION", null);
      XmlUtil.buildChildElement(doc, descriptionElement, "TEXT", descriptionText);
      // Calls item.getDescription() again instead of reusing description, and both refer to the
      // same non-null value checked above.
      XmlUtil.buildChildValueElement(doc, descriptionElement, "TYPE", DbFormattedTextMapping.typeToString(item.getDescription().getType()));
    }

    XmlUtil.buildChildValueElement(doc, rootElement, "POSITION", String.valueOf(item.getPosition()));
    XmlUtil.buildChildValueElement(doc, rootElement, "VERSION", String.valueOf(item.getVersion()));
    XmlUtil.buildChildValueElement(doc, rootElement, "DELETED", String.valueOf(item.isDeleted()));
    XmlUtil.buildChildValueElement(doc, rootElement, "EXTERNALREF", item.getLinkId());
    XmlUtil.buildChildValueElement(doc, rootElement, "HANDLERURL", item.getExternalAttemptHandlerUrl());
    XmlUtil.buildChildValueElement(doc, rootElement, "ANALYSISURL", item.getExternalAnalysisUrl());
    // WEIGHT is written as 0 for every item, whatever the item holds.
    XmlUtil.buildChildValueElement(doc, rootElement, "WEIGHT", String.valueOf(0));
    XmlUtil.buildChildValueElement(doc, rootElement, "POINTSPOSSIBLE", String.valueOf(item.getPoints()));
    XmlUtil.buildChildValueElement(doc, rootElement, "ISVISIBLE", String.valueOf(item.isVisibleToStudents()));
    XmlUtil.buildChildValueElement(doc, rootElement, "VISIBLE_BOOK", String.valueOf(item.isVisibleInBook()));
    XmlUtil.buildChildValueElement(doc, rootElement, "VISIBLE_ALL_TERMS", String.valueOf(item.isVisibleInAllTerms()));
    XmlUtil.buildChildValueElement(doc, rootElement, "SHOW_STATS_TO_STUDENT", String.valueOf(item.isShowStatsToStudent()));
    XmlUtil.buildChildValueElement(doc, rootElement, "HIDEATTEMPT", String.valueOf(item.isHideAttempt()));
    // getAggregationModel() and, below, getCalculatedInd() are dereferenced without checks, so
    // both must be non-null or the export fails with a NullPointerException.
    XmlUtil.buildChildValueElement(doc, rootElement, "AGGREGATIONMODEL", item.getAggregationModel().getValue());
    XmlUtil.buildChildValueElement(doc, rootElement, "SCORE_PROVIDER_HANDLE", item.getScoreProviderHandle());
    XmlUtil.buildChildValueElement(doc, rootElement, "SINGLE_ATTEMPT", String.valueOf(item.isSingleAttempt()));
    XmlUtil.buildChildValueElement(doc, rootElement, "CALCULATIONTYPE", item.getCalculatedInd().name());
    XmlUtil.buildChildValueElement(doc, rootElement, "ISCALCULATED", String.valueOf(item.isCalculated()));
    XmlUtil.buildChildValueElement(doc, rootElement, "ISSCORABLE", String.valueOf(item.isScorable()));
    // The element named MULTIPLEATTEMPTS carries the maximum attempt count, not a flag.
    XmlUtil.buildChildValueElement(doc, rootElement, "MULTIPLEATTEMPTS", String.valueOf(item.getMaxAttempts()));

    if (includeGrades)
    {
      // OUTCOMES is created whenever grades are included, and it stays empty when the item has no
      // grade details.
      Element outcomesElement = XmlUtil.buildChildElement(doc, rootElement, "OUTCOMES", null);
      // The lookup uses itemIdBefore, because the grade-details map is read by the id the item had
      // before persistId ran. The raw List cast is unchecked.
      List<GradeDetail> grades = (List) gb.getGradeDetails().get(itemIdBefore);
      Map<Id, List<FullAttempt>> attempts = gb.getAttemptDetails();

      if (grades != null)
      {
        for (GradeDetail grade : grades)
        {
          // attempts.get(grade.getId()) is evaluated before persistGradeDetail runs persistId on
          // the grade, so attempts are looked up by the grade's pre-persist id. A missing key
          // passes null and produces an empty ATTEMPTS.
          outcomesElement.appendChild(persistGradeDetail(grade, attempts.get(grade.getId()), doc));
        }
      }
    }

    return rootElement;
  }

  private Element persistGradeDetail(GradeDetail gd, List<FullAttempt> attempts, Document doc) throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "OUTCOME", null);

    persistId(gd, rootElement);

    // The course membership id is mapped and stored back on the grade detail before any other
    // field is written.
    gd.setCourseUserId(persistMappedId(gd.getCourseUserId(), XmlUtil.buildChildElement(doc, rootElement, "COURSEMEMBERSHIPID", null),
                                      "value"));

    XmlUtil.buildChildValueElement(doc, rootElement, "MANUAL_CHANGE", String.valueOf(gd.isManualChangeIndicator()));
    XmlUtil.buildChildValueElement(doc, rootElement, "EXEMPT", String.valueOf(gd.isExempt()));
    // OVERRIDE_SCORE sits inside the manual-grade check, so a detail with a manual score but a
    // null manual grade writes neither element. A score of 87.5 is unboxed and written as 87.5.
    if (gd.getManualGrade() != null)
    {
      XmlUtil.buildChildElement(doc, rootElement, "OVERRIDE_GRADE", gd.getManualGrade());
      if (gd.getManualScore() != null)
      {
        XmlUtil.buildChildElement(doc, rootElement, "OVERRIDE_SCORE", Double.toString(gd.getManualScore()));
      }
    }

    // Comment elements appear only when the comment object exists and its isEmpty() is false. Only
    // the text is written, not the text type.
    if (gd.getInstructorComments() != null && !gd.getInstructorComments().isEmpty())
    {
      XmlUtil.buildChildElement(doc, rootElement, "INSTRUCTOR_COMMENTS", gd.getInstructorComments().getText());
    }

    if (gd.getStudentComments() != null && !gd.getStudentComments().isEmpty())
    {
      XmlUtil.buildChildElement(doc, rootElement, "FEEDBACK_TO_USER", gd.getStudentComments().getText());
    }

    // ATTEMPTS is always present, and it is empty when attempts is null.
    Element attemptsElement = XmlUtil.buildChildElement(doc, rootElement, "ATTEMPTS", null);

    if (attempts != null)
    {
      for (FullAttempt attempt : attempts)
      {
        attemptsElement.appendChild(persistAttempt(attempt, doc));
      }
    }

    return rootElement;
  }

  private Node persistGradeHistoryEntry(GradeHistoryEntry entry, Document doc) throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "GRADE_HISTORY_ENTRY", null);

    // The user and gradable item ids are mapped and stored back on the entry, as for other
    // records. The entry itself gets no persistId call.
    entry.setUserId(persistMappedId(entry.getUserId(),
                                    XmlUtil.buildChildElement(doc, rootElement, "USERID", null), "value"));

    entry.setGradableItemId(persistMappedId(entry.getGradableItemId(),
                                            XmlUtil.buildChildElement(doc, rootElement, "GRADABLE_ITEM_ID", null), "value"));

    XmlUtil.buildChildValueElement(doc, rootElement, "USERNAME", entry.getUsername());
    XmlUtil.buildChildValueElement(doc, rootElement, "FIRSTNAME", entry.getFirstname());
    XmlUtil.buildChildValueElement(doc, rootElement, "LASTNAME", entry.getLastname());
    XmlUtil.buildChildValueElement(doc, rootElement, "GRADE", entry.getScore());
    // Objects.toString with a null default keeps a missing comment as null rather than turning it
    // into the text null before it reaches buildChildElement.
    XmlUtil.buildChildElement(doc, rootElement, "INSTRUCTOR_COMMENTS", Objects.toString(entry.getInstructorComment(), null));
    XmlUtil.buildChildElement(doc, rootElement, "FEEDBACK_TO_USER", Objects.toString(entry.getForStudentComment(), null));
    // DELETE goes through XmlUtil.writeBoolean, while most other booleans in this class use
    // String.valueOf.
    XmlUtil.buildChildValueElement(doc, rootElement, "DELETE", XmlUtil.writeBoolean(entry.isAttemptDeleted()));
    XmlUtil.buildChildValueElement(doc, rootElement, "DATEATTEMPTED",
                                   XmlUtil.formatDate(entry.getAttemptCreationDate()));
    XmlUtil.buildChildValueElement(doc, rootElement, "DATE_LOGGED", XmlUtil.formatDate(entry.getDateLogged()));

    // EXEMPT is written only for exemption events. getExempt() must then be non-null, because
    // booleanValue() unboxes it.
    if (entry.isExemptionEvent())
    {
      XmlUtil.buildChildValueElement(doc, rootElement, "EXEMPT", String.valueOf(entry.getExempt().booleanValue()));
    }

    // getModifierIpAddress() must be non-null because length() is called on it. An empty string
    // leaves out MODIFIER_ADDRESS.
    if (entry.getModifierIpAddress().length() > 0)
    {
      XmlUtil.buildChildValueElement(doc, rootElement, "MODIFIER_ADDRESS", entry.getModifierIpAddress());
    }

    // The whole modifier block depends on a non-null modifier id. Within it, the username and
    // names are always written, and the role only when present.
    if (entry.getModifierId() != null)
    {
      entry.setModifierId(persistMappedId(entry.getModifierId(),
                                          XmlUtil.buildChildElement(doc, rootElement, "MODIFIER_ID", null),
                                          "value"));
      XmlUtil.buildChildValueElement(doc, rootElement, "MODIFIER_USERNAME", entry.getModifierUsername());
      XmlUtil.buildChildValueElement(doc, rootElement, "MODIFIER_FIRSTNAME", entry.getModifierFirstname());
      XmlUtil.buildChildValueElement(doc, rootElement, "MODIFIER_LASTNAME", entry.getModifierLastname());

      if (entry.getModifierRole() != null)
      {
        XmlUtil.buildChildValueElement(doc, rootElement, "MODIFIER_ROLE", entry.getModifierRole());
      }
    }

    return rootElement;
  }

  private Element persistAttempt(FullAttempt attempt, Document doc) throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "ATTEMPT", null);

    // Follows the same pattern as persistGradableItem: the old id is captured before persistId so
    // that it can be registered, under the Attempt data type, against the attempt's current id.
    Id idBefore = attempt.getId();
    persistId(attempt, rootElement);

    _pm.getContext().registerReference(
        Id.generateId(Attempt.DATA_TYPE, idBefore.getExternalString()),
        attempt.getId());

    // The linked assessment attempt id is written as RESULTOBJECTID and the mapped value is stored
    // back on the attempt.
    attempt.setAssessmentAttemptId(persistMappedId(attempt.getAssessmentAttemptId(),
                                                   XmlUtil.buildChildElement(doc, rootElement, "RESULTOBJECTID", null), "value"));

    XmlUtil.buildChildValueElement(doc, rootElement, "SCORE", String.valueOf(attempt.getScore()));
    XmlUtil.buildChildValueElement(doc, rootElement, "GRADE", attempt.getGrade());
    // getStatus() must be non-null. The status is exported through its XML name rather than its
    // enum name.
    XmlUtil.buildChildValueElement(doc, rootElement, "STATUS", attempt.getStatus().getXmlName());

    XmlUtil.buildChildValueElement(doc, rootElement, "DATEATTEMPTED", XmlUtil.formatDate(attempt.getAttemptDate()));
    XmlUtil.buildChildValueElement(doc, rootElement, "EXTERNALREF", attempt.getLinkRefId());
    // Student comments are passed as they are, while instructor comments and notes go through
    // Objects.toString with a null default, so nulls stay null.
    XmlUtil.buildChildElement(doc, rootElement, "STUDENTCOMMENTS", attempt.getAssignmentStudentComments());
    XmlUtil.buildChildElement(doc, rootElement, "INSTRUCTORCOMMENTS", Objects.toString(attempt.getFeedbackToUser(), null));
    XmlUtil.buildChildElement(doc, rootElement, "INSTRUCTORNOTES", Objects.toString(attempt.getInstructorNotes(), null));
    XmlUtil.buildChildValueElement(doc, rootElement, "COMMENTISPUBLIC", String.valueOf(attempt.isCommentPublic()));
    XmlUtil.buildChildValueElement(doc, rootElement, "LATEST", String.valueOf(attempt.isLatest()));
    XmlUtil.buildChildValueElement(doc, rootElement, "EXEMPT", String.valueOf(attempt.isExempt()));

    // The group attempt id is mapped after the comment fields, so GROUP_ATTEMPT_ID follows them in
    // the output, and the result replaces the attempt's value.
    attempt.setGroupAttemptId(persistMappedId(attempt.getGroupAttemptId(),
                                              XmlUtil.buildChildElement(doc, rootElement, "GROUP_ATTEMPT_ID", null),
                                              "value"));

    // A submission is written only when present. Unlike the item description, its text is not
    // defaulted to an empty string when null.
    if (attempt.getStudentSubmission() != null)
    {
      Element bodyElement = XmlUtil.buildChildElement(doc, rootElement, "STUDENTSUBMISSION", null);
      XmlUtil.buildChildElement(doc, bodyElement, "TEXT", attempt.getStudentSubmission().getText());
      XmlUtil.buildChildValueElement(doc, bodyElement, "TYPE", DbFormattedTextMapping.typeToString(attempt.getStudentSubmission().getType()));
    }

    return rootElement;
  }

  private Element persistGradingPeriod(GradingPeriod period, Document doc) throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "GRADING_PERIOD", null);

    persistId(period, rootElement);

    XmlUtil.buildChildValueElement(doc, rootElement, "TITLE", period.getTitle());
    XmlUtil.buildChildElement(doc, rootElement, "DESCRIPTION", period.getDescription());

    XmlUtil.buildChildValueElement(doc, rootElement, "POSITION", String.valueOf(period.getPosition()));

    // Both period dates are formatted by XmlUtil.formatDate and written even when a period lacks
    // one.
    XmlUtil.buildChildValueElement(doc, rootElement, "START_DATE", XmlUtil.formatDate(period.getStartDate()));
    XmlUtil.buildChildValueElement(doc, rootElement, "END_DATE", XmlUtil.formatDate(period.getEndDate()));

    return rootElement;
  }

  private Element persistFormula(CumulativeGradingFormula formula, Document doc) throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "FORMULA", null);

    persistId(formula, rootElement);

    // The formula's target item id is mapped and stored back before the aliases are handled.
    formula.setItemId(persistMappedId(formula.getItemId(),
                                      XmlUtil.buildChildElement(doc, rootElement, "GRADABLE_ITEM_ID", null),
                                      "value"));

    XmlUtil.buildChildElement(doc, rootElement, "JSON_TEXT", formula.getJsonFormula());

    // The alias map is both read and updated. Each exported alias's id is replaced by its mapped
    // id, so afterwards the formula's map holds mapped ids.
    Map<String, Id> aliases = formula.getAliases();

    Element aliasesElement = XmlUtil.buildChildElement(doc, rootElement, "ALIASES", null);
    // put only replaces the value under a key already present, so the loop never adds or removes
    // keys.
    for (Map.Entry<String, Id> e : aliases.entrySet())
    {
      String alias = e.getKey();
      Id id = e.getValue();

      // An alias with a null id, an unset id, or an id without a data type gets no ALIAS element
      // and keeps its original value in the map.
      if ((id != null) && id.isSet())
      {
        DataType dt = id.getDataType();
        if (dt != null)
        {
          // ALIAS and NAME are added before the type check, so for an unsupported type they are
          // already in the tree when the exception is thrown.
          Element aliasElement = XmlUtil.buildChildElement(doc, aliasesElement, "ALIAS", null);
          XmlUtil.buildChildValueElement(doc, aliasElement, "NAME", alias);

          // The child name follows the id's data type. A gradable item id is written as
          // GRADABLE_ITEM_ID, a grading period id as GRADING_PERIODID, and a category id as
          // CATEGORYID.
          if (GradableItem.DATA_TYPE.equals(dt))
          {
            Id mappedId = persistMappedId(id, XmlUtil.buildChildElement(doc, aliasElement, "GRADABLE_ITEM_ID", null), "value");
            aliases.put(alias, mappedId);
          }
          else if (GradingPeriod.DATA_TYPE.equals(dt))
          {
            Id mappedId = persistMappedId(id, XmlUtil.buildChildElement(doc, aliasElement, "GRADING_PERIODID", null), "value");
            aliases.put(alias, mappedId);
          }
          else if (GradebookType.DATA_TYPE.equals(dt))
          {
            Id mappedId = persistMappedId(id, XmlUtil.buildChildElement(doc, aliasElement, "CATEGORYID", null), "value");
            aliases.put(alias, mappedId);
          }
          else
          {
            // Any other data type ends the whole export with an unchecked IllegalStateException
            // carrying the type's name, rather than a PersistenceException.
            throw new IllegalStateException(dt.getName());
          }
        }
      }
    }

    return rootElement;
  }

  private Element persistView(GradebookCustomView view, Document doc) throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "CUSTOM_VIEW", null);


    persistId(view, rootElement);

    XmlUtil.buildChildValueElement(doc, rootElement, "TITLE", view.getTitle());
    XmlUtil.buildChildElement(doc, rootElement, "DESCRIPTION", view.getDescription());
    XmlUtil.buildChildElement(doc, rootElement, "JSON_TEXT", view.getJsonText());
    // CONTAINS_USERIDS records isHasUserIds(). Course user ids can also appear among this view's
    // aliases below.
    XmlUtil.buildChildValueElement(doc, rootElement, "CONTAINS_USERIDS", String.valueOf(view.isHasUserIds()));

    // Aliases are handled as in persistFormula: skipped when unusable, otherwise written and
    // replaced in the map by their mapped ids.
    Map<String, Id> aliases = view.getAliases();

    Element aliasesElement = XmlUtil.buildChildElement(doc, rootElement, "ALIASES", null);
    for (Map.Entry<String, Id> e : aliases.entrySet())
    {
      String alias = e.getKey();
      Id id = e.getValue();

      if ((id != null) && id.isSet())
      {
        DataType dt = id.getDataType();
        if (dt != null)
        {
          Element aliasElement = XmlUtil.buildChildElement(doc, aliasesElement, "ALIAS", null);
          XmlUtil.buildChildValueElement(doc, aliasElement, "NAME", alias);

          if (GradableItem.DATA_TYPE.equals(dt))
          {
            Id mappedId = persistMappedId(id, XmlUtil.buildChildElement(doc, aliasElement, "GRADABLE_ITEM_ID", null), "value");
            aliases.put(alias, mappedId);
          }
          else if (GradingPeriod.DATA_TYPE.equals(dt))
          {
            Id mappedId = persistMappedId(id, XmlUtil.buildChildElement(doc, aliasElement, "GRADING_PERIODID", null), "value");
            aliases.put(alias, mappedId);
          }
          else if (GradebookType.DATA_TYPE.equals(dt))
          {
            Id mappedId = persistMappedId(id, XmlUtil.buildChildElement(doc, aliasElement, "CATEGORYID", null), "value");
            aliases.put(alias, mappedId);
          }
          else if (GroupView.DATA_TYPE.equals(dt))
          {
            Id mappedId = persistMappedId(id, XmlUtil.buildChildElement(doc, aliasElement, "GROUP_ID", null), "value");
            aliases.put(alias, mappedId);
          }
          else if (CourseUserInformation.DATA_TYPE.equals(dt))
          {
            Id mappedId = persistMappedId(id, XmlUtil.buildChildElement(doc, aliasElement, "COURSEMEMBERSHIPID", null), "value");
            aliases.put(alias, mappedId);
          }
          else
          {
            // As in persistFormula, an unrecognized data type aborts the export with its name in
            // the exception.
            throw new IllegalStateException(dt.getName());
          }
        }
      }
    }

    return rootElement;
  }

  private Element persistStudentInfoLayout(GradebookStudentInfoLayout layout, Document doc)
      throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "STUDENT_INFO_LAYOUT", null);

    persistId(layout, rootElement);

    XmlUtil.buildChildValueElement(doc, rootElement, "ATTRIBUTE_NAME", layout.getAttributeName());
    // Visibility goes through XmlUtil.writeBoolean, and the position is the plain decimal value of
    // getPosition().
    XmlUtil.buildChildValueElement(doc, rootElement, "ISVISIBLE", XmlUtil.writeBoolean(layout.isVisible()));
    XmlUtil.buildChildValueElement(doc, rootElement, "POSITION", String.valueOf(layout.getPosition()));

    return rootElement;
  }

}
