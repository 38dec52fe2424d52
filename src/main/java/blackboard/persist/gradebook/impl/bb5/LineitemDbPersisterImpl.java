/*
 * Saves and deletes line items by delegating to the outcome definition persister, since each
 * Lineitem carries an OutcomeDefinition. Before saving, it looks up the course's scale titled
 * "Score.title" and points the definition at it. When no such scale exists, the
 * KeyNotFoundException is swallowed and the definition keeps whatever scale id it already had. The
 * single-item path validates before writing, and overloads without a connection pass null through
 * to the delegate.
 */
package blackboard.persist.gradebook.impl.bb5;

import blackboard.data.ValidationException;
import blackboard.data.gradebook.Lineitem;
import blackboard.data.gradebook.impl.OutcomeDefinitionScale;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.LineitemDbPersister;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbPersister;
import blackboard.persist.gradebook.impl.OutcomeDefinitionScaleDbLoader;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

public class LineitemDbPersisterImpl extends NewBaseDbPersister<Lineitem> implements LineitemDbPersister {

  public void persist(Lineitem lineitem) throws ValidationException, PersistenceException {
    persist(lineitem, null);
  }

  public void persist(Lineitem lineitem, Connection con) throws ValidationException, PersistenceException{
    try {
      // Look for the default 'Score.title' scale and set it
      OutcomeDefinitionScaleDbLoader odsLoader = (OutcomeDefinitionScaleDbLoader)
          _pm.getLoader("OutcomeDefinitionScaleDbLoader");
      // The lookup key is the line item's course id plus the fixed title, so each course supplies
      // its own scale; two items in different courses get different scale ids.
      OutcomeDefinitionScale scale = odsLoader.loadByCourseIdAndTitle(lineitem.getCourseId(),
          "Score.title");
      lineitem.getOutcomeDefinition().setScaleId(scale.getId());
    } catch (KeyNotFoundException knfe) {
      // Not there, continue
    }

    // Validation runs after the scale id is set, so the check sees the final definition; a
    // ValidationException stops the call before the persister is asked to write anything.
    lineitem.validate();
    OutcomeDefinitionDbPersister persister = (OutcomeDefinitionDbPersister)
        _pm.getPersister("OutcomeDefinitionDbPersister");
    persister.persist(lineitem.getOutcomeDefinition(), con);
  }

  public void persist(List<Lineitem> lineitems) throws ValidationException, PersistenceException {
    persist(lineitems, null);
  }

  public void persist(List<Lineitem> lineitems, Connection con)
      throws ValidationException, PersistenceException {

    // convert and persist all outcome definitions

    try {
      // One try wraps the whole loop. If the scale is missing for any item's course, the loop ends
      // there and the items after it keep their current scale ids, although every item is still
      // saved below.
      for (Iterator<Lineitem> i = lineitems.iterator(); i.hasNext();) {
        Lineitem lineitem = i.next();
        // Look for the default 'Score.title' scale and set it
        OutcomeDefinitionScaleDbLoader odsLoader = (OutcomeDefinitionScaleDbLoader) _pm
            .getLoader("OutcomeDefinitionScaleDbLoader");
        OutcomeDefinitionScale scale = odsLoader.loadByCourseIdAndTitle(lineitem.getCourseId(),
            "Score.title");
        lineitem.getOutcomeDefinition().setScaleId(scale.getId());
      }
    } catch (KeyNotFoundException knfe) {
      // Not there, continue
    }

    // The persister is resolved once, and items are written one at a time in list order on the
    // same connection. An exception partway stops the loop, and items saved before it stay saved
    // unless the caller's transaction undoes them.
    OutcomeDefinitionDbPersister persister = (OutcomeDefinitionDbPersister) _pm
        .getPersister("OutcomeDefinitionDbPersister");

    for (Iterator<Lineitem> i = lineitems.iterator(); i.hasNext();) {
      Lineitem lineitem = i.next();
      persister.persist(lineitem.getOutcomeDefinition(), con);
    }
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {

    OutcomeDefinitionDbPersister persister = (OutcomeDefinitionDbPersister) _pm
        .getPersister("OutcomeDefinitionDbPersister");

    // The id is passed straight through, so a line item id is the outcome definition id, the same
    // key that loadById in the loader reads by.
    persister.deleteById(id, con);
  }

}
