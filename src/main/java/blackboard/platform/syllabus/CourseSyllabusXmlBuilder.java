/*
 * Converts a CourseSyllabus to a DOM tree and back, and renders that tree to HTML. convertToXml
 * builds the tree: a MAIN element for headings, texts and colors, root-level STYLE and
 * NUMOFLESSONS, then one LESSON per lesson. createXmlFile writes that tree to disk, and
 * loadCourseSyllabus parses such a file back into a new CourseSyllabus. translate runs the whole
 * tree through an XSL stylesheet picked by the syllabus style; translateHeader runs only the MAIN
 * subtree. Both then swap a name placeholder for the title. The class keeps no state, so each call
 * builds its own document and transformer.
 */
package blackboard.platform.syllabus;

import blackboard.base.FormattedText;
import blackboard.data.syllabus.CourseSyllabus;
import blackboard.data.syllabus.SyllabusLesson;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;
import blackboard.util.TextFormat;
import blackboard.util.UuidFactory;
import blackboard.xml.XmlUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * With no fields, one instance can serve any number of calls, and no call depends on an earlier
 * one.
 */
public class CourseSyllabusXmlBuilder
{
  /**
   * Translate CourseSyllabus into an XML doc and write to the file
   *
   * @param  syllabus
   * @param  targetFile syllabus.xml file
   */
  public void createXmlFile(CourseSyllabus syllabus, File targetFile) throws IOException
  {
    // The tree is rebuilt here, and convertToXml calls UuidFactory.createUuid each time, so the
    // UUID in the file comes from this conversion alone.
    Document doc = convertToXml(syllabus);
    XmlUtil.createFileFromDoc(targetFile.getAbsolutePath(), doc);
  }
  /**
   * Given a syllabus object convert it to a DOM document
   *
   * @param   syllabusObj DnD Syllabus
   *
   * @return  Document DOM document
   */
  public Document convertToXml(CourseSyllabus syllabusObj)
  {
    // Reference to Bundle to get the static text
    BundleManager bundleMgr = BundleManagerFactory.getInstance();
    // The bundle supplies only the lesson heading text below.
    BbResourceBundle _bundle = bundleMgr.getBundle("syllabus_builder");

    Document doc = XmlUtil.buildDocument();
    // Root children follow this order: MAIN, NUMOFLESSONS, STYLE, then the LESSON elements.
    Element rootElement = XmlUtil.buildElement(doc, CourseSyllabusXmlDef.STR_XML_SYLLABUSBUILDER, "");

    doc.appendChild(rootElement);

    Element childElementMain = XmlUtil.buildChildElement(doc, rootElement, CourseSyllabusXmlDef.STR_XML_MAIN, "");
    rootElement.appendChild(childElementMain);

    // The three heading elements are written only when non-empty, while the title, texts and
    // header and text colors below are always written.
    if (StringUtil.notEmpty(syllabusObj.getDescriptionTitle()))
    {
      Element childElementDescName = XmlUtil.buildChildElement(doc, childElementMain, CourseSyllabusXmlDef.STR_XML_DESCTEXT, syllabusObj.getDescriptionTitle());
      childElementMain.appendChild(childElementDescName);
    }

    if (StringUtil.notEmpty(syllabusObj.getLearningObjectivesTitle()))
    {
      Element childElementLearnName = XmlUtil.buildChildElement(doc, childElementMain, CourseSyllabusXmlDef.STR_XML_LEARNTEXT, syllabusObj.getLearningObjectivesTitle());
      childElementMain.appendChild(childElementLearnName);
    }

    if (StringUtil.notEmpty(syllabusObj.getRequiredMaterialsTitle()))
    {
      Element childElementMaterialName = XmlUtil.buildChildElement(doc, childElementMain, CourseSyllabusXmlDef.STR_XML_MATERIALTEXT, syllabusObj.getRequiredMaterialsTitle());
      childElementMain.appendChild(childElementMaterialName);
    }

    // The lesson heading always comes from the bundle key, not from the syllabus, and
    // loadCourseSyllabus does not read it back.
    Element childElementLessonName = XmlUtil.buildChildElement(doc, childElementMain,
      CourseSyllabusXmlDef.STR_XML_LESSONTEXT, _bundle.getString("syllabus_lesson.title"));
    childElementMain.appendChild(childElementLessonName);

    Element childElementTitle = XmlUtil.buildChildElement(doc, childElementMain, CourseSyllabusXmlDef.STR_XML_TITLE, syllabusObj.getTitle());
    childElementMain.appendChild(childElementTitle);

    FormattedText description = syllabusObj.getDescription();
    // Each formatted text is stored as its text plus a formatType attribute, so
    // readFormattedTextElement can restore the same type on load.
    writeFormattedTextElement(doc, childElementMain, CourseSyllabusXmlDef.STR_XML_DESCRIPTION, description);

    FormattedText learningObjectives = syllabusObj.getLearningObjectives();
    writeFormattedTextElement(doc, childElementMain, CourseSyllabusXmlDef.STR_XML_LEARNINGOBJECTIVES, learningObjectives);

    FormattedText requiredMaterials = syllabusObj.getRequiredMaterials();
    writeFormattedTextElement(doc, childElementMain, CourseSyllabusXmlDef.STR_XML_REQUIREDMATERIALS, requiredMaterials);

    Element childElementHeaderColor = XmlUtil.buildChildElement(doc, childElementMain, CourseSyllabusXmlDef.STR_XML_HEADERCOLOR, syllabusObj.getHeaderColor());
    childElementMain.appendChild(childElementHeaderColor);

    Element childElementTextColor = XmlUtil.buildChildElement(doc, childElementMain, CourseSyllabusXmlDef.STR_XML_TEXTCOLOR, syllabusObj.getTextColor());
    childElementMain.appendChild(childElementTextColor);

    // Background color, pattern and frame color are optional; on load, the presence of BGCOLOR or
    // BGPATTERN decides the background mode.
    if (StringUtil.notEmpty(syllabusObj.getBackgroundColor()))
    {
      Element childElementBgColor = XmlUtil.buildChildElement(doc, childElementMain, CourseSyllabusXmlDef.STR_XML_BGCOLOR, syllabusObj.getBackgroundColor());
      childElementMain.appendChild(childElementBgColor);
    }

    if (StringUtil.notEmpty(syllabusObj.getPatternDesign()))
    {
      Element childElementBgPattern = XmlUtil.buildChildElement(doc, childElementMain, CourseSyllabusXmlDef.STR_XML_BGPATTERN, syllabusObj.getPatternDesign());
      childElementMain.appendChild(childElementBgPattern);
    }

    if (StringUtil.notEmpty(syllabusObj.getFrameColor()))
    {
      Element childElementFrameColor = XmlUtil.buildChildElement(doc, childElementMain, CourseSyllabusXmlDef.STR_XML_FRAMECOLOR, syllabusObj.getFrameColor());
      childElementMain.appendChild(childElementFrameColor);
    }

    Element childElementUuid = XmlUtil.buildChildElement(doc, childElementMain, CourseSyllabusXmlDef.STR_XML_UUID, UuidFactory.createUuid());
    childElementMain.appendChild(childElementUuid);

    // NUMOFLESSONS and STYLE hang off the root, not MAIN. The loader counts LESSON elements
    // instead of reading NUMOFLESSONS. A null style fails here on toExternalString.
    Element childElementNumOfLessons = XmlUtil.buildValueElement(doc, CourseSyllabusXmlDef.STR_XML_NUMOFLESSONS, syllabusObj.getNumberOfLessons());
    rootElement.appendChild(childElementNumOfLessons);

    Element childElementStyle = XmlUtil.buildValueElement(doc, CourseSyllabusXmlDef.STR_XML_STYLE, syllabusObj.getStyle().toExternalString());
    rootElement.appendChild(childElementStyle);

    List<SyllabusLesson> lessonList = syllabusObj.getLessonList();

    // The pos attribute is the zero-based list index, so three lessons get pos 0, 1 and 2.
    for (int cnt = 0; cnt < lessonList.size(); cnt++)
    {
      SyllabusLesson value = lessonList.get(cnt);
      String posValue = Integer.toString(cnt);
      Element childElementLessons = XmlUtil.buildChildElement(doc, rootElement, CourseSyllabusXmlDef.STR_XML_LESSON, "");
      childElementLessons.setAttribute("pos", posValue);
      rootElement.appendChild(childElementLessons);

      Element childElementLessonTitle = XmlUtil.buildChildElement(doc, childElementLessons, CourseSyllabusXmlDef.STR_XML_LESSONTITLE, value.getTitle());
      childElementLessons.appendChild(childElementLessonTitle);

      // Each lesson must have a non-null description, since its text and type are read directly.
      Element lessonDescription = XmlUtil.buildChildElement(doc, childElementLessons, CourseSyllabusXmlDef.STR_XML_DESCRIPTION, value.getDescription().getText());
      String descriptionType = DbFormattedTextMapping.typeToString(value.getDescription().getType());
      lessonDescription.setAttribute("formatType", descriptionType);
      childElementLessons.appendChild(lessonDescription);

      Element childElementLessonDate = XmlUtil.buildChildElement(doc, childElementLessons, CourseSyllabusXmlDef.STR_XML_LESSONDATE, value.getLessonDate());
      childElementLessons.appendChild(childElementLessonDate);

      Element childElementLessonTime = XmlUtil.buildChildElement(doc, childElementLessons, CourseSyllabusXmlDef.STR_XML_LESSONTIME, value.getLessonTime());
      childElementLessons.appendChild(childElementLessonTime);

      Element childElementLessonTitleColor = XmlUtil.buildChildElement(doc, childElementLessons, CourseSyllabusXmlDef.STR_XML_LESSONTITLECOLOR, value.getLessonTitleColor());
      childElementLessons.appendChild(childElementLessonTitleColor);

      // LESSONTIME is always written, but start and end times only for lessons with a time. The
      // loader rebuilds the no-time flag from an empty LESSONTIME, not from missing start and end
      // elements.
      if (!value.getHasNoTime())
      {
        Element childElementLessonStartTime = XmlUtil.buildChildElement(doc, childElementLessons, CourseSyllabusXmlDef.STR_XML_LESSONSTARTTIME, value.getPersistentStartTime());
        childElementLessons.appendChild(childElementLessonStartTime);

        Element childElementLessonEndTime = XmlUtil.buildChildElement(doc, childElementLessons, CourseSyllabusXmlDef.STR_XML_LESSONENDTIME, value.getPersistentEndTime());
        childElementLessons.appendChild(childElementLessonEndTime);
      }
    }

    return(doc);
  }
  /**
   * Translate the whole syllabus to html using the xsl of its style
   *
   * @param  syllabus Syllabus to translate
   * @return html of the syllabus
   */
  public String translate(CourseSyllabus syllabus) throws TransformerException
  {
    Document doc = convertToXml(syllabus);
    TransformerFactory tFactory = TransformerFactory.newInstance();
    // The stylesheet is the style's external string plus ".xsl", loaded beside this class.
    StreamSource streamSource = getXslStreamSource(syllabus.getStyle());
    Transformer transformer;
    try
    {
      transformer = tFactory.newTransformer(streamSource);
    }
    finally
    {
      // newTransformer has consumed the stylesheet by this point, so the stream is closed in
      // finally, whether or not compilation threw.
      closeXslStream(streamSource);
    }

    // Set the output properties
    transformer.setOutputProperty("omit-xml-declaration", "yes");
    // HTML output with no XML declaration, since the result becomes a content body.
    transformer.setOutputProperty ("method", "html");

    // Setup the output
    StringWriter buffer = new StringWriter();

    transformer.transform(new DOMSource(doc), new StreamResult( buffer ));

    String results = buffer.toString();
    // The output is unescaped first, then each @X@name@X@ token is replaced with the title, spaces
    // turned to underscores.
    results = TextFormat.unescape(results);

    // now need to replace the x's with the content name

    results = replaceSyllabusName(syllabus.getTitle(), results);

    return (results);
  }
  /**
   * Translate the main part of the syllabus to html and return it,
   * or an empty string on failure
   *
   * @param syllabus
   */
  public String translateHeader(CourseSyllabus syllabus)
  {
    // Unlike translate, every failure here is logged and turned into an empty string, so callers
    // never see an exception.
    try
    {
      Document doc = convertToXml(syllabus);
      // Only the MAIN subtree is transformed, so lessons, STYLE and NUMOFLESSONS are absent from
      // the input the stylesheet sees.
      Node sourceNode = XmlUtil.getFirstNamedElement(doc.getDocumentElement(), CourseSyllabusXmlDef.STR_XML_MAIN);
      TransformerFactory tFactory = TransformerFactory.newInstance();
      StreamSource streamSource = getXslStreamSource(syllabus.getStyle());
      Transformer transformer;
      try
      {
        transformer = tFactory.newTransformer(streamSource);
      }
      finally
      {
        closeXslStream(streamSource);
      }

      // Set the output properties
      transformer.setOutputProperty("omit-xml-declaration", "yes");
      transformer.setOutputProperty ("method", "html");

      // Setup the output
      StringWriter buffer = new StringWriter();

      transformer.transform(new DOMSource(sourceNode), new StreamResult( buffer ));

      String results = buffer.toString();
      results = TextFormat.unescape(results);
      // Logged before the name placeholder is replaced.
      LogServiceFactory.getInstance().logDebug(results);
      // now need to replace the x's with the content name

      results = replaceSyllabusName(syllabus.getTitle(), results);

      return(results);
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Unable to translate syllabus header", e);
    }

    // Reached only after the catch above has logged a failure.
    return("");
  }
  /**
   * Replace the X variable with the actual syllabus name
   *
   * @param  syllabusName Name of the syllabus
   * @param  xsl XSL to be used to translate XML
   */
  private String replaceSyllabusName(String syllabusName, String xsl)
  {
    String newXsl = "";
    String nameVar = "@X@name@X@";
    // For example, the title "Intro to Java" becomes "Intro_to_Java" before it replaces every
    // @X@name@X@ in the text.
    syllabusName = TextFormat.noRegExReplace(syllabusName, " ", "_");
    newXsl = TextFormat.replace(xsl, nameVar, syllabusName);
    return(newXsl);
  }
  /**
   * Given a style get the xsl file name and get the file as StreamSource
   *
   * @param  syllabusStyle Style of syllabus
   *
   * @return  StreamSource
   */
  private StreamSource getXslStreamSource(CourseSyllabus.Style syllabusStyle)
  {
    String fileName = syllabusStyle.toExternalString() + ".xsl";
    // A name without a leading slash resolves relative to this class's package;
    // getResourceAsStream returns null when no such resource exists.
    InputStream in = this.getClass().getResourceAsStream(fileName);

    return(new StreamSource(in));
  }

