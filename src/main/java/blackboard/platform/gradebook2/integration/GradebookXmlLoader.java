/*
 * Builds an in-memory Gradebook from a GRADEBOOK XML document. The public load parses the stream
 * into a DOM, and the private overload walks its sections in a fixed order, handing each
 * recognised child element to a matching loadX method that turns it into one domain object.
 * Categories, scales, grading periods and layouts come first, then items with their grades and
 * attempts, then formulas, views and settings, and finally hidden users and grade history.
 * Settings come after items because they read the item list and the legacyGradableItems field that
 * loadItem fills. User-created data is read only when includeUserData is true.
 */
package blackboard.platform.gradebook2.integration;

import blackboard.base.FormattedText;
import blackboard.data.content.Content;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.gradebook.impl.GradeBookSettings;
import blackboard.data.user.User;
import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.platform.gradebook2.AttemptStatus;
import blackboard.platform.gradebook2.BaseGradingSchema;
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
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.impl.FullAttempt;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads through XmlUtil and the _pm and loadId members inherited from BaseXmlLoader. The only
 * state shared between methods is legacyGradableItems: loadItem fills it and loadGradebookSettings
 * reads it. Nothing in this class removes entries from it, so on an instance used for several
 * loads, items from an earlier load stay in the list and also receive a later DISPLAYAVERAGES
 * value.
 */
public class GradebookXmlLoader extends BaseXmlLoader implements GradebookXmlDef
{
  /** Pattern for identifying external IDs. */
  private static final Pattern EXTERNAL_ID_PATTERN = Pattern
      .compile("^_\\d+_\\d+$");

  /** Gradable items that are still using the old way of controlling Show Statistics to Students. */
  private List<GradableItem> legacyGradableItems = new ArrayList<GradableItem>();

  /**
   * Loads the Gradebook XML document from the InputStream. {@inheritDoc}
   */
  public Gradebook load(InputStream is, boolean includeUserData)
      throws IllegalArgumentException, PersistenceException
  {
    // Parses the stream with XmlUtil and delegates to the element overload. The catch takes every
    // Exception, so a wrong root name, non-numeric text or an XML error all reach the caller as a
    // PersistenceException wrapping the cause.
    try
    {
      return load(XmlUtil.createDocFromInputStream(is).getDocumentElement(),
          includeUserData);
    }
    catch (Exception e)
    {
      throw new PersistenceException(e);
    }
  }

