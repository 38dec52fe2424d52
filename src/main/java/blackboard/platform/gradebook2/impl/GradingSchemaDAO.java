package blackboard.platform.gradebook2.impl;

import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.GradingSchema;
import blackboard.platform.gradebook2.GradingSchemaSymbol;
import blackboard.platform.query.Criteria;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * DAO for GradingSchema rows. Queries built here put the schema table under the alias "t".
 */
public class GradingSchemaDAO extends SimpleDAO<GradingSchema> {
	private static final String GB_TRANSLATOR_ALIAS = "t";
	private static final String GET_SCHEMAS_WITH_INUSE_QUERY = "gradebook2/gradebook/gradebook.get_schemas_with_inuse";
	private static final String GET_SCHEMAS_NAMES_IN_COURSE = "gradebook2/gradebook/gradebook.get_schemas_names_in_course";
	
	/**
	 * factory method for this DAO
	 * @return a new instance of GradingSchemaDAO
	 */
	public static GradingSchemaDAO get(){
		// Every call returns a new instance, so callers share no DAO state.
		return new GradingSchemaDAO();
	}
	
	public GradingSchemaDAO() {
		super(GradingSchema.class, "GradingSchema");
	}

	/**
	 * get mapping object backing this DAO
	 * @return DbObjectMap mapping object backing this DAO
	 */
	public DbObjectMap getMap(){
		DbObjectMap map = AnnotationMappingFactory.getMap(GradingSchema.class);
		return map;
	}
	

	/**
	 * Loads the grading schemas of a course with the given title.
	 * @param courseId 
	 * @param title
	 * @param onlySystemDefined if true, only schemas that are not user defined are loaded
	 * @return List
	 */         
	public List<GradingSchema> loadByCourseIdAndTitle(Id courseId, String title, boolean onlySystemDefined)
	{
		// The alias must match the "t" used for the criteria builder in getGradingSchemaByCourse.
		SimpleSelectQuery query = new SimpleSelectQuery(getMap(), GB_TRANSLATOR_ALIAS);
		query.addWhere("courseId", courseId);
		query.addWhere("title", title);
		// When false, user-defined and system schemas with this title are both returned.
		if (onlySystemDefined)
		{//for non user defined only
			query.addWhere("userDefined", false);
		}
		return getDAOSupport().loadList(query);
	}
	
	/**
	 * gets the grading schemas for the given course, and
	 * flags whether they are currently being used in the given context
	 * 
	 * @param courseId id of course in which we're interested - used to calculate inuse
	 * @param bookVersionNumber version number of grading schema list
	 * @return grading schemas for the given course, along with flags
	 *    indicating whether they are in use in the given course
	 * @throws PersistenceRuntimeException
	 */	
	public List<GradingSchema> getGradingSchemeForCourse(Id courseId, long bookVersionNumber) throws PersistenceRuntimeException 
    {	

	    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(GET_SCHEMAS_WITH_INUSE_QUERY, getMap());
	    // The course id must be a PkId, or this cast throws ClassCastException.
	    query.setValue("crsmain_pk1", ((PkId)courseId).getPk1());
	    query.setValue("version", bookVersionNumber);
	    
	    query.setRowHandler(new RowHandler(){

			@Override
			public Object processRow(SelectQuery innerQuery, ResultSet rst) throws SQLException, PersistenceException
			{
				// Unmarshals the mapped schema columns, then reads the extra "inuse" column from
				// the named query. Any count above zero marks the schema as in use.
				GradingSchema s = ((GradingSchema)
						((ExternalSelectQuery)innerQuery).getUnmarshaller().unmarshall());
				
				s.setInuse( DbUtil.getInteger(rst, "inuse") > 0);
				return s;
			}
	    	
	    });
	    
	    // The checked PersistenceException is rethrown unchecked, so callers see
	    // PersistenceRuntimeException.
	    try{
	    	query.run();
	    }catch (PersistenceException e) {
			throw new PersistenceRuntimeException(e);
		}			
		
		List<GradingSchema> results = query.getResults();
		return results;
    }	

