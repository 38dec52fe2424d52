/*
 * Serves grading schemas and their symbols for a course, checking the current user's entitlements
 * at the start of every public method when the constructor flag is set, then delegating to
 * GradingSchemaDAO, GradingSchemeSymbolDAO and the two default-schema DAOs. Course schema reads
 * load the schema rows first and attach symbols only to tabular schemas. Writes persist the schema
 * before touching symbols, because symbols are keyed by the schema's id. Symbols are replaced by
 * deleting every stored symbol of the schema and then inserting the list held by the object.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.gradebook2.BaseGradingSchema;
import blackboard.platform.gradebook2.DefaultGradingSchema;
import blackboard.platform.gradebook2.DefaultGradingSchemaSymbol;
import blackboard.platform.gradebook2.GradingSchema;
import blackboard.platform.gradebook2.GradingSchemaManager;
import blackboard.platform.gradebook2.GradingSchemaSymbol;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.authentication.BbSecurityException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 
 * Implementation of the GradingSchemaManager interface.
 */
public class GradingSchemaManagerImpl implements GradingSchemaManager {

	/**
	 * The two default-schema DAOs are created once per manager and reused by every call, while the
	 * course DAOs are obtained fresh through get() inside each method.
	 */
	private final DefaultGradingSchemaDAO _defaultGradingSchemaDAO = new DefaultGradingSchemaDAO();
	private final DefaultGradingSchemeSymbolDAO _defaultGradebookSymDAO = new DefaultGradingSchemeSymbolDAO();

	/**
	 * When false, every entitlement check in this class is skipped; the package-private
	 * constructor leaves that choice to callers in this package.
	 */
	protected final boolean _securityCheck;