  /**
   * Loads data from the specified GRADEBOOK element.
   *
   * @param rootElement
   *          The element to load data from.
   * @param includeUserData
   *          Indicates if user-created data found in the import should be
   *          included or not.
   * @return The Gradebook loaded from the element.
   */
  private Gradebook load(Element rootElement, boolean includeUserData)
      throws IllegalArgumentException, PersistenceException
  {
    // The root must be named exactly GRADEBOOK; any other name is rejected before anything is
    // built.
    if (!rootElement.getNodeName().equals("GRADEBOOK"))
    {
      throw new IllegalArgumentException();
    }

    // Sections are read in the order below because later steps use what earlier ones stored. For
    // example, settings look for the TOTAL item among the items loaded further down.
    Gradebook gradebook = new Gradebook();

    // Load types
    Element categoriesElement = XmlUtil.getFirstNamedElement(rootElement,
        "CATEGORIES", false);
    // CATEGORIES and SCALES are used without a null check, while later sections such as
    // GRADING_PERIODS are guarded, so only those later sections are treated as optional here.
    NodeList catNodeList = categoriesElement.getChildNodes();
    for (int i = 0; i < catNodeList.getLength(); i++)
    {
      Node node = catNodeList.item(i);
      // Child lists also contain whitespace text and other node types. Only elements with the
      // exact expected name are passed on, so unknown children are skipped silently rather than
      // rejected; every section loop below follows this rule.
      if (node.getNodeType() != Node.ELEMENT_NODE
          || !node.getNodeName().equals("CATEGORY"))
      {
        continue;
      }

      // Types are added in document order, and this loop does no duplicate check of its own.
      gradebook.addType(loadGradebookType((Element) node));
    }

    // Load schemas
    Element scalesElement = XmlUtil.getFirstNamedElement(rootElement, "SCALES",
        false);
    NodeList scaleNodeList = scalesElement.getChildNodes();
    for (int i = 0; i < scaleNodeList.getLength(); i++)
    {
      Node node = scaleNodeList.item(i);
      if (node.getNodeType() != Node.ELEMENT_NODE
          || !node.getNodeName().equals("SCALE"))
      {
        continue;
      }

      // Each SCALE becomes a GradingSchema with its symbols. Items refer to these later only
      // through parsed SCALEID and SECONDARY_SCALEID values.
      gradebook.addGradingSchema(loadGradingSchema((Element) node));
    }

    // Load grading periods
    Element periodElement = XmlUtil.getFirstNamedElement(rootElement,
        "GRADING_PERIODS", false);
    // GRADING_PERIODS is optional; when the element is absent, addGradingPeriod is never called.
    if (periodElement != null)
    {
      NodeList entryNodeList = periodElement.getChildNodes();
      for (int i = 0; i < entryNodeList.getLength(); i++)
      {
        Node node = entryNodeList.item(i);
        if (node.getNodeType() != Node.ELEMENT_NODE
            || !node.getNodeName().equals("GRADING_PERIOD"))
        {
          continue;
        }

        gradebook.addGradingPeriod(loadGradingPeriod((Element) node));
      }
    }

    // Load student info layouts
    Element layoutElement = XmlUtil.getFirstNamedElement(rootElement,
        "STUDENT_INFO_LAYOUTS", false);
    // STUDENT_INFO_LAYOUTS is optional in the same way as grading periods.
    if (layoutElement != null)
    {
      NodeList entryNodeList = layoutElement.getChildNodes();
      for (int i = 0; i < entryNodeList.getLength(); i++)
      {
        Node node = entryNodeList.item(i);
        if (node.getNodeType() != Node.ELEMENT_NODE
            || !node.getNodeName().equals("STUDENT_INFO_LAYOUT"))
        {
          continue;
        }

        gradebook.addStudentInfoLayout(loadStudentInfoLayout((Element) node));
      }
    }

    // Load items and optionally grade details and attempts
    Element outcomeDefinitionsElement = XmlUtil.getFirstNamedElement(
        rootElement, "OUTCOMEDEFINITIONS", false);
    // Items are always loaded. The grades and attempts nested under each item are read only when
    // includeUserData is true.
    NodeList odNodeList = outcomeDefinitionsElement.getChildNodes();
    for (int i = 0; i < odNodeList.getLength(); i++)
    {
      Node itemNode = odNodeList.item(i);
      if (itemNode.getNodeType() != Node.ELEMENT_NODE
          || !itemNode.getNodeName().equals("OUTCOMEDEFINITION"))
      {
        continue;
      }

      // Besides building the item, loadItem queues items lacking SHOW_STATS_TO_STUDENT in
      // legacyGradableItems, which the SETTINGS step below reads.
      GradableItem item = loadItem((Element) itemNode);
      Id itemId = item.getId();
      gradebook.addGradableItem(item);

      if (includeUserData)
      {
        Element outcomesElement = XmlUtil.getFirstNamedElement(
            (Element) itemNode, "OUTCOMES", false);
        // A missing OUTCOMES element just leaves the item without grade details.
        if (outcomesElement != null)
        {
          NodeList ocNodeList = outcomesElement.getChildNodes();
          for (int j = 0; j < ocNodeList.getLength(); j++)
          {
            Node gradeNode = ocNodeList.item(j);
            if (gradeNode.getNodeType() != Node.ELEMENT_NODE
                || !gradeNode.getNodeName().equals("OUTCOME"))
            {
              continue;
            }

            GradeDetail gd = loadGradeDetail((Element) gradeNode);
            // loadGradeDetail reads no item reference, so the enclosing item's id is set on each
            // grade here before the grade is stored under that item.
            gd.setGradableItemId(itemId);
            // The grade id becomes the key for the attempts nested inside this OUTCOME.
            Id gradeId = gd.getId();
            gradebook.addGradeDetail(itemId, gd);

            Element attemptsElement = XmlUtil.getFirstNamedElement(
                (Element) gradeNode, "ATTEMPTS", false);
            // ATTEMPTS is optional per grade; a grade without it gets no attempts.
            if (attemptsElement != null)
            {
              NodeList atNodeList = attemptsElement.getChildNodes();
              for (int k = 0; k < atNodeList.getLength(); k++)
              {
                Node attemptNode = atNodeList.item(k);
                if (attemptNode.getNodeType() != Node.ELEMENT_NODE
                    || !attemptNode.getNodeName().equals("ATTEMPT"))
                {
                  continue;
                }

                // loadAttempt already sets the grade id from gd. It is set again from the same
                // gradeId before the attempt is stored under that key.
                FullAttempt attempt = loadAttempt((Element) attemptNode, gd);
                attempt.setGradeId(gradeId);
                gradebook.addAttempt(gradeId, attempt);
              }
            }
          }
        }
      }
    }

    // Load formulas
    Element formulaeElement = XmlUtil.getFirstNamedElement(rootElement,
        "FORMULAE", false);
    // FORMULAE is optional. Once present, every alias of every FORMULA must resolve, because
    // loadFormula throws for an alias without a usable id and that aborts the whole load.
    if (formulaeElement != null)
    {
      NodeList entryNodeList = formulaeElement.getChildNodes();
      for (int i = 0; i < entryNodeList.getLength(); i++)
      {
        Node node = entryNodeList.item(i);
        if (node.getNodeType() != Node.ELEMENT_NODE
            || !node.getNodeName().equals("FORMULA"))
        {
          continue;
        }

        gradebook.addFormula(loadFormula((Element) node));
      }
    }

    // Load custom views
    Element viewsElement = XmlUtil.getFirstNamedElement(rootElement,
        "CUSTOM_VIEWS", false);
    // CUSTOM_VIEWS is optional; loadCustomView fails the same way on an unresolved alias.
    if (viewsElement != null)
    {
      NodeList entryNodeList = viewsElement.getChildNodes();
      for (int i = 0; i < entryNodeList.getLength(); i++)
      {
        Node node = entryNodeList.item(i);
        if (node.getNodeType() != Node.ELEMENT_NODE
            || !node.getNodeName().equals("CUSTOM_VIEW"))
        {
          continue;
        }

        gradebook.addView(loadCustomView((Element) node));
      }
    }

    // Load settings
    Element settingsElement = XmlUtil.getFirstNamedElement(rootElement,
        "SETTINGS", false);
    // Settings must follow the item loop, because loadGradebookSettings scans these items for the
    // TOTAL one and applies DISPLAYAVERAGES to the legacy items queued above. Without a SETTINGS
    // element, setGradebookSettings is not called at all.
    if (settingsElement != null)
    {
      gradebook.setGradebookSettings(loadGradebookSettings(gradebook
          .getGradableItems(), settingsElement));
    }

    // Hidden users and grade history count as user data. They are skipped entirely when
    // includeUserData is false, even if the elements are present.
    if (includeUserData)
    {
      // Load the hidden course users
      Element hiddenUsersElement = XmlUtil.getFirstNamedElement(rootElement,
          "HIDDEN_COURSE_USERS", false);
      if (hiddenUsersElement != null)
      {
        NodeList entryNodeList = hiddenUsersElement.getChildNodes();
        for (int i = 0; i < entryNodeList.getLength(); i++)
        {
          Node node = entryNodeList.item(i);
          if (node.getNodeType() != Node.ELEMENT_NODE
              || !node.getNodeName().equals("COURSEMEMBERSHIPID"))
          {
            continue;
          }

          // The text of each COURSEMEMBERSHIPID element itself, not of a child, is parsed as a
          // course membership id.
          gradebook.addHiddenCourseUser(loadHiddenCourseUserId((Element) node));
        }
      }

      // Load the grade history entries
      Element historyLogElement = XmlUtil.getFirstNamedElement(rootElement,
          "GRADE_HISTORY_ENTRIES", false);
      if (historyLogElement != null)
      {
        NodeList entryNodeList = historyLogElement.getChildNodes();
        for (int i = 0; i < entryNodeList.getLength(); i++)
        {
          Node node = entryNodeList.item(i);
          if (node.getNodeType() != Node.ELEMENT_NODE
              || !node.getNodeName().equals("GRADE_HISTORY_ENTRY"))
          {
            continue;
          }

          // History entries refer to items and users only by parsed id. Nothing here checks that
          // the item is among those loaded above.
          gradebook.addGradeHistoryEntry(loadGradeHistoryEntry((Element) node));
        }
      }
    }

    return gradebook;
  }