	/**
	 * Get grading schemes with symbols by course Id.
	 * @param courseId
	 * @return grading schemes of the course, with their symbols set
	 */
	public List<GradingSchema> getGradingSchemaByCourse(Id courseId){
		// A null or unset course id is rejected before any query is built.
		if(courseId == null || !courseId.isSet()){
			throw new IllegalArgumentException("courseId=" + courseId);
		}
		
		SimpleJoinQuery query = new SimpleJoinQuery(getMap(), GB_TRANSLATOR_ALIAS);
		// A left outer join keeps schemas that have no symbols. Such a schema yields one row whose
		// symbol part is null or has an unset id.
		query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, GradingSchemeSymbolDAO.get().getMap(), "s", 
				"gradingSchemaId", "id", true);
		Criteria c = query.getCriteria();
		c.add(c.createBuilder("t").equal("courseId", courseId));
		
		// Each row is a two-element list of [schema, symbol]. A schema repeats once for each of
		// its symbols.
		List output = getDAOSupport().loadList(query);
		// Two maps, one for all grading schemes and the other for corresponding symbols.
		Map<Id, GradingSchema> schemaMap = new HashMap<Id, GradingSchema>();
		Map<Id, List<GradingSchemaSymbol>> symbolMap = new HashMap<Id, List<GradingSchemaSymbol>>();
		for(Object o : output){
			List list = (List)o;
			GradingSchema gs = (GradingSchema)list.get(0);
			GradingSchemaSymbol gss = (GradingSchemaSymbol)list.get(1);
			Id gsId = gs.getId();
			// Only the first instance per schema id is kept. Later rows for the same schema only
			// contribute their symbol.
			if(!schemaMap.containsKey(gsId)){
				schemaMap.put(gsId, gs);
			}

			Id gssId = (gss == null) ? null : gss.getId();
			// Skips the empty symbol side of rows produced by the outer join.
			if(gssId == null || !gssId.isSet()){
				continue;
			}
			
			if(symbolMap.containsKey(gsId)){
				symbolMap.get(gsId).add(gss);
			}else{
				List<GradingSchemaSymbol> l = new ArrayList<GradingSchemaSymbol>();
				l.add(gss);
				symbolMap.put(gsId, l);
			}
		}

		List<GradingSchema> results = new ArrayList<GradingSchema>();
		GradingSchema gs;
		List<GradingSchemaSymbol> l;
		// Iterates a HashMap, so the order of the returned schemas is not the query order. Symbols
		// within a schema keep their row order.
		for(Map.Entry<Id, GradingSchema> entry : schemaMap.entrySet()){
			gs = entry.getValue();
			l = symbolMap.get(gs.getId());
			// A schema with no symbols is returned without setSymbols being called.
			if(l != null && l.size() > 0){
				gs.setSymbols(l);
			}
			
			results.add(gs);
		}
		
		return results;
	}	


	public void createGradingSchema(GradingSchema schema){
		// Persist runs first so the schema has an id. Old symbols are then deleted and the list
		// re-inserted, so repeated saves do not duplicate symbols. A non-tabular schema or a null
		// list ends with no symbols.
		persist(schema);
	    
	    GradingSchemeSymbolDAO gradebookSymDAO = new GradingSchemeSymbolDAO();
	    gradebookSymDAO.deleteBySchemaId(schema.getId());
	    
		List<GradingSchemaSymbol> symbols = schema.getSymbols();
		if (schema.isTabular() && symbols!=null)
		{
			Iterator<GradingSchemaSymbol> it = symbols.iterator();
			while (it.hasNext())
			{
				GradingSchemaSymbol  s = it.next();
				s.setGradingSchemaId(schema.getId());
				
				gradebookSymDAO.persist(s);
			}
		}
	}
	

	/**
	 * Get a list of grading scheme names by course.
	 * @param courseId
	 * @param name 
	 */
	public List<String> getGradingSchemeForCourseByName(Id courseId, String name) throws PersistenceRuntimeException 
	{	
	    
		ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(GET_SCHEMAS_NAMES_IN_COURSE, getMap());
	
		query.setValue("crsmain_pk1", ((PkId)courseId).getPk1());
		query.setValue("title", name);
		
		query.setRowHandler(new RowHandler(){
			@Override
			public Object processRow(SelectQuery innerQuery, ResultSet resultSet) throws SQLException
			{
				// Each row maps to its title only, so the result is a list of names.
				String s = resultSet.getString("title");
				
				return s;
			}
		});
		
		try{
			query.run();
		}catch (PersistenceException e) {
			throw new PersistenceRuntimeException(e);
		}
		
		List<String> results = query.getResults();
		return results;
	}
}