  private void closeXslStream(StreamSource source)
  {
    InputStream in = source.getInputStream();
    // The stream is null when the stylesheet resource was missing, so there is nothing to close.
    if (in != null)
    {
      try
      {
        in.close();
      }
      catch (IOException e)
      {
        // A close failure is only logged at debug level, so translation continues.
        LogServiceFactory.getInstance().logDebug("Unable to close xsl stream");
      }
    }
  }
  /**
   * Load the xml document into a CourseSyllabus object,
   * parse each element into respective data storage vars of the object
   * then return it
   */
  public CourseSyllabus loadCourseSyllabus(File syllabusFile) throws FileNotFoundException, IOException, SAXException
  {
      CourseSyllabus syllabus = new CourseSyllabus();

      Document doc = XmlUtil.createDocFromFile(syllabusFile.getAbsolutePath());

      Element rootElement = doc.getDocumentElement();

      // STYLE is read as a value element of the root, matching how convertToXml wrote it with
      // buildValueElement.
      String strStyle = XmlUtil.getValueElementValue(rootElement, CourseSyllabusXmlDef.STR_XML_STYLE);
      syllabus.setStyle(CourseSyllabus.Style.fromExternalString(strStyle));

      // Get mainTable Elements
      Element mainNode = XmlUtil.getFirstNamedElement(rootElement, CourseSyllabusXmlDef.STR_XML_MAIN);

      syllabus.setDescriptionTitle(XmlUtil.getElementValue(mainNode, CourseSyllabusXmlDef.STR_XML_DESCTEXT));
      syllabus.setLearningObjectivesTitle(XmlUtil.getElementValue(mainNode, CourseSyllabusXmlDef.STR_XML_LEARNTEXT));
      syllabus.setRequiredMaterialsTitle(XmlUtil.getElementValue(mainNode, CourseSyllabusXmlDef.STR_XML_MATERIALTEXT));
      syllabus.setTitle(XmlUtil.getElementValue(mainNode, CourseSyllabusXmlDef.STR_XML_TITLE));
      Element description = XmlUtil.getFirstNamedElement(mainNode, CourseSyllabusXmlDef.STR_XML_DESCRIPTION);
      // Each formatted text element must be present, since readFormattedTextElement calls methods
      // on it directly.
      syllabus.setDescription(readFormattedTextElement(description));
      Element learningObjectives = XmlUtil.getFirstNamedElement(mainNode, CourseSyllabusXmlDef.STR_XML_LEARNINGOBJECTIVES);
      syllabus.setLearningObjectives(readFormattedTextElement(learningObjectives));
      Element requiredMaterials = XmlUtil.getFirstNamedElement(mainNode, CourseSyllabusXmlDef.STR_XML_REQUIREDMATERIALS);
      syllabus.setRequiredMaterials(readFormattedTextElement(requiredMaterials));
      syllabus.setHeaderColor(XmlUtil.getElementValue(mainNode, CourseSyllabusXmlDef.STR_XML_HEADERCOLOR));
      syllabus.setTextColor(XmlUtil.getElementValue(mainNode, CourseSyllabusXmlDef.STR_XML_TEXTCOLOR));
      Element bgColor = XmlUtil.getFirstNamedElement(mainNode, CourseSyllabusXmlDef.STR_XML_BGCOLOR);
      // An element with no child, as written for an empty value, is treated the same as a missing
      // one.
      if ((bgColor != null) && (bgColor.getFirstChild() != null))
      {
        syllabus.setBackgroundColor(XmlUtil.getElementValue(bgColor));
        syllabus.setBackground("bgColor");
      }
      Element bgPattern = XmlUtil.getFirstNamedElement(mainNode, CourseSyllabusXmlDef.STR_XML_BGPATTERN);
      // The pattern is checked after the color, so if both are present the pattern wins: the mode
      // becomes "bgPattern" and the background color is reset to "FFFFFF".
      if ((bgPattern != null) && (bgPattern.getFirstChild() != null))
      {
        syllabus.setPatternDesign(XmlUtil.getElementValue(bgPattern));
        syllabus.setBackgroundColor("FFFFFF");
        syllabus.setBackground("bgPattern");
      }
      syllabus.setFrameColor(XmlUtil.getElementValue(mainNode, CourseSyllabusXmlDef.STR_XML_FRAMECOLOR));

      // Get all LESSON elements from xml doc
      NodeList lessons = rootElement.getElementsByTagName(CourseSyllabusXmlDef.STR_XML_LESSON);

      // Setup ArrayList to hold each lesson then add it to the syllabus object
      ArrayList<SyllabusLesson> lessonList = new ArrayList<SyllabusLesson>();

      // getElementsByTagName searches all descendants in document order, so lessons keep their
      // file order. pos is copied as a string and is not used to reorder them.
      for (int i = 0; i < lessons.getLength(); i++)
      {
        Element lessonElement = (Element)lessons.item(i);

        SyllabusLesson lesson = new SyllabusLesson();

        // DOM getAttribute returns an empty string when pos is missing.
        lesson.setPosition(lessonElement.getAttribute("pos"));
        lesson.setTitle(XmlUtil.getElementValue(lessonElement, CourseSyllabusXmlDef.STR_XML_LESSONTITLE));
        lesson.setDescription(getLessonDescription(lessonElement));
        lesson.setPersistentLessonDate(XmlUtil.getElementValue(lessonElement, CourseSyllabusXmlDef.STR_XML_LESSONDATE));

        String startTime = XmlUtil.getElementValue(lessonElement, CourseSyllabusXmlDef.STR_XML_LESSONSTARTTIME);
        String endTime = XmlUtil.getElementValue(lessonElement, CourseSyllabusXmlDef.STR_XML_LESSONENDTIME);
        // Start and end times are read even for lessons written without them; SyllabusLesson
        // handles the absent values.
        lesson.setPersistentStartEndTimes(startTime, endTime);

        String lessonTime = XmlUtil.getElementValue(lessonElement, CourseSyllabusXmlDef.STR_XML_LESSONTIME);
        // if the lessonTime text field is empty then the DnD Syllabus
        // selected no time choice: 'none, start end time '
        if (StringUtil.isEmpty(lessonTime))
        {
          // An empty LESSONTIME marks the lesson as having no time, the inverse of the check in
          // convertToXml.
          lesson.setHasNoTime();
        }

        lesson.setLessonTitleColor(XmlUtil.getElementValue(lessonElement, CourseSyllabusXmlDef.STR_XML_LESSONTITLECOLOR));
        lessonList.add(lesson);
      }
      // Store lessons into the syllabus
      syllabus.setLessonList(lessonList);

    return(syllabus);
  }