	GradingSchemaManagerImpl(boolean securityCheck) {
		_securityCheck = securityCheck;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<GradingSchema> getGradingSchemasWithSymbols(Id courseId, long bookVersionNumber) throws PersistenceRuntimeException, BbSecurityException {

		// Holding either entitlement is enough here, so a user who can only view grades may read
		// schemas with symbols, whereas every other method requires course.gradebook.MODIFY.
		String[] myEntitlements = {"course.user.grades.VIEW", "course.gradebook.MODIFY"};
		if (_securityCheck && !SecurityUtil.userHasAnyEntitlements(myEntitlements)) {
			throw new BbSecurityException();
		}

		// The schemas come back with their in-use flag already set from the named query's inuse
		// column, and the query also takes the book version.
		List<GradingSchema> gradingSchemaLst = GradingSchemaDAO.get().getGradingSchemeForCourse(courseId,
				bookVersionNumber);

		// One query loads the symbols of all the course's schemas, ordered by schema id and then
		// by descending upper bound, so matching to each schema happens in memory instead of one
		// query per schema.
		List<GradingSchemaSymbol> gradingSchemaSymLst = GradingSchemeSymbolDAO.get().getSymbolForCourse(courseId);

		for (GradingSchema gradingSchema : gradingSchemaLst) {
			if (gradingSchema.getScaleType() == BaseGradingSchema.Type.TABULAR) {
				// getSymbols returns null when nothing matches, so a tabular schema with no stored
				// symbols gets null rather than an empty list.
				gradingSchema.setSymbols(getSymbols(gradingSchemaSymLst, gradingSchema.getGradingSchemaId()));
			}
		}

		return gradingSchemaLst;

	}

	/**
	 * Linear scan over the course-wide list, keeping the input order; the cost is schemas times
	 * symbols. The result list is created only on the first match, so the method returns null when
	 * no symbol belongs to the schema.
	 */
	private List<GradingSchemaSymbol> getSymbols(List<GradingSchemaSymbol> gradingSchemaSymLst, Id schemaId) {
		List<GradingSchemaSymbol> gSymLst = null;
		for (GradingSchemaSymbol sym : gradingSchemaSymLst) {
			if (schemaId.equals(sym.getGradingSchemaId())) {
				if (gSymLst == null) {
					gSymLst = new ArrayList<GradingSchemaSymbol>();
				}
				gSymLst.add(sym);
			}
		}
		return gSymLst;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<GradingSchema> getGradingSchemaForCourse(Id courseId) throws PersistenceRuntimeException, BbSecurityException {

		if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
			throw new BbSecurityException();
		}

		//gets the grading schemas for the given course, and
		//flags whether they are currently being used in the given context
		List<GradingSchema> schemas = GradingSchemaDAO.get().getGradingSchemeForCourse(courseId, 0L);

		// make sure the score type is always first in the list
		List<GradingSchema> schemasScoreFirst = new ArrayList<GradingSchema>();
		// Each SCORE schema is inserted at index 0 and every other schema is appended. With
		// several SCORE schemas their order is reversed, for example [A score, B, C score] becomes
		// [A], then [A, B], then [C, A, B].
		for (GradingSchema schema : schemas) {
			if (schema.getScaleType() == BaseGradingSchema.Type.SCORE) {
				schemasScoreFirst.add(0, schema);
			} else {
				schemasScoreFirst.add(schema);
			}
		}

		return schemasScoreFirst;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createGradingSchema(GradingSchema schema) throws BbSecurityException {

		if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
			throw new BbSecurityException();
		}

		//persists grading schema object
		GradingSchemaDAO.get().persist(schema);

		//persists grading schema symbol objects
		GradingSchemeSymbolDAO symbolDAO = GradingSchemeSymbolDAO.get();

		// persist must run first so that schema.getId() is set for a new schema; deleting before
		// inserting makes a resave replace the symbols instead of duplicating them.
		symbolDAO.deleteBySchemaId(schema.getId());

		List<GradingSchemaSymbol> symbols = schema.getSymbols();
		// A non-tabular schema, or a null symbol list, ends with no stored symbols, since the
		// delete has already run.
		if (schema.isTabular() && symbols != null) {
			Iterator<GradingSchemaSymbol> it = symbols.iterator();
			while (it.hasNext()) {
				GradingSchemaSymbol s = it.next();
				// Whatever schema id a symbol carried is overwritten, so every inserted symbol
				// belongs to this schema.
				s.setGradingSchemaId(schema.getId());

				symbolDAO.persist(s);
			}
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void modifyDefaultGradingSchema(DefaultGradingSchema schema) throws BbSecurityException {

		if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
			throw new BbSecurityException();
		}

		// Only the title of the default schema is written; other fields of the passed object are
		// not saved here.
		_defaultGradingSchemaDAO.updateTitle(schema.getTitle());

		// All default symbols are deleted first, so a non-tabular default schema is left with
		// none.
		_defaultGradebookSymDAO.deleteDefaultSchema();
		List<DefaultGradingSchemaSymbol> symbols = schema.getSymbols();
		if (schema.isTabular() && symbols != null) {
			Iterator<DefaultGradingSchemaSymbol> it = symbols.iterator();
			while (it.hasNext()) {
				DefaultGradingSchemaSymbol  s = it.next();
				_defaultGradebookSymDAO.persist(s);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeGradingSchema(Id id) throws BbSecurityException {

		// Symbols are deleted before the schema row, so no symbol row is left pointing at a
		// removed schema id.
		if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
			throw new BbSecurityException();
		}

		//removes grading schema symbol objects
		GradingSchemeSymbolDAO.get().deleteBySchemaId(id);
		//removes grading schema obj
		GradingSchemaDAO.get().deleteById(id);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public GradingSchema getGradingSchema(Id id) throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException {

		if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
			throw new BbSecurityException();
		}

		// Symbols are attached only when the schema is tabular, highest upper bound first, as
		// getSymbolsForSchema orders them.
		GradingSchema gradingSchema = GradingSchemaDAO.get().loadById(id);
		if (gradingSchema.isTabular()) {
			gradingSchema.setSymbols(GradingSchemeSymbolDAO.get().getSymbolsForSchema(id));
		}

		return gradingSchema;
	}	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public DefaultGradingSchema getDefaultGradingSchema() throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException {

		if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
			throw new BbSecurityException();
		}

		// Unlike the course schemas, the default schema gets its symbols whether or not it is
		// tabular.
		DefaultGradingSchema gradingSchema = _defaultGradingSchemaDAO.getDefaultSchema();
		gradingSchema.setSymbols(_defaultGradebookSymDAO.getDefaultSymbolsForSchema());

		return gradingSchema;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<String> getGradingSchemaNames(Id courseId, String name) throws PersistenceRuntimeException, BbSecurityException {

		if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
			throw new BbSecurityException();
		}

		List<String> titles = GradingSchemaDAO.get().getGradingSchemeForCourseByName(courseId, name);
		return titles;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void copyGradingSchema(Id srcSchemaId, String newTitle) throws PersistenceRuntimeException, KeyNotFoundException, BbSecurityException {
		
		if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
			throw new BbSecurityException();
		}

		// The new schema is built field by field and its id is not copied, so persist creates a
		// new row. It is always marked user defined. persist must run before copySymbols so that
		// newSchema has an id, and symbols are copied in SQL whatever the tabular flag is.
		GradingSchema srcSchema = GradingSchemaDAO.get().loadById(srcSchemaId);
		GradingSchema newSchema = new GradingSchema();
		newSchema.setTitle(newTitle);
		newSchema.setUserDefined(true);
		newSchema.setCourseId(srcSchema.getCourseId());
		newSchema.setDescription(srcSchema.getDescription());
		newSchema.setScaleType(srcSchema.getScaleType());
		newSchema.setTabular(srcSchema.isTabular());
		
		//create new schema
		GradingSchemaDAO.get().persist(newSchema);
		
		//copy all symbols
		GradingSchemeSymbolDAO.get().copySymbols(srcSchema.getId(), newSchema.getId());
	}
}
