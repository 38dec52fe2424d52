/*
 * Reads and writes gradebook_symbol rows, the symbols that belong to a grading schema. Selects go
 * through the GradingSchemaSymbol mapping and are ordered by schema id, then by descending upper
 * bound. Copy and delete use raw JDBC statements keyed by the numeric pk1 of a PkId. Each get()
 * returns a new instance, so callers share no state.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.db.BbDatabase;
import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.GradingSchema;
import blackboard.platform.gradebook2.GradingSchemaSymbol;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.OrderBy;
import blackboard.platform.query.Reference;

import java.util.List;

/**
 * Gradebook symbol dao.
 */
public class GradingSchemeSymbolDAO extends SimpleDAO<GradingSchemaSymbol> {	
	private static final String GRADEBOOK_SYMBOL = "gsym";
	private static final String GRADEBOOK_SCHEMA = "gs";
    /**
     * This form leaves pk1 to the database, while the Oracle form fills pk1 from
     * gradebook_symbol_seq.nextval. In both, the first parameter is the target schema pk1 written
     * into every copied row and the second is the source schema pk1 in the where clause.
     */
    public static final String COPY_SYMBOLS = "insert into gradebook_symbol " +
    		"( symbol, lower_bound, upper_bound, absolute_translation, gradebook_translator_pk1) " +
    		"( select symbol, lower_bound, upper_bound, absolute_translation, ? from " +
    		"gradebook_symbol where gradebook_translator_pk1 = ? )";

    public static final String COPY_SYMBOLS_ORACLE = "insert into gradebook_symbol " +
    		"( pk1, symbol, lower_bound, upper_bound, absolute_translation, gradebook_translator_pk1) " +
    		"( select gradebook_symbol_seq.nextval, symbol, lower_bound, upper_bound, absolute_translation, ? from " +
    		"gradebook_symbol where gradebook_translator_pk1 = ? )";
    
    public static final String DELETE_SYMBOLS = "delete from gradebook_symbol where gradebook_translator_pk1 = ?";

	/**
	 * @return - an instance of GradingSchemeSymbolDAO
	 */
	public static GradingSchemeSymbolDAO get()
	{
		return new GradingSchemeSymbolDAO();
	}
	
	/**
	 * Instantiates a new gradebook symbol dao.
	 */
	public GradingSchemeSymbolDAO() {
		super(GradingSchemaSymbol.class, "GradebookSymbol");
	}

	/**
	 * get mapping object backing this DAO
	 * @return DbObjectMap mapping object backing this DAO
	 */
	public DbObjectMap getMap()
	{
		return AnnotationMappingFactory.getMap(GradingSchemaSymbol.class);
	}

    /**
	 * Gets the symbol for course.
	 * 
	 * @param courseId
	 *            - course's id
	 * @return the symbol for course
	 */
	public List<GradingSchemaSymbol> getSymbolForCourse(Id courseId){
		SimpleJoinQuery q = new SimpleJoinQuery(getMap(), GRADEBOOK_SYMBOL);
		OrderBy ob = q.getOrderBy();
		ob.add(ob.ascending("gradingSchemaId"));
		ob.add(ob.descending("upperBound"));
		
		// An inner join with the schema table drops any symbol whose schema is not in the given
		// course. The join criteria tie the symbol's gradingSchemaId to the schema's
		// gradingSchemaPk1Id and the schema's courseId to courseId.
		SimpleJoinQuery.JoinType outerType = SimpleJoinQuery.JoinType.Inner;  
		SimpleJoinQuery.Join gradingSymbolJoin = q.addJoin(outerType, AnnotationMappingFactory.getMap(GradingSchema.class), GRADEBOOK_SCHEMA, false);
		Criteria crit2 = gradingSymbolJoin.getCriteria();
		CriterionBuilder activityBuilder2 = crit2.createBuilder();
		crit2.add(
				activityBuilder2.equal("gradingSchemaId", new Reference ("gradingSchemaPk1Id"))
		);
		crit2.add(
				activityBuilder2.equal("courseId", courseId)
		);
		// Single-object mode makes each result a GradingSchemaSymbol, as the return type requires.
		// The outer join in GradingSchemaDAO leaves it unset and unpacks a list of both objects
		// per row.
		q.setSingleObject(true);
		
		return getDAOSupport().loadList(q);
	}	

	/**
	 * Gets the symbols for a Schema
	 * 
	 * @param schemaId
	 *            - schema's id
	 * @return the symbols for the schema
	 */
	public List<GradingSchemaSymbol> getSymbolsForSchema(Id schemaId){
		SimpleSelectQuery q = new SimpleSelectQuery(getMap(), GRADEBOOK_SYMBOL);
		Criteria crit = q.getCriteria();
		
		CriterionBuilder activityBuilder = crit.createBuilder();
		crit.add(
				activityBuilder.equal("gradingSchemaId", schemaId)
		);
		
		OrderBy ob = q.getOrderBy();
		// With a single schema the first key is constant, so the symbols come back highest upper
		// bound first.
		ob.add(ob.ascending("gradingSchemaId"));
		ob.add(ob.descending("upperBound"));		
		
		return getDAOSupport().loadList(q);
	}    
	
	/**
	 * Copies the symbols of one schema to another.
	 * @param oldTranslatorPk1
	 * @param newTranslatorPk1
	 */
	public void copySymbols(Id oldTranslatorPk1, Id newTranslatorPk1)
	{
    	String query=COPY_SYMBOLS;
    	// The Oracle statement is chosen when the default database is Oracle, because there pk1
    	// must come from the sequence.
    	if (BbDatabase.getDefaultInstance().isOracle()){
    		query=COPY_SYMBOLS_ORACLE;
    	}
	    JdbcQueryHelper jdbcHelper = new JdbcQueryHelper(query);
	    // Parameter order follows the placeholders: the new schema pk1 is in the select list, the
	    // old one is in the where clause.
	    jdbcHelper.setLong(1, ((PkId)newTranslatorPk1).getPk1());
	    jdbcHelper.setLong(2, ((PkId)oldTranslatorPk1).getPk1());
	    jdbcHelper.executeUpdate();
	}

 	
 	public void deleteBySchemaId(Id translatorPk)
 	{
	    // Removes every symbol of the schema in one statement; both create and remove in the
	    // manager rely on this.
	    JdbcQueryHelper jdbcHelper = new JdbcQueryHelper(DELETE_SYMBOLS);
	    jdbcHelper.setLong(1, ((PkId)translatorPk).getPk1());
	    jdbcHelper.executeUpdate();
 	}
}
