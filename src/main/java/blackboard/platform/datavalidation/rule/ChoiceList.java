/*
 * Groups Choice rules under a java.class attribute and accepts a value when any of its choices
 * accepts it. unMarshall builds the list from child choice elements, and isValid scans them in
 * document order.
 */
package blackboard.platform.datavalidation.rule;

import blackboard.data.ValidationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChoiceList extends Rule
  {
    private static final String JAVA_CLASS = "java.class";
    private static final String CHOICE = "choice";
    public static final String KEY = "blackboard.platform.datavalidation.rule.ChoiceList";

    private final List<Choice> _lChoices = new ArrayList<Choice> ();
    private String _strJavaClass;


    public String getJavaClass ()
      {
        return _strJavaClass;
      }

    public void setJavaClass (String val)
      {
        _strJavaClass = val;
      }

    /**
     * Returns true on the first choice that accepts obj. An empty list yields false, and a
     * ValidationException from any choice ends the scan and propagates.
     */
    @Override
    public boolean isValid (Object obj)  throws ValidationException
      {
        boolean bStatus = false;

        Iterator<Choice> iter = _lChoices.iterator();

        while (iter.hasNext())
          {
            Choice c = iter.next();

            if (c.isValid(obj))
                {
                  bStatus = true;
                  break;
                }
          }

        return bStatus;
      }

    public void addChoice(Choice val)
      {
        _lChoices.add(val);
      }

    /**
     * Returns the backing list itself, so changes made through it affect isValid.
     */
    public List<Choice> getChoices()
      {
        return _lChoices;
      }

    @Override
    public void unMarshall (Node aNode)
      {
        NamedNodeMap nnm = aNode.getAttributes();

        setJavaClass(nnm.getNamedItem(JAVA_CLASS).getNodeValue());

        NodeList nList = aNode.getChildNodes();
        // Only element children named choice are parsed; text, whitespace and other elements are
        // skipped. Parsed choices are appended, so unmarshalling the same list twice leaves
        // duplicates.
        for(int cnt=0; cnt<nList.getLength(); cnt++)
          {
            Node currNode = nList.item(cnt);

            if((currNode.getNodeType()==Node.ELEMENT_NODE) &&
               (currNode.getNodeName().equals(CHOICE)))
                {
                  Choice c = new Choice();
                  c.unMarshall(currNode);
                  addChoice(c);
                }
          }

      }

  }
