package blackboard.persist.gradebook.impl.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.OutcomeDefinitionScale;
import blackboard.data.gradebook.impl.OutcomeDefinitionScaleSymbol;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.impl.OutcomeDefinitionScaleDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionScaleDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;

import java.sql.Connection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Persists a scale together with its symbol rows, keeping the stored symbols in step with the
 * scale's current symbol array.
 */
public class OutcomeDefinitionScaleDbPersisterImpl
	extends NewBaseDbPersister<Identifiable>
	implements OutcomeDefinitionScaleDbPersister
{	
	public void persist(OutcomeDefinitionScale outcomeDefinitionScale)
		throws ValidationException, PersistenceException
	{
	    persist(outcomeDefinitionScale, null);
	}
	
	public void persist(OutcomeDefinitionScale outcomeDefinitionScale, Connection con)
        throws ValidationException, PersistenceException
    {
	    // persist the outcome definition scale
	    super.doPersist(OutcomeDefinitionScaleDbMap.MAP, outcomeDefinitionScale, con);
	    
	    // now persist/delete any associated OutcomeDefinitionScaleSymbols
	    // first we compare our current set of symbols against our scale 
	    OutcomeDefinitionScaleDbLoader scaleLoader =
	        (OutcomeDefinitionScaleDbLoader) _pm.getLoader("OutcomeDefinitionScaleDbLoader");
	    // Reloads the scale just saved so the symbols already in the store can be compared with
	    // the ones being saved.
	    OutcomeDefinitionScale scaleWithOldSymbols = scaleLoader.loadById(
                                                            outcomeDefinitionScale.getId(), con);
	    
	    OutcomeDefinitionScaleSymbol[] oldSymbols = 
	        scaleWithOldSymbols.getSymbols();
	    
	    // Starts as every stored symbol id; ids matched by name below are taken out, and whatever
	    // remains is deleted.
	    Set<Id> symbolIdsToRemove = new HashSet<Id>();
	    Map<String, Id> nameToId = new HashMap<String, Id>();
	    
	    // Accumulate set of ids identifying currently persisted symbols.
	    // These are then used to delete rows from the persistent store
	    if(oldSymbols != null) {
	        for(int i = 0; i < oldSymbols.length; i++)
	        {
	            OutcomeDefinitionScaleSymbol sym = oldSymbols[i];
	            if(sym != null)
	            {
	                symbolIdsToRemove.add(sym.getId());
	                // Symbols are matched by their text, so two stored symbols with the same text
	                // leave only the last id in this map.
	                nameToId.put(sym.getSymbol(), sym.getId());
	            }
	        }
	    }
	    
        // update or insert current symbols
	    OutcomeDefinitionScaleSymbol[] symbols = 
	        outcomeDefinitionScale.getSymbols();
	    
	    // The scale's symbol array must be non-null; an empty array causes every stored symbol to
	    // be deleted.
	    for(int i = 0; i < symbols.length; i++)
	    {
	        Id mappedId = nameToId.get(symbols[i].getSymbol());
	        
	        // If we find a persisted symbol with the same name we make sure the id is set
	        if(mappedId != null && mappedId.isSet())
	        {
	            // Reusing the stored id turns the persist into an update instead of inserting a
	            // duplicate row.
	            symbols[i].setId(mappedId);
	            
	            // Ids for persisted symbols are removed from the set of ids to be removed
	            symbolIdsToRemove.remove(mappedId);
	        }
	        
	        // ensure our association is set right
	        if(!symbols[i].getScaleId().equals(outcomeDefinitionScale.getId()))
	        {
	            // Ties each symbol to this scale, which matters for a new scale whose id was only
	            // assigned by the save above.
	            symbols[i].setScaleId(outcomeDefinitionScale.getId());
	        }
	        
            // insert/update the symbol
            super.doPersist(OutcomeDefinitionScaleSymbolDbMap.MAP, symbols[i], con);
	    }
	    
	    // remove symbols that have been subtracted from the outcome definition scale
	    Iterator<Id> removeIdsItr = symbolIdsToRemove.iterator();
	    // Deletion runs after all inserts and updates, one delete query per leftover id.
	    while(removeIdsItr.hasNext())
	    {
	        Id idToRemove = removeIdsItr.next();
	        SimpleDeleteQuery sdq = 
	                           new SimpleDeleteQuery(OutcomeDefinitionScaleSymbolDbMap.MAP);
	        sdq.addWhere("id",idToRemove);
	        runQuery(sdq, con);        
	    }
	}
	
	public void deleteById(Id id)
		throws KeyNotFoundException, PersistenceException
	{
	    this.deleteById(id, null);
	}
	
	public void deleteById(Id id, Connection con)
        throws KeyNotFoundException, PersistenceException
    {
	    // Deletion goes through the map's delete procedure rather than a plain delete, leaving any
	    // cleanup of symbols to that procedure.
	    DeleteProcedureQuery query = new DeleteProcedureQuery(OutcomeDefinitionScaleDbMap.MAP);
	    query.addParameter("id", id);
	    
	    super.runQuery(query, con);
    }
}
