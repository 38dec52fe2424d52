/*
 * Presents gradebook line items as a view over outcome definitions. Every load asks the
 * persistence manager for the outcome definition loader, fetches definitions by id or by course,
 * and wraps each one in a new Lineitem. Each operation has a pair of overloads, and the one
 * without a connection passes null so the wrapped loader decides how to connect. The name lookup
 * reuses the course load and filters its results in memory, so it always reads the whole course
 * first.
 */
package blackboard.persist.gradebook.impl.bb5;

import blackboard.base.BbList;
import blackboard.base.ListFilter;
import blackboard.data.gradebook.Lineitem;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.LineitemDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.util.FilteredList;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

public class LineitemDbLoaderImpl extends NewBaseDbLoader<Lineitem> implements LineitemDbLoader {

  public Lineitem loadById(Id id) throws KeyNotFoundException, PersistenceException {
    return loadById(id, null);
  }

  public Lineitem loadById(Id id, Connection con) throws KeyNotFoundException,
      PersistenceException {

    // The loader is looked up by name on every call rather than held in a field, so each call uses
    // whatever the persistence manager currently registers under that key.
    OutcomeDefinitionDbLoader loader = (OutcomeDefinitionDbLoader) _pm
        .getLoader("OutcomeDefinitionDbLoader");

    OutcomeDefinition outcomeDefinition = loader.loadById(id, con);

    return new Lineitem(outcomeDefinition);
  }

  public BbList<Lineitem> loadByCourseId(Id courseId) throws KeyNotFoundException,
      PersistenceException {
    return loadByCourseId(courseId, null);
  }

  public BbList<Lineitem> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException,
      PersistenceException {

    BbList<Lineitem> lineItems = new BbList<Lineitem>();

    OutcomeDefinitionDbLoader loader = (OutcomeDefinitionDbLoader) _pm
        .getLoader("OutcomeDefinitionDbLoader");

    // Definitions arrive in the loader's default order and the loop keeps that order, so the
    // returned list matches it element for element; a course with no definitions gives an empty
    // list.
    List<OutcomeDefinition> outcomeDefinitions = loader.loadByCourseId(courseId,
        OutcomeDefinitionDbLoader.Order.DEFAULT, con);

    Iterator<OutcomeDefinition> i = outcomeDefinitions.iterator();
    while (i.hasNext()) {
      OutcomeDefinition outcomeDefinition = i.next();

      lineItems.add(new Lineitem(outcomeDefinition));
    }
    return lineItems;
  }

  public BbList<Lineitem> loadByCourseIdAndLineitemName(final Id courseId, final String name)
      throws KeyNotFoundException, PersistenceException {

    return loadByCourseIdAndLineitemName(courseId, name, null);
  }

  public BbList<Lineitem> loadByCourseIdAndLineitemName(final Id courseId, final String name,
      final Connection con) throws KeyNotFoundException, PersistenceException {

    // Do the filtering right here

    List<Lineitem> lineItems = new FilteredList<Lineitem>(loadByCourseId(courseId, con),
        new ListFilter() {
          @Override
          protected boolean passesFilter(Object listElement) {

            Lineitem lineItem = (Lineitem) listElement;

            // Exact, case-sensitive comparison against the captured name; several items may share
            // a name, so the result can hold more than one entry, and a null name matches nothing,
            // which gives an empty list.
            return lineItem.getName().equals(name);
          }
        }).apply();

    // Wrapped in a BbList to match the declared return type of the interface.
    return new BbList<Lineitem>(lineItems);
  }

}
