/*
 * Loads and saves a course's grid color scheme together with its grade range colors. All three
 * public getters pass to one private loader, giving it the caller's version or 0 and the enabled
 * filter. The loader asks GridColorSchemeDAO for the scheme and attaches range colors only when
 * one is found. Saving persists the scheme, then replaces its range colors.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.platform.gradebook2.GradeRangeColor;
import blackboard.platform.gradebook2.GridColorScheme;
import blackboard.platform.gradebook2.GridColorSchemeManager;

import java.util.List;

/** 
 * Implementation of the GridColorSchemeManager interface.
 */
public class GridColorSchemeManagerImpl implements GridColorSchemeManager {

	GridColorSchemeDAO _gridColorSchemeDAO = GridColorSchemeDAO.get(); 
	GradeRangeColorDAO _gradeRangeColorDAO = GradeRangeColorDAO.get(); 

	/**
	 * @param courseId
	 * @param version
	 * @param onlyIfEnabled
	 * @return the color scheme with its grade range colors, or null if none is found
	 */
	private GridColorScheme getGridColorSchemeByCourseId(Id courseId, long version, boolean onlyIfEnabled)
	{
		// A version above 0 limits the result to schemes newer than that version; null means no
		// scheme matched.
		GridColorScheme gridColorScheme = _gridColorSchemeDAO.loadGridColorSchemeByCourseId(courseId, version, onlyIfEnabled);		
		if (null != gridColorScheme )
		{		
			List<GradeRangeColor> gradeRangeColorList = _gradeRangeColorDAO.loadGradeRangeColorsByGbColorSchemeId(gridColorScheme.getId());
			gridColorScheme.setGradeRangeColorList(gradeRangeColorList);
		}	
		return gridColorScheme;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public GridColorScheme getGridColorSchemeByCourseId(Id courseId, long version)
	{
		return getGridColorSchemeByCourseId(courseId, version, false);
	}	

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public GridColorScheme getGridColorSchemeByCourseId(Id courseId)
	{		
		// Version 0 turns the version filter off, because the DAO adds that condition only for
		// values above 0.
		return getGridColorSchemeByCourseId(courseId, 0L, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public GridColorScheme getGridColorSchemeByCourseIdIfEnabled(Id courseId)
	{		
		return getGridColorSchemeByCourseId(courseId, 0L, true);
	}

    /**
     * {@inheritDoc}
     */
    @Override
    @Transaction
	public void saveGridColorScheme(GridColorScheme gridColorScheme)
	{
	
		// A null scheme makes the save do nothing.
		if( gridColorScheme == null )
			return;
		
		// The scheme is persisted first so that getId() is set for a new scheme before the range
		// colors refer to it.
		_gridColorSchemeDAO.persist(gridColorScheme);
		
		List<GradeRangeColor> gradeRangeColorList = gridColorScheme.getGradeRangeColorList();
		// A null list leaves the stored range colors untouched, while an empty list reaches the
		// delete and removes them all.
		if(gradeRangeColorList == null )
			return;
		
		// Delete, then reinsert, so the stored colors match the list exactly; each color is
		// re-pointed at this scheme before it is persisted.
		_gradeRangeColorDAO.deleteGradeRangeColorsByGbColorSchemeId(gridColorScheme.getId());
		
		for(GradeRangeColor gradeRangeColor : gradeRangeColorList)
		{
			gradeRangeColor.setGradebookColorSchemeId(gridColorScheme.getId());
			_gradeRangeColorDAO.persist(gradeRangeColor);
		}
	
	}

	
}
