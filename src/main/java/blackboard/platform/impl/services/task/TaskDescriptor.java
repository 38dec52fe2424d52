package blackboard.platform.impl.services.task;

import blackboard.base.InitializationException;
import blackboard.platform.log.LogServiceFactory;
import blackboard.xml.XmlUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimerTask;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A descriptor class that holds the data related to a task entry. <br/>
 * <b>General DTD Entry:</b>
 *
 * <pre>
 *
 * &lt;task-queue default-delay=&quot;300000&quot;&gt;
 *   &lt;task-entry key=&quot;mytask&quot;&gt;
 *     &lt;task classname=&quot;blackboard.platform.TestTask&quot;&gt;
 *       &lt;properties/&gt;
 *     &lt;/task&gt;
 *   &lt;/task-entry&gt;
 *   ...
 * &lt;/task-queue&gt;
 *
 * </pre>
 *
 * Here, the &lt;task-entry&gt; element represents the actual task to be
 * executed. Furthermore, the &lt;properties&gt; tag is used to pass key/value
 * information to the tasks {@link BbTimerTask#init(TaskDescriptor)} method. Example.
 *
 * <pre>
 *
 *       &lt;task classname=&quot;blackboard.platform.TestTask&quot;&gt;
 *         &lt;properties&gt;
 *           &lt;property name="key"&gt;value&lt;/property&gt;
 *         &lt;/properties&gt;
 *       &lt;/task&gt;
 *
 * </pre>
 *
 * Additionally, each task uses the default-delay of the queue unless a
 * property named "delay" is given. The optional properties "period" and
 * "calendar" set the repeat period and the first run date.
 */
public class TaskDescriptor {

  private String _className;
  private String _key;
  private Long _delay;
  private Long _period;
  private Calendar _cal;
  private Properties _props = new Properties();
  private TimerTask _task;

  /**
   * Retrieves the set of task related properties, if any.
   *
   * @return Properties
   */
  public Properties getTaskProperties() {
    return _props;
  }

  /**
   * Sets the task properties.
   *
   * @param props
   */
  public void setTaskProperties(Properties props) {
    _props = props;
  }

  /**
   * Retrieves the task's class name.
   *
   * @return class name
   */
  public String getClassName() {
    return _className;
  }

  /**
   * Sets the task's class name
   *
   * @param val
   */
  public void setClassName(String val) {
    _className = val;
  }

  /**
   * Sets the timer task if already instantiated
   *
   * @param task
   */
  public void setTimerTask(TimerTask task) {
    _task = task;
  }

  /**
   * Retrieves the timer task
   *
   * @return
   * @throws TaskException
   */
  public TimerTask getTimerTask() throws TaskException {
    // if already provided, then just return task
    if (_task != null) {
      return _task;
    }

    try {
      // Needs a public no-argument constructor; any reflection failure becomes a TaskException.
      _task = (TimerTask)Class.forName(getClassName()).newInstance();
    }
    catch (Exception exc) {
      throw new TaskException("Failed to create Task.", exc);
    }

    // init runs only the first time, since a cached task returns early above.
    if (_task instanceof BbTimerTask) {
      ((BbTimerTask)_task).init(this);
    }

    return _task;
  }

  /**
   * Assigns the task key
   *
   * @param val
   */
  public void setKey(String val) {
    _key = val;
  }

  /**
   * Retrieves the task key/name
   *
   * @return
   */
  public String getKey() {
    return _key;
  }



  /**
   * Sets the delay
   *
   */
  public void setDelay(Long val) {
    _delay = val;
  }

  /**
   * Gets the delay
   *
   * @return
   */
  public Long getDelay() {
    return _delay;
  }

  /**
   * Sets the task period in milliseconds
   *
   */
  public void setPeriod(Long val) {
    _period = val;
  }

  /**
   * Gets the task period in milliseconds
   *
   * @return
   */
  public Long getPeriod() {
    return _period;
  }

  /**
   * Sets a calendar date
   *
   */
  public void setCalendar(Calendar val) {
    _cal = val;
  }

  /**
   * gets a calendar date
   *
   * @return
   */
  public Calendar getCalendar() {
    return _cal;
  }

  /**
   * @param configFilePath
   * @return
   * @throws InitializationException
   */
  public static Vector<TaskDescriptor> parseConfigFile(File configFilePath) throws InitializationException {
    return TaskConfigFileParser.parseConfigFile(configFilePath);
  }

  /**
   * @param cfgDocument
   * @return
   * @throws InitializationException
   */
  public static Vector<TaskDescriptor> parseConfigDocument(Document cfgDocument) throws InitializationException {
    return TaskConfigFileParser.parseConfigDocument(cfgDocument);
  }

  //
  // inner classes

  static class TaskConfigFileParser {

    static final String TIMER_QUEUE = "task-queue";
    static final String DEFAULT_DELAY_ATTR = "default-delay";
    static final String TASK_ENTRY = "task-entry";
    static final String KEY_ATTR = "key";
    static final String VERSION_ATTR = "version";
    static final String TASK = "task";
    static final String CLASSNAME_ATTR = "classname";
    static final String DELAY = "delay";
    static final String PERIOD = "period";
    static final String CALENDAR = "calendar";

    static Vector<TaskDescriptor> parseConfigFile(File filePath) throws InitializationException {
      Document doc = null;

      // create doc
      LogServiceFactory.getInstance().logInfo("TaskDescriptor: Parsing configuration file " + filePath);
      try {
        doc = XmlUtil.createDocFromFile(filePath.getAbsolutePath());

      }
      catch (FileNotFoundException e) {
        throw new InitializationException("Can't find config file: " + filePath, e);
      }
      catch (IOException e) {
        throw new InitializationException("Exception while parsing config file: " + filePath, e);
      }
      catch (SAXException e) {
        throw new InitializationException("Exception while parsing config file: " + filePath, e);
      }
      catch (Exception e) {
        throw new InitializationException("Exception while parsing config file: " + filePath, e);
      }

      if (doc == null) {
        throw new InitializationException("Unable to create doc from config file: " + filePath);
      }

      return parseConfigDocument(doc);
    }

    static Vector<TaskDescriptor>parseConfigDocument(Document cfgDocument) throws InitializationException {
      Document doc = cfgDocument;
      if (doc == null) {
        throw new InitializationException("Unable to locate doc from arguments.");
      }

      Vector<TaskDescriptor> vec = new Vector<TaskDescriptor>();

      String defaultDelay = doc.getDocumentElement().getAttribute(DEFAULT_DELAY_ATTR);
      Long lDelay = null;
      try {
        // A missing or non-numeric default-delay falls back to 5000 ms.
        lDelay = Long.valueOf(defaultDelay);
      }
      catch (Exception exc) {
        lDelay = 5000L; // default = 5 seconds
      }

      // get all entries
      NodeList list = doc.getElementsByTagName(TASK_ENTRY);
      // Only element nodes are kept, and entries keep document order, which is the order they are
      // registered in.
      for (int i = 0; i < list.getLength(); i++) {
        if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
          vec.addElement(elementToTaskDescriptor((Element)list.item(i), lDelay));
        }
      }
      return vec;
    }

    private static TaskDescriptor elementToTaskDescriptor(Element element, Long defaultDelay) {

      TaskDescriptor tsd = new TaskDescriptor();
      // Entries with no delay property use the queue's default delay.
      tsd.setDelay(defaultDelay);

      // set key attribute
      tsd.setKey(element.getAttribute(KEY_ATTR));

      // get task tag
      Element taskNode = XmlUtil.getFirstNamedElement(element, TASK);

      // set classname attribute
      tsd.setClassName(taskNode.getAttribute(CLASSNAME_ATTR));

      // get properties
      Properties props = XmlUtil.getProperties(taskNode);
      tsd.setTaskProperties(props);

      // now override any delay or period
      String tmp = null;
      tmp = props.getProperty(DELAY);

      if (tmp != null) {
        // A non-numeric delay or period throws NumberFormatException, which is not caught, so the
        // whole parse fails.
        tsd.setDelay(Long.valueOf(tmp));
      }

      tmp = props.getProperty(PERIOD);

      if (tmp != null) {
        tsd.setPeriod(Long.valueOf(tmp));
      }

      tmp = props.getProperty(CALENDAR);

      if (tmp != null) {
        // The calendar property sets the first run date; with a period it repeats from there.
        tsd.setCalendar(XmlUtil.parseDate(tmp, null));
      }

      // assign task properties field to this one
      tsd.setTaskProperties(props);
      return tsd;
    }

  }

}
