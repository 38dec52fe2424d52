/*
 * Builds a new, unsaved Gradebook for an existing course from an exported XML document whose root
 * is GRADEBOOK. The public load first reads the course's stored gradebook to index its category
 * types by item type name and to pick the default score and text grading schemas, keeping all of
 * this in a State object created for that call. It then parses the stream and walks each ENTRY
 * child, turning it into a GradableItem. When user data is requested, each GRADE under an entry
 * also becomes a GradeDetail, a completed FullAttempt and a course-user link. All per-call data
 * travels in State, so the helpers need no fields on the loader.
 */
package blackboard.persist.gradebook.impl.bb5;

import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.XmlId;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.gradebook2.AttemptStatus;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GradebookType;
import blackboard.platform.gradebook2.GradingSchema;
import blackboard.platform.gradebook2.impl.FullAttempt;
import blackboard.platform.gradebook2.integration.Gradebook;
import blackboard.platform.gradebook2.integration.GradebookXmlDef;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Gradebook5XmlLoaderImpl extends BaseXmlLoader implements GradebookXmlDef, Gradebook5XmlLoader
{
  /**
   * Maps gradebook type titles to BB5 item type names
   */
  private static final Map<String, String> TYPE_MAP;

  /**
   * Remaps grade item types to the matching exam item types
   */
  private static final Map<String, String> ITEM_TYPE_MAP;
  
  /**
   * Both maps are filled once here and wrapped unmodifiable. TYPE_MAP keys are type titles as held
   * by the stored gradebook, and its values are the TYPE strings that XML entries carry.
   */
  static
  {
    Map<String, String> map;

    map = new HashMap<>();
    map.put("Assignment.name", "Assignment");
    map.put("Attendance.name", "Attendance");
    map.put("Essay.name", "Essay");
    map.put("Exam.name", "Exam");
    map.put("ExtraCredit.name", "Extra Credit");
    map.put("FinalExam.name", "Final Exam");
    map.put("FinalGrade.name", "Final Grade");
    map.put("GroupProject.name", "Group Project");
    map.put("Homework.name", "Homework");
    map.put("Journal.name", "Journal");
    map.put("Lab.name", "Lab");
    map.put("MidtermExam.name", "Midterm Exam");
    map.put("MidtermGrade.name", "Midterm Grade");
    map.put("Other.name", "Other");
    map.put("Paper.name", "Paper");
    map.put("Presentation.name", "Presentation");
    map.put("ProblemSet.name", "Problem Set");
    map.put("Quiz.name", "Quiz");
    map.put("Survey.name", "Survey");
    TYPE_MAP = Collections.unmodifiableMap(map);

    // Applied in loadItem before the category lookup. For example, TYPE "Midterm Grade" becomes
    // "Midterm Exam" and so resolves to the type titled "MidtermExam.name".
    map = new HashMap<>();
    map.put("Final Grade", "Final Exam");
    map.put("Midterm Grade", "Midterm Exam");
    ITEM_TYPE_MAP = Collections.unmodifiableMap(map);
  }

  /**
   * One instance per public load call, filled there and then read by the private load and
   * loadItem.
   */
  private static final class State
  {
    private boolean _includeUserData;
    private Course _course;

    /**
     * _newGradebook is the result being built. _existingGradebook is the course's stored
     * gradebook, which is read only for its types and schemas.
     */
    private Gradebook _newGradebook;
    private Gradebook _existingGradebook;
    
    /**
     * Maps BB5 item type names to the course's gradebook types
     */
    private Map<String, GradebookType> _categories = new HashMap<>();

    /**
     * Default grading schema for item scores.
     */
    private GradingSchema _defaultScoreSchema;
    
    /**
     * Default grading schema for item scores with non numeric grades
     */
    private GradingSchema _defaultTextSchema;
  }
  
  /* (non-Javadoc)
   * @see blackboard.persist.gradebook.impl.bb5.Gradebook5XmlLoader#load(java.io.InputStream, boolean, java.lang.String)
   */
  public Gradebook load(InputStream is, boolean includeUserData, String courseId)
      throws PersistenceException
  {
    State state = new State();
    state._includeUserData = includeUserData;
    // The courseId string is resolved to a Course through the CourseDbLoader from the persistence
    // service.
    state._course = ((CourseDbLoader) PersistenceServiceFactory.getInstance()
        .getDbPersistenceManager().getLoader("CourseDbLoader"))
            .loadByCourseId(courseId);
    state._existingGradebook = Gradebook.getInstance(state._course.getId(), false);
    // Only types whose title is a TYPE_MAP key are indexed, keyed by the XML-side name; two types
    // with the same title leave the later one in the map.
    for (GradebookType type : state._existingGradebook.getTypes())
    {
      String title = type.getTitle();
      if (TYPE_MAP.containsKey(title))
      {
        state._categories.put(TYPE_MAP.get(title), type);
      }
    }

    // Only built-in, non user-defined schemas qualify; if several share a scale type, the last one
    // iterated wins.
    for (GradingSchema schema : state._existingGradebook.getGradingSchemas())
    {
      if (!schema.isUserDefined())
      {
        switch (schema.getScaleType())
        {
          case SCORE:
          {
              state._defaultScoreSchema = schema;
            break;
          }
          case TEXT:
          {
            state._defaultTextSchema = schema;
            break; 
          }
          default:
            break;
        }
      }
    }

    // Both defaults are needed, since every item starts on the score schema and may be switched to
    // the text one. This check runs outside the try, so it fails as an unchecked exception before
    // the stream is read.
    if(state._defaultScoreSchema == null || state._defaultTextSchema == null)
    {
      throw new IllegalStateException();
    }
    
    // Created before parsing so the private load can fill it in place.
    state._newGradebook = new Gradebook();
    try
    {
      Document doc = XmlUtil.createDocFromInputStream(is);
      return load(doc.getDocumentElement(), state);
    }
    catch (PersistenceException pe)
    {
      // Rethrown unchanged so it is not wrapped twice.
      throw pe;
    }
    catch (Exception e)
    {
      // Anything else is wrapped here, including IllegalArgumentException from an unexpected
      // element name and NumberFormatException from a non-numeric MAXSCORE.
      throw new PersistenceException(e);
    }
  }

  /**
   * Loads Gradebook.
   *
   * @param rootElement
   *          the XML element to populate from
   *
   * @return the constructed object
   *
   * @throws PersistenceException
   *           if there is an error creating the object
   */
  private Gradebook load(Element rootElement, State state) throws PersistenceException
  {
    if (!rootElement.getNodeName().equals("GRADEBOOK"))
    {
      throw new IllegalArgumentException();
    }

    state._newGradebook.setCourseId(state._course.getId());
    // The stored types and schemas are copied in so the category and schema ids set on items refer
    // to entries in this gradebook.
    state._newGradebook.getTypes().addAll(state._existingGradebook.getTypes());
    state._newGradebook.getGradingSchemas().addAll(state._existingGradebook.getGradingSchemas());

    // Get all entries
    NodeList odNodeList = rootElement.getChildNodes();
    // Only direct ENTRY element children count; whitespace text and other elements are skipped.
    for (int i = 0; i < odNodeList.getLength(); ++i)
    {
      Node node = odNodeList.item(i);

      if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("ENTRY"))
      {
        GradableItem item = loadItem((Element) node, state);
        Id itemId = item.getId();

        // The item is added before its grades so that itemId already names a registered item when
        // the details are keyed to it.
        state._newGradebook.addGradableItem(item);

        if (state._includeUserData)
        {
          // GRADES is looked up under this ENTRY, so each entry receives only its own grades.
          Element outcomesElement = 
              XmlUtil.getFirstNamedElement((Element) node, "GRADES", false);
          if (outcomesElement != null)
          {
            // Get all grades for the entry
            NodeList gradeNodeList = outcomesElement.getChildNodes();
            for (int j = 0; j < gradeNodeList.getLength(); ++j)
            {
              Node gradeNode = gradeNodeList.item(j);
              if (gradeNode.getNodeType() == Node.ELEMENT_NODE && gradeNode.getNodeName().equals("GRADE"))
              {
                // The records form a chain: the detail is keyed by item id, the attempt and the
                // user by detail id. Each of these records gets a newly generated id.
                GradeDetail gradeDetail = loadGradeDetails((Element) gradeNode);
                Id gradeDetailId = gradeDetail.getId();

                state._newGradebook.addGradeDetail(itemId, gradeDetail);
                
                FullAttempt attempt = loadAttempt((Element) gradeNode);

                state._newGradebook.addAttempt(gradeDetailId, attempt);
                String grade = XmlUtil.getValueElementValue((Element) gradeNode, "SCORE");

                // The raw SCORE text is kept as the grade, numeric or not.
                attempt.setGrade(grade);
                try
                {
                  // A missing SCORE becomes "", which parseFloat rejects just as it rejects text
                  // such as "B". The score then stays unset and the whole item moves to the text
                  // schema. For grades "85", "B", "90", the item ends on the text schema, because
                  // a later numeric grade never switches it back.
                  attempt.setScore(Float.parseFloat(grade == null ? "" : grade));
                }
                catch(NumberFormatException e)
                {
                  //Changes this item to use a text style schema
                  item.setGradingSchemaId(state._defaultTextSchema.getId());
                }

                // USERID is parsed as a User Id in the loader's container and tied to this grade
                // detail.
                state._newGradebook.addCourseUser(gradeDetail.getId(),
                    XmlUtil.parseId(_pm.getContainer(), User.DATA_TYPE, 
                        XmlUtil.getValueElementValue((Element) gradeNode, "USERID")));
              }
            }
          }
        }
      }
    }

    return state._newGradebook;
  }

  /**
   * Loads GradableItem.
   *
   * @param rootElement
   *          the XML element to populate from
   *
   * @return the constructed object
   *
   * @throws IllegalArgumentException
   *           if the root element was not correct for this handler
   */
  private GradableItem loadItem(Element rootElement, State state) throws IllegalArgumentException
  {
    if (!rootElement.getNodeName().equals("ENTRY"))
    {
      throw new IllegalArgumentException();
    }

    GradableItem item = new GradableItem();
    String strTemp;

    // The id is generated, not read from the XML.
    item.setId(XmlId.newId(GradableItem.DATA_TYPE));
    item.setTitle(XmlUtil.getValueElementValue(rootElement, "NAME"));
    // MAXSCORE must parse as a float; otherwise the exception reaches the public load, which wraps
    // it.
    item.setPoints(Float.parseFloat(XmlUtil.getValueElementValue(rootElement, "MAXSCORE")));
    // When ISAVAILABLE cannot be parsed, the item's current visibility is kept as the default.
    item.setVisibleToStudents(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(rootElement, "ISAVAILABLE"),
        item.isVisibleToStudents()));
    strTemp = XmlUtil.getValueElementValue(rootElement, "EXTERNALREF");
    // An empty value is stored as null for each of these three optional fields.
    item.setLinkId(StringUtil.isEmpty(strTemp) ? null : strTemp);
    strTemp = XmlUtil.getValueElementValue(rootElement, "HANDLERURL");
    item.setExternalAttemptHandlerUrl(StringUtil.isEmpty(strTemp) ? null : strTemp);
    strTemp = XmlUtil.getValueElementValue(rootElement, "ANALYSISURL");
    item.setExternalAnalysisUrl(StringUtil.isEmpty(strTemp) ? null : strTemp);

    // DATES is optional. UPDATED falls back to the created date when it is absent or unparsable.
    Element element = XmlUtil.getFirstNamedElement(rootElement, "DATES", false);
    if (element != null)
    {
      item.setDateAdded(XmlUtil.parseDate(XmlUtil.getValueElementValue(element, "CREATED")));
      item.setDateModified(XmlUtil.parseDate(XmlUtil.getValueElementValue(element, "UPDATED"),
          item.getDateAdded()));
    }
    
    String type = XmlUtil.getValueElementValue(rootElement, "TYPE");
    // For example, "Quiz" is not remapped and looks up "Quiz" directly. An unknown or absent TYPE
    // finds nothing, and the item is left with no category.
    GradebookType gbType = state._categories.get(ITEM_TYPE_MAP.containsKey(type) ? ITEM_TYPE_MAP.get(type) : type);
    if(gbType != null)
    {
      item.setCategoryId(gbType.getId());
    }
    // Every item starts on the score schema; load may later switch it to the text schema.
    item.setGradingSchemaId(state._defaultScoreSchema.getId());

    return item;
  }
  
  /**
   * Loads GradeDetail.
   *
   * @param rootElement
   *          the XML element to populate from
   *
   * @return the constructed object
   *
   * @throws IllegalArgumentException
   *           if the root element was not correct for this handler
   */
  private GradeDetail loadGradeDetails(Element rootElement) throws IllegalArgumentException
  {
    if (!rootElement.getNodeName().equals("GRADE"))
    {
      throw new IllegalArgumentException();
    }

    GradeDetail gd = new GradeDetail();
    // The detail carries only a generated id; its links to the item and the user are made through
    // Gradebook calls in load.
    gd.setId(XmlId.newId(GradeDetail.DATA_TYPE));
    
    return gd;
  }
  
  /**
   * Loads FullAttempt.
   *
   * @param rootElement
   *          the XML element to populate from
   *
   * @return the constructed object
   *
   * @throws IllegalArgumentException
   *           if the root element was not correct for this handler
   */
  private FullAttempt loadAttempt(Element rootElement) throws IllegalArgumentException
  {
    if (!rootElement.getNodeName().equals("GRADE"))
    {
      throw new IllegalArgumentException();
    }

    FullAttempt attempt = new FullAttempt();

    attempt.setId(XmlId.newId(FullAttempt.DATA_TYPE));
    // Every imported attempt is marked completed, whatever its score.
    attempt.setStatus(AttemptStatus.COMPLETED);
    
    // Any failure reading DATES or CREATED, including a missing DATES element, is ignored and
    // leaves the attempt date unset.
    try 
    {
      Element element = XmlUtil.getFirstNamedElement(rootElement, "DATES", false);
      attempt.setAttemptDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(element, "CREATED")));
    }
    catch (Exception e)
    {
    }
    
    return attempt;
  }
}
