/*
 * Declares the persister that writes TaskProgress objects to XML. Each method takes the DOM
 * Document to write into and returns one Element, either for a single object or for the whole
 * list.
 */
package blackboard.persist.task;

import blackboard.data.ValidationException;
import blackboard.data.task.TaskProgress;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface TaskProgressXmlPersister extends Persister {
    public static final String TYPE = "TaskProgressXmlPersister";

    public Element persist(TaskProgress obj, Document doc) throws ValidationException, PersistenceException;
    
    public Element persistList(List<TaskProgress> objs, Document doc) throws ValidationException, PersistenceException;
}
