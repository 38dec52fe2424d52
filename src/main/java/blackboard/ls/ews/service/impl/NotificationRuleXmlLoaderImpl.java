/*
 * Builds NotificationRule objects from XML, either one NOTIFICATIONRULE element or a
 * NOTIFICATIONRULES root of them. The stream variants parse a document and hand its root element
 * to the element variants. Enum fields whose text does not parse are left as the new object had
 * them. RULETYPE is read before RULEITEMID because the rule type determines how the item id is
 * parsed.
 */
package blackboard.ls.ews.service.impl;

import blackboard.ls.ews.NotificationHelper;
import blackboard.ls.ews.NotificationRule;
import blackboard.ls.ews.service.NotificationRuleXmlLoader;
import blackboard.persist.DataType;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NotificationRuleXmlLoaderImpl extends BaseXmlLoader implements NotificationRuleXmlLoader, NotificationRuleXmlDef
{

  @Override
  public NotificationRule load(Element rootElement) throws IllegalArgumentException, PersistenceException
  {
    // Check the tag
    if (!rootElement.getNodeName().equals("NOTIFICATIONRULE"))
    {
      // A wrong root tag is rejected, and the offending tag name is the exception message.
      throw new IllegalArgumentException(rootElement.getNodeName());
    }

    NotificationRule obj = new NotificationRule();

    // Get the Id
    obj.setId(loadId(obj.getDataType(), rootElement));

    // Name
    String name = XmlUtil.getValueElementValue(rootElement, "NAME");
    obj.setName(name);

    // RuleType
    String ruleType = XmlUtil.getValueElementValue(rootElement, "RULETYPE");
    try
    {
      // valueOf throws on a null or unknown name. The exception is swallowed and the rule type
      // keeps its constructed value. The comparator and attempt-selection fields below are handled
      // the same way.
      obj.setRuleType(NotificationRule.RuleType.valueOf(ruleType));
    }
    catch (Exception e)
    {
      // Choked on an invalid value
    }

    // Rule value
    String ruleValue = XmlUtil.getValueElementValue(rootElement, "RULEVALUE");
    obj.setRuleValue(ruleValue);

    // Rule comparator type
    String ruleCmpType = XmlUtil.getValueElementValue(rootElement, "RULECOMPARATORTYPE");
    try
    {
      obj.setRuleComparatorType(NotificationRule.RuleComparatorType.valueOf(ruleCmpType));
    }
    catch (Exception e)
    {
      // Choked on an invalid value
    }

    // Attempt selection
    String attemptSelection = XmlUtil.getValueElementValue(rootElement, "ATTEMPTSELECTION");
    try
    {
      obj.setAttemptSelection(NotificationRule.AttemptSelection.valueOf(attemptSelection));
    }
    catch (Exception e)
    {
      // Choked on an invalid value
    }

    // Rule item id
    Element refdElement = XmlUtil.getFirstNamedElement(rootElement, "RULEITEMID", false);
    if (refdElement != null)
    {
      // The Id data type depends on the rule type. When the helper returns NULL_DATA_TYPE, the id
      // attribute is ignored and no item id is set.
      DataType dt = NotificationHelper.getRuleItemDataType(obj.getRuleType());
      if (!dt.equals(DataType.NULL_DATA_TYPE))
      {
        String strRefdId = refdElement.getAttribute("id");
        // The id attribute is parsed against the persistence manager's container as the chosen
        // data type.
        obj.setRuleItemId(XmlUtil.parseId(_pm.getContainer(), dt, strRefdId));
      }
    }

    // Flags
    Element flagsElement = XmlUtil.getFirstNamedElement(rootElement, "FLAGS", false);
    if (flagsElement != null)
    {
      // ISAVAILABLE falls back to the object's current availability when the value cannot be
      // parsed. If there is no FLAGS element, availability stays at its default.
      obj.setAvailable(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISAVAILABLE"), obj.isAvailable()));
    }

    return obj;
  }

  @Override
  public NotificationRule load(InputStream is) throws IllegalArgumentException, PersistenceException
  {
    try
    {
      // Any failure is rethrown as a PersistenceException with the localized message from the
      // "common" bundle. This covers stream parse errors and the IllegalArgumentException from a
      // wrong root tag.
      return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch (Exception e)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }

  @Override
  public List<NotificationRule> loadList(Element rootElement) throws IllegalArgumentException, PersistenceException
  {

    // Check the tag
    if (!rootElement.getNodeName().equals("NOTIFICATIONRULES"))
    {
      // Unlike the single-rule load, this exception carries no message.
      throw new IllegalArgumentException();
    }

    // Load each NotificationRule element
    List<NotificationRule> list = new ArrayList<NotificationRule>();
    NodeList childList = rootElement.getChildNodes();
    // Only direct element children named NOTIFICATIONRULE are loaded. Text nodes and other tags
    // are skipped, and nested elements are not searched. A root with no such children yields an
    // empty list.
    for (int nLoop = 0; nLoop < childList.getLength(); nLoop++)
    {
      Node childNode = childList.item(nLoop);
      if (childNode instanceof Element && childNode.getNodeName().equals("NOTIFICATIONRULE"))
      {
        list.add(load((Element) childNode));
      }
    }

    return list;
  }

  @Override
  public List<NotificationRule> loadList(InputStream is) throws IllegalArgumentException, PersistenceException
  {
    try
    {
      // Failures are wrapped the same way as in the single-rule stream load.
      return loadList(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch (Exception e)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }
}
