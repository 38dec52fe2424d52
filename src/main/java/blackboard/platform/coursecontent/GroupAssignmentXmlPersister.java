/*
 * Declares a Persister that builds an Element in the given DOM Document from a list of
 * GroupAssignment records and returns it; TYPE holds its identifying name.
 */
package blackboard.platform.coursecontent;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface GroupAssignmentXmlPersister extends Persister
{
  public static final String TYPE = "GroupAssignmentXmlPersister";
  
  public Element persistList(List<GroupAssignment> groupAssignments, Document doc) throws PersistenceException, ValidationException;
}
