/*
 * Provides create, read, update and delete access to ColorPalette records through the DAO support
 * inherited from SimpleDAO, with its permission target set to "ColorPalette" when the object is
 * built. It also runs two custom queries: a join that finds the palette a portal branding points
 * to, and a lookup by external reference.
 */
package blackboard.platform.branding.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.branding.common.ColorPalette;
import blackboard.platform.branding.service.ColorPaletteDAO;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.portal.persist.impl.PortalBrandingDbMap;

import java.util.List;

public class ColorPaletteDaoImpl extends SimpleDAO<ColorPalette> implements ColorPaletteDAO
{

    public ColorPaletteDaoImpl()
    {
        super(ColorPalette.class);
        // Set in the constructor, so the target is in place before any method below makes a call
        // through getDAOSupport.
        getDAOSupport().setPermissionTarget("ColorPalette");
    }

    /*
     * (non-Javadoc)
     * 
     * @see blackboard.platform.branding.service.ColorPaletteDAO#getAllColorPalettes()
     */
    @SuppressWarnings("unchecked")
    public List<ColorPalette> getAllColorPalettes()
    {
        return getDAOSupport().loadAll();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * blackboard.platform.branding.service.ColorPaletteDAO#getColorPaletteByColorPaletteId(blackboard.persist.Id)
     */
    public ColorPalette getColorPaletteByColorPaletteId(Id colorPaletteId)
        throws KeyNotFoundException, PersistenceRuntimeException
    {
        return (ColorPalette)getDAOSupport().loadById(colorPaletteId);
    }

    /*
     * (non-Javadoc)
     * 
     * @see blackboard.platform.branding.service.ColorPaletteDAO#createColorPalette()
     */
    public void createColorPalette(ColorPalette colorPalette)
        throws PersistenceRuntimeException
    {
        getDAOSupport().insert(colorPalette);
    }

    /*
     * (non-Javadoc)
     * 
     * @see blackboard.platform.branding.service.ColorPaletteDAO#updateColorPalette()
     */
    public void updateColorPalette(ColorPalette colorPalette)
        throws PersistenceRuntimeException
    {
        getDAOSupport().update(colorPalette);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * blackboard.platform.branding.service.ColorPaletteDAO#deleteColorPaletteByColorPaletteId(blackboard.persist.Id)
     */
    public void deleteColorPaletteByColorPaletteId(Id colorPaletteId)
        throws PersistenceRuntimeException
    {
        getDAOSupport().deleteById(colorPaletteId);
    }

    public ColorPalette getColorPaletteByBrandingId(Id brandingId)
        throws PersistenceRuntimeException
    {
        // Palette columns use the alias cp_a, so the join criteria below can tell them apart from
        // the branding table's columns.
        SimpleJoinQuery q = new SimpleJoinQuery(getDAOSupport().getMap(), "cp_a");
        q.setSingleObject(true);
        // Inner join on branding.ColorPaletteId = cp_a.id; the branding filter is added to this
        // join's own criteria rather than a WHERE clause.
        SimpleJoinQuery.Join j = q.addJoin(SimpleJoinQuery.JoinType.Inner, PortalBrandingDbMap.MAP, "branding", "ColorPaletteId", "id", false);
        Criteria joinCriteria = j.getCriteria();
        CriterionBuilder m = joinCriteria.createBuilder("branding");
        joinCriteria.add(m.equal("id", brandingId));

        ColorPalette colorPalette;
        try
        {
            // When no branding with this id points to a palette, load throws KeyNotFoundException.
            colorPalette = (ColorPalette)getDAOSupport().load(q);
        }
        catch (KeyNotFoundException e)
        {
            // The not-found case is turned into a null return here, whereas
            // getColorPaletteByExtRef lets the same exception reach its caller.
            colorPalette = null;
        }

        return colorPalette;
    }

    public ColorPalette getColorPaletteByExtRef(String extRef) throws KeyNotFoundException, PersistenceRuntimeException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "cp");
        query.addWhere("extRef", extRef);
        // Here a missing extRef match surfaces as KeyNotFoundException, as the method signature
        // declares.
        return (ColorPalette) getDAOSupport().load(query);
    }
}