  private FormattedText readFormattedTextElement(Element element)
  {
    String text = XmlUtil.getElementValue(element);
    FormattedText.Type descriptionType = FormattedText.Type.DEFAULT;
    // Without a formatType attribute the type falls back to FormattedText.Type.DEFAULT.
    if (element.hasAttributes() && element.getAttributes().getNamedItem("formatType") != null)
    {
      String descriptionTypeStr = element.getAttributes().getNamedItem("formatType").getNodeValue();
      descriptionType = DbFormattedTextMapping.stringToType(descriptionTypeStr);
    }
    return new FormattedText(text, descriptionType);
  }

  private void writeFormattedTextElement(Document doc, Element element, String elementName, FormattedText formattedText)
  {
    Element childElementRequiredMaterials = XmlUtil.buildChildElement(doc, element, elementName, formattedText.getText());
    // typeToString here and stringToType on load are the pair that carries the text type through
    // the file.
    String textType = DbFormattedTextMapping.typeToString(formattedText.getType());
    childElementRequiredMaterials.setAttribute("formatType", textType);
    element.appendChild(childElementRequiredMaterials);
  }

  private FormattedText getLessonDescription(Element lessonElement)
  {
    Element description = XmlUtil.getFirstNamedElement(lessonElement, CourseSyllabusXmlDef.STR_XML_DESCRIPTION);
    String descriptionText = XmlUtil.getElementValue(description);
    // The lesson's DESCRIPTION element must exist, or getAttributes fails on null.
    Node typeNode = description.getAttributes().getNamedItem("formatType");
    // Unlike readFormattedTextElement, a missing formatType leaves the type null rather than
    // DEFAULT.
    FormattedText.Type descriptionType = null;
    if (null != typeNode)
    {
      descriptionType = DbFormattedTextMapping.stringToType(typeNode.getNodeValue());
    }
    FormattedText result = new FormattedText(descriptionText, descriptionType);
    return result;
  }
}