  /**
   * Loads data from the specified SETTINGS element.
   *
   * @param items
   *          The loaded gradable items.
   * @param rootElement
   *          The element to load data from.
   * @return The GradebookSettings loaded from the element.
   */
  private GradebookSettings loadGradebookSettings(List<GradableItem> items,
      Element rootElement) throws IllegalArgumentException, PersistenceException
  {
    if (!rootElement.getNodeName().equals("SETTINGS"))
    {
      throw new IllegalArgumentException();
    }

    GradebookSettings gbs = new GradebookSettings();

    // Load the ID
    gbs.setId(loadId(gbs.getDataType(), rootElement));

    // Load the gradable required attributes
    gbs.setDefaultCustomViewId(XmlUtil.parseId(_pm.getContainer(),
        GradebookCustomView.DATA_TYPE, XmlUtil.getValueElementValue(
            rootElement, "DEFAULT_CUSTOM_VIEW_ID")));
    // The default view and period ids are read as plain ids. Nothing here checks that they name a
    // view or period loaded earlier in the same document.
    gbs.setDefaultGradingPeriodId(XmlUtil.parseId(_pm.getContainer(),
        GradingPeriod.DATA_TYPE, XmlUtil.getValueElementValue(rootElement,
            "DEFAULT_GRADING_PERIOD_ID")));

    // Load the public item
    // During import/upgrade, PUBLIC_ITEM__ID may not be present.
    Element publicItemIdElement = XmlUtil.getFirstNamedElement(rootElement,
        "PUBLIC_ITEM__ID", false);
    // Without PUBLIC_ITEM__ID, the public item is the first item in load order whose calculation
    // type is TOTAL. If no item is TOTAL, setPublicItemId is never called.
    if (publicItemIdElement == null)
    {
      /*
       * If pulic_item__id node is null(does not exist), set public item id as the total item's id.
       */
      for (GradableItem item : items)
      {
        // An item gets TOTAL in loadItem, either from CALCULATIONTYPE or, in files without it,
        // from ISCALCULATED together with the title Total.
        if (item.getCalculatedInd() == GradableItem.CalculationType.TOTAL)
        {
          gbs.setPublicItemId(item.getId());
          break;
        }
      }
    }
    else
    {
      // When the element exists, its text is parsed as a GradableItem id and the TOTAL search is
      // skipped.
      gbs.setPublicItemId(XmlUtil.parseId(_pm.getContainer(),
          GradableItem.DATA_TYPE, XmlUtil
              .getValueElementValue(publicItemIdElement)));
    }

    // Load the optional settings
    gbs.setFirstLastVisible(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(
        rootElement, "SHOWFIRSTLAST"), gbs.isFirstLastVisible()));
    // Each optional flag and the frozen column count pass the current value of the fresh
    // GradebookSettings as the parse fallback.
    gbs.setLastFirstVisible(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(
        rootElement, "SHOWLASTFIRST"), gbs.isLastFirstVisible()));
    gbs.setStudentIdVisible(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(
        rootElement, "SHOWSTUDENTID"), gbs.isStudentIdVisible()));
    gbs.setUserIdVisible(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(
        rootElement, "SHOWUSERID"), gbs.isUserIdVisible()));
    gbs.setNumFrozenColumns(XmlUtil.parseInteger(XmlUtil.getValueElementValue(
        rootElement, "NUM_FROZEN_COLUMNS"), gbs.getNumFrozenColumns()));

    // DISPLAYAVERAGES is a gradebook-wide flag. It is copied onto every item that had no
    // SHOW_STATS_TO_STUDENT of its own, while items with their own value are left untouched.
    String strValue = XmlUtil.getValueElementValue(rootElement,
        "DISPLAYAVERAGES");
    // Absent or whitespace-only text leaves the queued items as loadItem left them. The trimmed
    // text is stored back, so parseBoolean sees "true" rather than " true ".
    if (strValue != null && (strValue = strValue.trim()).length() > 0)
    {
      boolean displayStats = XmlUtil.parseBoolean(strValue);
      for (GradableItem gi : legacyGradableItems)
      {
        gi.setShowStatsToStudent(displayStats);
      }
    }

    Element typeElement = XmlUtil.getFirstNamedElement(rootElement,
        "WEIGHTTYPE", false);
    // Without a WEIGHTTYPE element, the weight type is not set here.
    if (typeElement != null)
    {
      GradebookSettings.WeightType newType = null;
      String strTemp = XmlUtil.getValueElementValue(typeElement);
      // The text is first tried against the older GradeBookSettings.WeightType, whose CATEGORY and
      // ITEM are mapped by name onto the newer enum.
      GradeBookSettings.WeightType oldType = (GradeBookSettings.WeightType)
          XmlUtil.parseBbEnum(strTemp, GradeBookSettings.WeightType.class, null);
      if (oldType != null)
      {
        if (oldType == GradeBookSettings.WeightType.CATEGORY)
        {
          newType = GradebookSettings.WeightType.CATEGORY;
        }
        else if (oldType == GradeBookSettings.WeightType.ITEM)
        {
          newType = GradebookSettings.WeightType.ITEM;
        }
      }
      // Any other legacy value, or text the legacy enum yields nothing for, is parsed as the new
      // enum directly with CATEGORY passed as the fallback. For example, legacy ITEM gives ITEM
      // without reaching this step.
      if (newType == null)
      {
        newType = XmlUtil.parseEnum(strTemp, GradebookSettings.WeightType.class,
            GradebookSettings.WeightType.CATEGORY);
      }
      gbs.setWeightType(newType);
    }

    return gbs;
  }

  /**
   * Loads data from the specified CATEGORY element.
   *
   * @param rootElement
   *          The element to load data from.
   * @return The GradebookType loaded from the element.
   */
  private GradebookType loadGradebookType(Element rootElement)
      throws IllegalArgumentException, PersistenceException
  {
    if (!rootElement.getNodeName().equals("CATEGORY"))
    {
      throw new IllegalArgumentException();
    }

    GradebookType type = new GradebookType();

    // Load the ID
    type.setId(loadId(type.getDataType(), rootElement));

    // Load the gradable required attributes
    type.setTitle(XmlUtil.getValueElementValue(rootElement, "TITLE"));

    // Load the optional attributes
    type.setDescription(XmlUtil.getElementValue(rootElement, "DESCRIPTION"));
    // ISUSERDEFINED, ISCALCULATED and ISSCORABLE fall back to the new type's own values, while
    // WEIGHT is parsed with no fallback argument.
    type.setUserDefined(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(
        rootElement, "ISUSERDEFINED"), type.getUserDefined()));
    type.setCalculated(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(
        rootElement, "ISCALCULATED"), type.isCalculated()));
    type.setScorable(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(
        rootElement, "ISSCORABLE"), type.isScorable()));
    type.setWeight(XmlUtil.parseFloat(XmlUtil.getValueElementValue(rootElement,
        "WEIGHT")));

    XmlUtil.getFirstNamedElement(rootElement, "DATES", false);

    return type;
  }

  /**
   * Loads data from the specified SCALE element.
   *
   * @param rootElement
   *          The element to load data from.
   * @return The GradingSchema loaded from the element.
   */
  private GradingSchema loadGradingSchema(Element rootElement)
      throws IllegalArgumentException, PersistenceException
  {
    if (!rootElement.getNodeName().equals("SCALE"))
    {
      throw new IllegalArgumentException();
    }

    // guess the type.
    boolean userDefined = XmlUtil.parseBoolean(XmlUtil.getValueElementValue(
        rootElement, "ISUSERDEFINED"), true);
    // The flags default differently: ISUSERDEFINED, ISTABULARSCALE and ISNUMERIC default to true,
    // and ISPERCENTAGE to false. A SCALE with none of them therefore counts as tabular and
    // numeric.
    boolean tabularScale = XmlUtil.parseBoolean(XmlUtil.getValueElementValue(
        rootElement, "ISTABULARSCALE"), true);
    boolean percentageScale = XmlUtil.parseBoolean(XmlUtil
        .getValueElementValue(rootElement, "ISPERCENTAGE"), false);
    boolean numericScale = XmlUtil.parseBoolean(XmlUtil.getValueElementValue(
        rootElement, "ISNUMERIC"), true);

    Element typeElement = XmlUtil.getFirstNamedElement(rootElement, "TYPE",
        false);
    BaseGradingSchema.Type schemaType;
    // An explicit TYPE wins. Its text must equal a BaseGradingSchema.Type constant name exactly,
    // because Enum.valueOf throws IllegalArgumentException otherwise.
    if (typeElement != null)
    {
      schemaType = BaseGradingSchema.Type.valueOf(XmlUtil
          .getValueElementValue(typeElement));
    }
    else
    {
      // Without TYPE, the type is derived from the three flags. For example, ISTABULARSCALE false
      // with ISPERCENTAGE true gives PERCENT, and all three false gives TEXT. Combinations not
      // listed, such as tabular plus percentage, give DEFAULT.
      if (tabularScale && !percentageScale && numericScale)
      {
        schemaType = BaseGradingSchema.Type.TABULAR;
      }
      else if (!tabularScale && percentageScale && numericScale)
      {
        schemaType = BaseGradingSchema.Type.PERCENT;
      }
      else if (!tabularScale && !percentageScale && numericScale)
      {
        schemaType = BaseGradingSchema.Type.SCORE;
      }
      else if (!tabularScale && !percentageScale && !numericScale)
      {
        schemaType = BaseGradingSchema.Type.TEXT;
      }
      else
      {
        schemaType = BaseGradingSchema.Type.DEFAULT;
      }
    }

    GradingSchema schema = new GradingSchema();

    // Load the ID
    schema.setId(loadId(schema.getDataType(), rootElement));

    // Load the gradable required attributes
    schema.setTitle(XmlUtil.getValueElementValue(rootElement, "TITLE"));

    // Load the optional attributes
    schema.setDescription(XmlUtil.getElementValue(rootElement, "DESCRIPTION"));
    // The flags are stored as read even when an explicit TYPE names a different kind of scale.
    schema.setUserDefined(userDefined);
    schema.setTabular(tabularScale);
    schema.setPercentage(percentageScale);
    schema.setNumeric(numericScale);
    schema.setScaleType(schemaType);

    // Load the symbols
    Element symbolsElement = XmlUtil.getFirstNamedElement(rootElement,
        "SYMBOLS", false);
    // Symbols are set only when SYMBOLS exists; otherwise setSymbols is never called on this
    // schema.
    if (symbolsElement != null)
    {
      List<GradingSchemaSymbol> symbols = new ArrayList<GradingSchemaSymbol>();

      NodeList symbNodeList = symbolsElement.getChildNodes();
      for (int i = 0; i < symbNodeList.getLength(); i++)
      {
        Node node = symbNodeList.item(i);
        if (node.getNodeType() != Node.ELEMENT_NODE
            || !node.getNodeName().equals("SYMBOL"))
        {
          continue;
        }

        // Symbols keep document order in the list handed to the schema.
        symbols.add(loadGradingSchemaSymbol((Element) node));
      }

      schema.setSymbols(symbols);
    }

    return schema;
  }

  /**
   * Loads data from the specified grading schema's SYMBOL element.
   *
   * @param rootElement
   *          The element to load data from.
   * @return The GradingSchemaSymbol loaded from the element.
   */
  private GradingSchemaSymbol loadGradingSchemaSymbol(Element rootElement)
      throws IllegalArgumentException, PersistenceException
  {
    if (!rootElement.getNodeName().equals("SYMBOL"))
    {
      throw new IllegalArgumentException();
    }

    GradingSchemaSymbol symbol = new GradingSchemaSymbol();

    // Load the ID
    symbol.setId(loadId(symbol.getDataType(), rootElement));

    // Load the gradable required attributes
    symbol.setSymbol(XmlUtil.getValueElementValue(rootElement, "TITLE"));
    // The bounds and absolute translation use Float.parseFloat with no fallback. Text like "90.5"
    // parses, but non-numeric text throws NumberFormatException and fails the whole load.
    symbol.setLowerBound(Float.parseFloat(XmlUtil.getValueElementValue(
        rootElement, "LOWERBOUND")));
    symbol.setUpperBound(Float.parseFloat(XmlUtil.getValueElementValue(
        rootElement, "UPPERBOUND")));
    symbol.setAbsoluteTranslation(Float.parseFloat(XmlUtil
        .getValueElementValue(rootElement, "ABSOLUTETRANSLATION")));

    return symbol;
  }

  /**
   * Loads data from the specified OUTCOMEDEFINITION element.
   *
   * @param rootElement
   *          The element to load data from.
   * @return The GradableItem loaded from the element.
   */
  private GradableItem loadItem(Element rootElement)
      throws IllegalArgumentException, PersistenceException
  {
    if (!rootElement.getNodeName().equals("OUTCOMEDEFINITION"))
    {
      throw new IllegalArgumentException();
    }

    GradableItem item = new GradableItem();

    // Load the ID
    item.setId(loadId(item.getDataType(), rootElement));

    // Load the gradable required attributes
    item.setTitle(XmlUtil.getValueElementValue(rootElement, "TITLE"));
    item.setDisplayTitle(XmlUtil.getValueElementValue(rootElement,
        "DISPLAY_TITLE"));
    Element descriptionElement = XmlUtil.getFirstNamedElement(rootElement,
        "DESCRIPTION");
    // DESCRIPTION comes in two shapes. With a TEXT child, the text and its TYPE are read
    // separately, and the type is mapped through DbFormattedTextMapping. Without one, the whole
    // element value becomes text of type DEFAULT.
    if (descriptionElement != null)
    {
      Element textElement = XmlUtil.getFirstNamedElement(descriptionElement,
          "TEXT");
      FormattedText description;
      if (textElement == null)
      {
        description = new FormattedText(XmlUtil.getElementValue(rootElement,
              "DESCRIPTION"), FormattedText.Type.DEFAULT);
      }
      else
      {
        String text = XmlUtil.getElementValue(descriptionElement, "TEXT");
        FormattedText.Type type = DbFormattedTextMapping.stringToType(
                XmlUtil.getValueElementValue(descriptionElement, "TYPE"));
        description = new FormattedText(text, type);
      }
      item.setDescription(description);
    }
    item.setPosition(XmlUtil.parseInteger(XmlUtil.getValueElementValue(
        rootElement, "POSITION"), item.getPosition()));
    // Category, grading period, scale and content references are kept as parsed ids. They are not
    // checked against the categories, periods or scales loaded earlier.
    item.setCategoryId(XmlUtil.parseId(_pm.getContainer(),
        GradebookType.DATA_TYPE, XmlUtil.getValueElementValue(rootElement,
            "CATEGORYID")));
    item.setGradingPeriodId(XmlUtil.parseId(_pm.getContainer(),
        GradingPeriod.DATA_TYPE, XmlUtil.getValueElementValue(rootElement,
            "GRADING_PERIODID")));
    item.setGradingSchemaId(XmlUtil.parseId(_pm.getContainer(),
        GradingSchema.DATA_TYPE, XmlUtil.getValueElementValue(rootElement,
            "SCALEID")));
    item.setCourseContentId(XmlUtil.parseId(_pm.getContainer(), Content.DATA_TYPE,
                    XmlUtil.getValueElementValue(rootElement, "CONTENTID")));
    // POINTSPOSSIBLE is required: Float.parseFloat has no fallback and throws on non-numeric text.
    item.setPoints(Float.parseFloat(XmlUtil.getValueElementValue(rootElement,
            "POINTSPOSSIBLE")));

    // Load the optional attributes
    item.setVisibleToStudents(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(
        rootElement, "ISVISIBLE"), item.isVisibleToStudents()));
    item.setVisibleInBook(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(
        rootElement, "VISIBLE_BOOK"), item.isVisibleInBook()));
    item.setVisibleInAllTerms(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(
        rootElement, "VISIBLE_ALL_TERMS"), item.isVisibleInAllTerms()));
    item.setHideAttempt(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(
        rootElement, "HIDEATTEMPT"), item.isHideAttempt()));
    item.setScorable(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(
        rootElement, "ISSCORABLE"), item.isScorable()));
    item.setMaxAttempts(XmlUtil.parseInteger(XmlUtil.getValueElementValue(
        rootElement, "MULTIPLEATTEMPTS"), item.getMaxAttempts()));
    // An absent SCORE_PROVIDER_HANDLE element sets the handle to null explicitly, while a present
    // element passes its value through even if empty.
    if (XmlUtil.getFirstNamedElement(rootElement, "SCORE_PROVIDER_HANDLE") != null)
    {
      item.setScoreProviderHandle(XmlUtil.getValueElementValue(rootElement,
          "SCORE_PROVIDER_HANDLE"));
    }
    else
    {
      item.setScoreProviderHandle(null);
    }
    item.setSingleAttempt(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(
        rootElement, "SINGLE_ATTEMPT"), item.isSingleAttempt()));
    item.setWeight(XmlUtil.parseFloat(XmlUtil.getValueElementValue(
        rootElement, "WEIGHT")));

    // Items without SHOW_STATS_TO_STUDENT are remembered so they can take
    // their value from the DISPLAYAVERAGES setting once SETTINGS is loaded.
    String strValue = XmlUtil.getValueElementValue(rootElement, "SHOW_STATS_TO_STUDENT");
    // Whitespace-only text counts as absent, so " " queues the item in legacyGradableItems instead
    // of being parsed.
    if (strValue != null && (strValue = strValue.trim()).length() > 0)
    {
      item.setShowStatsToStudent(XmlUtil.parseBoolean(strValue, item.isShowStatsToStudent()));
    }
    else
    {
      legacyGradableItems.add(item);
    }

    item.setDeleted(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(
        rootElement, "DELETED"), item.isDeleted()));

    String strAsiId = XmlUtil.getValueElementValue(rootElement, "ASIDATAID");
    item.setAssessmentId(XmlUtil.parseId(_pm.getContainer(), new DataType(
        "blackboard.data.qti.asi.AsiObject"), strAsiId));

    // Just set the linkId to null, if it's empty.
    String strTemp = XmlUtil.getValueElementValue(rootElement, "EXTERNALREF");
    if (strTemp.trim().length() == 0)
    {
        item.setLinkId(null);
    }
    else
    {
        item.setLinkId(strTemp);
    }

    // The external URLs are only set when present.
    strTemp = XmlUtil.getValueElementValue(rootElement, "HANDLERURL");
    if (strTemp.trim().length() > 0)
    {
      item.setExternalAttemptHandlerUrl(strTemp);
    }
    strTemp = XmlUtil.getValueElementValue(rootElement, "ANALYSISURL");
    if (strTemp.trim().length() > 0)
    {
      item.setExternalAnalysisUrl(strTemp);
    }


    String aggModel = XmlUtil.getValueElementValue(rootElement, "AGGREGATIONMODEL");
    // AGGREGATIONMODEL is upper-cased before valueOf, so "last" and "LAST" both give LAST. Text
    // that StringUtil.notEmpty rejects also yields LAST, while unknown text throws
    // IllegalArgumentException.
    if(StringUtil.notEmpty(aggModel)) {
      item.setAggregationModel(
          GradableItem.AttemptAggregationModel.valueOf(aggModel.toUpperCase()));
    } else {
      item.setAggregationModel(GradableItem.AttemptAggregationModel.LAST);
    }


    Element datesElement = XmlUtil.getFirstNamedElement(rootElement, "DATES",
        false);
    // Two date layouts are accepted. One is a DATES element with CREATED, UPDATED and DUE; the
    // other is lower-case dateCreated and dateModified directly under the item.
    if (datesElement != null)
    {
      item.setDateAdded(XmlUtil.parseDate(XmlUtil.getValueElementValue(
          datesElement, "CREATED")));
      // dateAdded is set first so that UPDATED can fall back to it; a DATES block with only
      // CREATED gives equal added and modified dates. DUE falls back to the item's current due
      // date.
      item.setDateModified(XmlUtil.parseDate(XmlUtil.getValueElementValue(
          datesElement, "UPDATED"), item.getDateAdded()));
      item.setDueDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(
          datesElement, "DUE"), item.getDueDate()));
    }
    else
    {
      // The older layout carries no due date, so setDueDate is not called on this path.
      item.setDateAdded(XmlUtil.parseDate(XmlUtil.getElementValue(rootElement,
          "dateCreated")));
      item.setDateModified(XmlUtil.parseDate(XmlUtil
          .getElementValue(rootElement, "dateModified")));
    }

    String calculationType = XmlUtil.getValueElementValue(rootElement,
        "CALCULATIONTYPE");
    // An explicit CALCULATIONTYPE is upper-cased and must name a CalculationType constant; for
    // example "total" gives TOTAL.
    if (null != calculationType && calculationType.trim().length() > 0)
    {
      item.setCalculatedInd(GradableItem.CalculationType.valueOf(calculationType
          .toUpperCase()));
    }
    else
    {
      // guess from the title for legacy gradebooks.
      boolean calculated = XmlUtil.parseBoolean(XmlUtil.getValueElementValue(
          rootElement, "ISCALCULATED"), false);
      // ISCALCULATED defaults to false, so a missing flag means NON_CALCULATED. A calculated item
      // titled neither Total nor Weighted Total, ignoring case, gets no setCalculatedInd call and
      // keeps the new item's value.
      if (!calculated)
      {
        item.setCalculatedInd(GradableItem.CalculationType.NON_CALCULATED);
      }
      else if (item.getTitle().equalsIgnoreCase("Total"))
      {
        item.setCalculatedInd(GradableItem.CalculationType.TOTAL);
      }
      else if (item.getTitle().equalsIgnoreCase("Weighted Total"))
      {
        item.setCalculatedInd(GradableItem.CalculationType.WEIGHTED_TOTAL);
      }
    }

    String str2ndScaleId = XmlUtil.getValueElementValue(rootElement,
        "SECONDARY_SCALEID");
    // A blank SECONDARY_SCALEID leaves the secondary schema unset instead of parsing empty text.
    if (null != str2ndScaleId && str2ndScaleId.trim().length() > 0)
    {
      item.setSecondaryGradingSchemaId(XmlUtil.parseId(_pm.getContainer(),
          GradingSchema.DATA_TYPE, str2ndScaleId));
    }

    return item;
  }

  /**
   * Loads data from the specified OUTCOME element.
   *
   * @param rootElement
   *          The element to load data from.
   * @return The GradeDetail loaded from the element.
   */
  private GradeDetail loadGradeDetail(Element rootElement)
      throws IllegalArgumentException, PersistenceException
  {
    if (!rootElement.getNodeName().equals("OUTCOME"))
    {
      throw new IllegalArgumentException();
    }

    // The grade's item id is not read here; load sets it from the enclosing OUTCOMEDEFINITION
    // after this returns.
    GradeDetail gd = new GradeDetail();

    // Load the ID
    gd.setId(loadId(gd.getDataType(), rootElement));

    // Load the gradeable course user
    gd.setCourseUserId(XmlUtil.parseId(_pm.getContainer(),
        CourseMembership.DATA_TYPE, XmlUtil.getValueElementValue(rootElement,
            "COURSEMEMBERSHIPID")));

    // Load the optional attributes
    gd.setManualChangeIndicator(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(
        rootElement, "MANUAL_CHANGE"), gd.isManualChangeIndicator()));
    gd.setExempt(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(
        rootElement, "EXEMPT"), gd.isExempt()));
    String manualGrade = XmlUtil.getElementValue(rootElement, "OVERRIDE_GRADE");
    // The override grade, override score and both comments are set only when their text is
    // non-empty, so empty elements leave the fresh GradeDetail's values. The score uses
    // Double.parseDouble, so "8.5" gives 8.5 and non-numeric text throws.
    if (manualGrade != null && manualGrade.length() > 0)
    {
      gd.setManualGrade(manualGrade);
    }

    String manualScore = XmlUtil.getElementValue(rootElement, "OVERRIDE_SCORE");
    if (manualScore != null && manualScore.length() > 0)
    {
      gd.setManualScore(Double.parseDouble(manualScore));
    }

    String instructorComments = XmlUtil.getElementValue(rootElement,
        "INSTRUCTOR_COMMENTS");
    if (instructorComments != null && instructorComments.length() > 0)
    {
      gd.setInstructorComments(FormattedText.toFormattedText(instructorComments));
    }

    String studentComments = XmlUtil.getElementValue(rootElement,
        "FEEDBACK_TO_USER");
    if (studentComments != null && studentComments.length() > 0)
    {
      gd.setStudentComments(FormattedText.toFormattedText(studentComments));
    }

    return gd;
  }

  /**
   * Loads data from the specified ATTEMPT element.
   *
   * @param rootElement
   *          The element to load data from.
   * @param grade
   *          The grade detail record that this attempt belongs to.
   * @return The Attempt loaded from the element.
   */
  private FullAttempt loadAttempt(Element rootElement, GradeDetail grade)
      throws IllegalArgumentException, PersistenceException
  {
    if (!rootElement.getNodeName().equals("ATTEMPT"))
    {
      throw new IllegalArgumentException();
    }

    FullAttempt attempt = new FullAttempt();

    // Load the ID
    attempt.setId(loadId(attempt.getDataType(), rootElement));

    // Set the grade ID
    attempt.setGradeId(grade.getId());

    // Load the gradable required attributes
    attempt.setScore(Float.parseFloat(XmlUtil.getValueElementValue(rootElement,
        "SCORE")));
    // SCORE is parsed with Float.parseFloat and no fallback; the GRADE text is stored as is beside
    // it.
    attempt.setGrade(XmlUtil.getValueElementValue(rootElement, "GRADE"));
    attempt.setAttemptDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(
        rootElement, "DATEATTEMPTED")));

    // Load the optional attributes
    attempt.setLinkRefId(XmlUtil.getValueElementValue(rootElement, "EXTERNALREF"));
    // Student comments stay plain strings, while instructor comments and notes are wrapped with
    // FormattedText.toFormattedText.
    attempt.setAssignmentStudentComments(XmlUtil.getElementValue(rootElement,
        "STUDENTCOMMENTS"));
    attempt.setFeedbackToUser(FormattedText.toFormattedText(XmlUtil.getElementValue(rootElement,
        "INSTRUCTORCOMMENTS")));
    attempt.setInstructorNotes(FormattedText.toFormattedText(XmlUtil.getElementValue(rootElement,
        "INSTRUCTORNOTES")));
    attempt.setCommentPublic(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(
        rootElement, "COMMENTISPUBLIC"), attempt.isCommentPublic()));
    attempt.setLatest(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(
        rootElement, "LATEST"), attempt.isLatest()));
    attempt.setExempt(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(
        rootElement, "EXEMPT"), attempt.isExempt()));
    // STATUS is upper-cased before the lookup by XML name, so lower- and upper-case spellings of a
    // status find the same constant.
    String status = XmlUtil.getValueElementValue(rootElement, "STATUS").toUpperCase();
    attempt.setStatus(AttemptStatus.valueByXmlName(status));

    String strROId = XmlUtil.getValueElementValue(rootElement,
        "RESULTOBJECTID");
    // The assessment result and group attempt references are kept as ids only. The result object's
    // DataType is built from a class-name string.
    attempt.setAssessmentAttemptId(XmlUtil.parseId(_pm.getContainer(),
        new DataType("blackboard.data.qti.results.ResultObject"), strROId));

    String strGroupAttemptId = XmlUtil.getValueElementValue(rootElement,
        "GROUP_ATTEMPT_ID");
    attempt.setGroupAttemptId(XmlUtil.parseId(_pm.getContainer(),
        GroupAttempt.DATA_TYPE, strGroupAttemptId));

    Element bodyElement = XmlUtil.getFirstNamedElement(rootElement,
        "STUDENTSUBMISSION", false);
    // A submission is set only when STUDENTSUBMISSION exists. Its TEXT and TYPE are read the same
    // way as the two-part DESCRIPTION of an item.
    if (bodyElement != null)
    {
      attempt.setStudentSubmission(new FormattedText(XmlUtil.getElementValue(
          bodyElement, "TEXT"), DbFormattedTextMapping.stringToType(
              XmlUtil.getValueElementValue(bodyElement, "TYPE"))));
    }

    return attempt;
  }

  /**
   * Loads data from the specified GRADE_HISTORY_ENTRY element.
   *
   * @param rootElement
   *          The element to load data from.
   * @return The GradeHistoryEntry loaded from the element.
   */
  private GradeHistoryEntry loadGradeHistoryEntry(Element rootElement)
      throws PersistenceException
  {
    if (!rootElement.getNodeName().equals("GRADE_HISTORY_ENTRY"))
    {
      throw new IllegalArgumentException();
    }

    // Unlike the other loaders, no id is read for a history entry; it is described by item, user
    // and the fields below.
    GradeHistoryEntry entry = new GradeHistoryEntry();

    // Load the gradeable elements
    entry.setGradableItemId(XmlUtil.parseId(_pm.getContainer(),
        GradableItem.DATA_TYPE, XmlUtil.getValueElementValue(rootElement,
            "GRADABLE_ITEM_ID")));

    // Load the course user/user info
    entry.setUserId(XmlUtil.parseId(_pm.getContainer(), User.DATA_TYPE,
        XmlUtil.getValueElementValue(rootElement, "USERID")));
    // The user's name parts are stored as text alongside the parsed user id.
    entry.setUsername(XmlUtil.getValueElementValue(rootElement, "USERNAME"));
    entry.setLastname(XmlUtil.getValueElementValue(rootElement, "LASTNAME"));
    entry.setFirstname(XmlUtil.getValueElementValue(rootElement, "FIRSTNAME"));

    // Load the optional data
    entry.setScore(XmlUtil.getValueElementValue(rootElement, "GRADE"));
    // DELETE uses the single-argument parseBoolean, with no explicit fallback.
    entry.setAttemptDeleted(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(
        rootElement, "DELETE")));
    entry.setForStudentComment(FormattedText.toFormattedText(XmlUtil.getElementValue(rootElement,
        "FEEDBACK_TO_USER")));
    entry.setInstructorComment(FormattedText.toFormattedText(XmlUtil.getElementValue(rootElement,
        "INSTRUCTOR_COMMENTS")));
    entry.setModifierIpAddress(XmlUtil.getValueElementValue(rootElement,
        "MODIFIER_ADDRESS"));
    // A missing attempt date yields null through the explicit fallback, whereas DATE_LOGGED is
    // parsed without one.
    entry.setAttemptCreationDate(XmlUtil.parseDate(XmlUtil.
            getValueElementValue(rootElement, "DATEATTEMPTED"), null));
    entry.setDateLogged(XmlUtil.parseDate(XmlUtil.getValueElementValue(
        rootElement, "DATE_LOGGED")));
    String exempt = XmlUtil.getValueElementValue(rootElement, "EXEMPT");
    // EXEMPT is applied only when non-empty, so an empty element leaves the entry's own default.
    if(StringUtil.notEmpty(exempt)) {
      entry.setExempt(XmlUtil.parseBoolean(exempt));
    }

    String modifierId = XmlUtil.getValueElementValue(rootElement, "MODIFIER_ID");
    // The modifier's names are read only when MODIFIER_ID is non-empty. Without an id they stay
    // unset even if the name elements are present.
    if(StringUtil.notEmpty(modifierId)) {
      entry.setModifierId(XmlUtil.parseId(_pm.getContainer(), User.DATA_TYPE, modifierId));

      entry.setModifierFirstname(XmlUtil.getValueElementValue(rootElement, "MODIFIER_FIRSTNAME"));
      entry.setModifierLastname(XmlUtil.getValueElementValue(rootElement, "MODIFIER_LASTNAME"));
      entry.setModifierUsername(XmlUtil.getValueElementValue(rootElement, "MODIFIER_USERNAME"));
    }

    String modifierRole = XmlUtil.getValueElementValue(rootElement, "MODIFIER_ROLE");
    if(StringUtil.notEmpty(modifierRole)) {
      // MODIFIER_ROLE holds the modifier's course role identifier as it was stored.
      entry.setModifierRole(modifierRole);
    }

    return entry;
  }

  /**
   * Loads data from the specified GRADING_PERIOD element.
   *
   * @param rootElement
   *          The element to load data from.
   * @return The GradingPeriod loaded from the element.
   */
  private GradingPeriod loadGradingPeriod(Element rootElement)
      throws PersistenceException
  {
    if (!rootElement.getNodeName().equals("GRADING_PERIOD"))
    {
      throw new IllegalArgumentException();
    }

    GradingPeriod period = new GradingPeriod();

    // Load the ID
    period.setId(loadId(period.getDataType(), rootElement));

    // Load the gradable required attributes
    period.setTitle(XmlUtil.getValueElementValue(rootElement, "TITLE"));

    // Load the optional attributes
    period.setDescription(XmlUtil.getElementValue(rootElement, "DESCRIPTION"));
    // Start and end dates fall back to null, so a period may lack either one, while POSITION is
    // parsed with no fallback.
    period.setStartDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(
        rootElement, "START_DATE"), null));
    period.setEndDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(
        rootElement, "END_DATE"), null));
    period.setPosition(XmlUtil.parseInteger(XmlUtil.getValueElementValue(
        rootElement, "POSITION")));

    return period;
  }

  /**
   * Loads data from the specified HIDDEN_COURSE_USERS child element.
   *
   * @param rootElement
   *          The element to load data from.
   * @return The course user ID loaded from the element.
   */
  private Id loadHiddenCourseUserId(Element rootElement)
      throws PersistenceException
  {
    if (!rootElement.getNodeName().equals("COURSEMEMBERSHIPID"))
    {
      throw new IllegalArgumentException();
    }

    return XmlUtil.parseId(_pm.getContainer(), CourseMembership.DATA_TYPE, XmlUtil
        .getValueElementValue(rootElement));
  }

  /**
   * Loads data from the specified STUDENT_INFO_LAYOUT element.
   *
   * @param rootElement
   *          The element to load data from.
   * @return The GradebookStudentInfoLayout loaded from the element.
   */
  private GradebookStudentInfoLayout loadStudentInfoLayout(Element rootElement)
      throws PersistenceException
  {
    if (!rootElement.getNodeName().equals("STUDENT_INFO_LAYOUT"))
    {
      throw new IllegalArgumentException();
    }

    GradebookStudentInfoLayout layout = new GradebookStudentInfoLayout();

    // Load the ID
    layout.setId(loadId(layout.getDataType(), rootElement));

    // Load the gradable required attributes
    layout.setAttributeName(XmlUtil.getValueElementValue(rootElement, "ATTRIBUTE_NAME"));

    // Load the optional attributes
    layout.setVisible(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(
            rootElement, "ISVISIBLE"), layout.isVisible()));
    // Visibility falls back to the new layout's value, but POSITION has no fallback argument.
    layout.setPosition(XmlUtil.parseInteger(XmlUtil.getValueElementValue(
        rootElement, "POSITION")));

    return layout;
  }

  /**
   * Loads data from the specified FORMULA element.
   *
   * @param rootElement
   *          The element to load data from.
   * @return The CumulativeGradingFormula loaded from the element.
   */
  private CumulativeGradingFormula loadFormula(Element rootElement)
      throws IllegalArgumentException, PersistenceException
  {
    if (!rootElement.getNodeName().equals("FORMULA"))
    {
      throw new IllegalArgumentException();
    }

    CumulativeGradingFormula formula = new CumulativeGradingFormula();

    // Load the ID
    formula.setId(loadId(formula.getDataType(), rootElement));

    // Load the required attributes
    formula.setItemId(XmlUtil.parseId(_pm.getContainer(),
        GradableItem.DATA_TYPE, XmlUtil.getValueElementValue(rootElement,
            "GRADABLE_ITEM_ID")));
    // The formula itself is kept as raw JSON text; the ALIASES block below maps names to typed
    // ids.
    formula.setJsonFormula(XmlUtil.getElementValue(rootElement, "JSON_TEXT"));

    // Load the aliases if present
    Element aliasesElement = XmlUtil.getFirstNamedElement(rootElement,
        "ALIASES", false);
    if (aliasesElement != null)
    {
      // Entries are put into the map that getAliases returns. A repeated NAME replaces the earlier
      // id, following the Map contract.
      Container c = _pm.getContainer();
      Map<String, Id> aliases = formula.getAliases();
      NodeList entryNodeList = aliasesElement.getChildNodes();
      for (int i = 0; i < entryNodeList.getLength(); i++)
      {
        Node node = entryNodeList.item(i);
        if (node.getNodeType() != Node.ELEMENT_NODE
            || !node.getNodeName().equals("ALIAS"))
        {
          continue;
        }

        String alias = XmlUtil.getValueElementValue((Element) node, "NAME");
        String strId;
        Id id;

        // The id children are tried in a fixed order. The first whose text matches
        // EXTERNAL_ID_PATTERN (an underscore, digits, an underscore, digits, e.g. "_27_1" but not
        // "27_1") decides the type. For example, GRADABLE_ITEM_ID "x" with CATEGORYID "_5_1"
        // yields a category id.
        if ((strId = XmlUtil.getValueElementValue((Element) node,
            "GRADABLE_ITEM_ID")) != null
            && EXTERNAL_ID_PATTERN.matcher(strId).matches())
        {
          id = XmlUtil.parseId(c, GradableItem.DATA_TYPE, strId);
        }
        else if ((strId = XmlUtil.getValueElementValue((Element) node,
            "CATEGORYID")) != null
            && EXTERNAL_ID_PATTERN.matcher(strId).matches())
        {
          id = XmlUtil.parseId(c, GradebookType.DATA_TYPE, strId);
        }
        else if ((strId = XmlUtil.getValueElementValue((Element) node,
            "GRADING_PERIODID")) != null
            && EXTERNAL_ID_PATTERN.matcher(strId).matches())
        {
          id = XmlUtil.parseId(c, GradingPeriod.DATA_TYPE, strId);
        }
        else
        {
          // An alias with no matching id aborts the whole load, with the alias name as the
          // exception message.
          throw new IllegalArgumentException(alias);
        }
        aliases.put(alias, id);
      }
    }

    return formula;
  }

  /**
   * Loads data from the specified CUSTOM_VIEW element.
   *
   * @param rootElement
   *          The element to load data from.
   * @return The GradebookCustomView loaded from the element.
   */
  private GradebookCustomView loadCustomView(Element rootElement)
      throws IllegalArgumentException, PersistenceException
  {
    if (!rootElement.getNodeName().equals("CUSTOM_VIEW"))
    {
      throw new IllegalArgumentException();
    }

    GradebookCustomView view = new GradebookCustomView();

    // Load the ID
    view.setId(loadId(view.getDataType(), rootElement));

    // Load the required attributes
    view.setTitle(XmlUtil.getValueElementValue(rootElement, "TITLE"));

    // Load the optional attributes
    view.setDescription(XmlUtil.getElementValue(rootElement, "DESCRIPTION"));
    view.setJsonText(XmlUtil.getElementValue(rootElement, "JSON_TEXT"));
    // CONTAINS_USERIDS uses parseBoolean without a fallback argument.
    view.setHasUserIds(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(
        rootElement, "CONTAINS_USERIDS")));

    // Load the aliases if present
    Element aliasesElement = XmlUtil.getFirstNamedElement(rootElement,
        "ALIASES", false);
    if (aliasesElement != null)
    {
      Container c = _pm.getContainer();
      Map<String, Id> aliases = view.getAliases();
      NodeList entryNodeList = aliasesElement.getChildNodes();
      for (int i = 0; i < entryNodeList.getLength(); i++)
      {
        Node node = entryNodeList.item(i);
        if (node.getNodeType() != Node.ELEMENT_NODE
            || !node.getNodeName().equals("ALIAS"))
        {
          continue;
        }

        String alias = XmlUtil.getValueElementValue((Element) node, "NAME");
        String strId;
        Id id;

        // The lookup order is the same as in loadFormula, extended by GROUP_ID and then
        // COURSEMEMBERSHIPID, which are tried last. An alias with only COURSEMEMBERSHIPID "_3_1"
        // becomes a course membership id.
        if ((strId = XmlUtil.getValueElementValue((Element) node,
            "GRADABLE_ITEM_ID")) != null
            && EXTERNAL_ID_PATTERN.matcher(strId).matches())
        {
          id = XmlUtil.parseId(c, GradableItem.DATA_TYPE, strId);
        }
        else if ((strId = XmlUtil.getValueElementValue((Element) node,
            "CATEGORYID")) != null
            && EXTERNAL_ID_PATTERN.matcher(strId).matches())
        {
          id = XmlUtil.parseId(c, GradebookType.DATA_TYPE, strId);
        }
        else if ((strId = XmlUtil.getValueElementValue((Element) node,
            "GRADING_PERIODID")) != null
            && EXTERNAL_ID_PATTERN.matcher(strId).matches())
        {
          id = XmlUtil.parseId(c, GradingPeriod.DATA_TYPE, strId);
        }
        else if ((strId = XmlUtil.getValueElementValue((Element) node,
            "GROUP_ID")) != null
            && EXTERNAL_ID_PATTERN.matcher(strId).matches())
        {
          id = XmlUtil.parseId(c, Group.DATA_TYPE, strId);
        }
        else if ((strId = XmlUtil.getValueElementValue((Element) node,
            "COURSEMEMBERSHIPID")) != null
            && EXTERNAL_ID_PATTERN.matcher(strId).matches())
        {
          id = XmlUtil.parseId(c, CourseMembership.DATA_TYPE, strId);
        }
        else
        {
          // As in loadFormula, an alias whose five id children all lack the underscore form fails
          // the load.
          throw new IllegalArgumentException(alias);
        }
        aliases.put(alias, id);
      }
    }

    return view;
  }
}
