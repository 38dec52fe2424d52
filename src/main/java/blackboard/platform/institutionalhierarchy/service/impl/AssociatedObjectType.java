/*
 * Holds, for each kind of object that can be associated with an institutional hierarchy node, its
 * persistence and permission settings: the data class, the database map, the association table and
 * key names, the optional UID table, the base properties, the display-name bundle key and five
 * entitlements. Service code uses a constant to build filtered object maps, resolve sort columns,
 * validate requested properties and check entitlements. The batch association helper reads the
 * table name, the primary-key name, the id mapping and the primary-association flag to build its
 * insert statements. fromObjectClass maps a data class back to its constant.
 */
package blackboard.platform.institutionalhierarchy.service.impl;

import blackboard.base.NameValue;
import blackboard.data.course.Course;
import blackboard.data.course.Organization;
import blackboard.data.navigation.Tab;
import blackboard.data.navigation.TabGroup;
import blackboard.data.user.User;
import blackboard.persist.course.impl.CourseDbMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.course.CourseEntitlement;
import blackboard.platform.institutionalhierarchy.InstitutionalHierarchyEntitlement;
import blackboard.platform.institutionalhierarchy.service.InstitutionalHierarchyException;
import blackboard.platform.security.IEntitlement;
import blackboard.platform.user.UserEntitlement;
import blackboard.portal.data.Module;
import blackboard.portal.data.PortalEntitlement;
import blackboard.portal.persist.impl.ModuleDbMap;
import blackboard.util.BundleUtil;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Represents Blackboard base object type which can be associated with node
 */
@EnumValueMapping( values={ "C", "O", "U", "T", "G", "M" })
public enum AssociatedObjectType
{
  // - C - Course
  // - O - Organization
  // - U - User
  // - T - tab
  // - G - Tab Group
  // - M - Module


  Course( Course.class, CourseDbMap.MAP , "domain_course_coll","domain_course_coll_pk","domain_course_coll_uid", true,
          new String[]{"id", "CourseId", "Title", "ServiceLevelType"},
          new NameValue( "course", "service.level.F" ),
          InstitutionalHierarchyEntitlement.NodeCourseAssociationView,
          InstitutionalHierarchyEntitlement.NodeCourseAssociationCreate,
          InstitutionalHierarchyEntitlement.NodeCourseAssociationDelete,
          CourseEntitlement.CREATE_SYSTEM_COURSE, 
          CourseEntitlement.MODIFY_SYSTEM_COURSE_PROPERTIES),
          
  Organization( Organization.class, CourseDbMap.MAP,"domain_organization_coll","domain_organization_coll_pk","domain_org_coll_uid", true,
          new String[]{"id", "CourseId", "Title", "ServiceLevelType"},
          new NameValue( "course", "service.level.C" ),
          InstitutionalHierarchyEntitlement.NodeOrgAssociationView,
          InstitutionalHierarchyEntitlement.NodeOrgAssociationCreate,
          InstitutionalHierarchyEntitlement.NodeOrgAssociationDelete,
          CourseEntitlement.CREATE_SYSTEM_ORG, 
          CourseEntitlement.MODIFY_SYSTEM_ORG_PROPERTIES),

  User( User.class, UserDbMap.MAP, "domain_user_coll","domain_user_coll_pk","domain_user_coll_uid", false,
          new String[]{"id","FamilyName", "UserName"},
          new NameValue( "userManager", "usermanager.user.label" ),
          InstitutionalHierarchyEntitlement.NodeUserAssociationView,
          InstitutionalHierarchyEntitlement.NodeUserAssociationCreate,
          InstitutionalHierarchyEntitlement.NodeUserAssociationDelete, 
          UserEntitlement.SystemCreateUser, UserEntitlement.SystemModifyUser),
          
  Tab( Tab.class, AnnotationMappingFactory.getMap( Tab.class ),"domain_tab_coll","domain_tab_coll_pk", null, false,
          new String[]{"id","persistentLabel"},
          new NameValue( "institutional_hierarchy", "manage.page.tab.type" ),
          InstitutionalHierarchyEntitlement.NodeTabAssociationView,
          InstitutionalHierarchyEntitlement.NodeTabAssociationCreate,
          InstitutionalHierarchyEntitlement.NodeTabAssociationDelete, 
          PortalEntitlement.MANAGE_TABS_CREATE,
          PortalEntitlement.MANAGE_TABS_MODIFY),
          
  TabGroup( TabGroup.class, AnnotationMappingFactory.getMap( TabGroup.class ), "domain_tabgroup_coll","domain_tabgroup_coll_pk", null,false,
          new String[]{"id", "label"},
          new NameValue( "institutional_hierarchy", "manage.page.tabgroup.type" ),
          InstitutionalHierarchyEntitlement.NodeTabAssociationView,
          InstitutionalHierarchyEntitlement.NodeTabAssociationCreate,
          InstitutionalHierarchyEntitlement.NodeTabAssociationDelete,
          PortalEntitlement.MANAGE_TAB_GROUPS_CREATE,
          PortalEntitlement.MANAGE_TAB_GROUPS_MODIFY),
          
  Module( Module.class, ModuleDbMap.MAP,"domain_module_coll","domain_module_coll_pk", null, false,
          new String[]{"id", "Title", "PlugInId"},
          new NameValue( "institutional_hierarchy", "manage.page.module.type" ),
          InstitutionalHierarchyEntitlement.NodeModuleAssociationView,
          InstitutionalHierarchyEntitlement.NodeModuleAssociationCreate,
          InstitutionalHierarchyEntitlement.NodeModuleAssociationDelete,
          PortalEntitlement.MANAGE_MODULES_CREATE,
          PortalEntitlement.MANAGE_MODULES_MODIFY);
  
  /**
   * constructor
   * @param clss
   * @param map
   * @param tableName
   * @param tablePkName
   * @param uidTableName
   * @param isPrimaryAssociationSupported
   * @param propertyFilter
   * @param diplayTypeNameKey
   * @param assocViewEntitlement
   * @param assocCreateEntitlement
   * @param assocDeleteEntitlement
   */
  AssociatedObjectType(Class<?> clss, DbObjectMap map, String tableName, String tablePkName
          , String uidTableName, boolean isPrimaryAssociationSupported
          , String[] propertyFilter, NameValue diplayTypeNameKey
          , InstitutionalHierarchyEntitlement assocViewEntitlement
          , InstitutionalHierarchyEntitlement assocCreateEntitlement
          , InstitutionalHierarchyEntitlement assocDeleteEntitlement,
          IEntitlement createEntitlement, IEntitlement modifyEntitlement)
  {
    this._clss = clss;
    this._map = map;
    this._tableName = tableName;
    this._tablePkName = tablePkName;
    this._uidTableName = uidTableName;
    this._isPrimaryAssociationSupported = isPrimaryAssociationSupported;
    // Every query that uses this type loads these base properties, and getDbObjectMap appends any
    // caller-requested properties to them.
    this._propertyFilter = Collections.unmodifiableList(Arrays.asList(propertyFilter));
    // The second base property is the default sort key, so every constant must list at least two
    // properties: Course and Organization sort by CourseId, User by FamilyName, Tab by
    // persistentLabel, TabGroup by label and Module by Title.
    this._defaultSortProperty = this._propertyFilter.get(1);
    this._displayTypeNameKey = diplayTypeNameKey;
    this._nodeViewAssocEntitlement = assocViewEntitlement;
    this._nodeCreateAssocEntitlement = assocCreateEntitlement;
    this._nodeDeleteAssocEntitlement = assocDeleteEntitlement;
    this._objectCreateEntitlement = createEntitlement;
    this._objectModifyEntitlement = modifyEntitlement;
  }

  /**
   * Returns DbObjectMap of blackboard object.
   * @param propertyFilter
   * @return DbObjectMap
   */
  DbObjectMap getDbObjectMap( String[] propertyFilter )
  {
    // A null or empty request means no filtering, and the full map with all mapped properties is
    // returned unchanged.
    if ( null == propertyFilter || propertyFilter.length <= 0 )
    {
      return this._map;
    }

    // The request is merged onto the base list without duplicates, so base properties are always
    // loaded; for Course with {"Title", "Description"} the filter becomes id, CourseId, Title,
    // ServiceLevelType, Description.
    List<String> filter = new ArrayList<String>( this._propertyFilter );

    for ( String property : propertyFilter )
    {
      if ( !filter.contains( property ) )
      {
        filter.add( property );
      }
    }

    return new FilteredDbObjectMap( this._map, filter.toArray( new String[ filter.size() ] ));
  }

  /**
   * Returns an id mapping from node association table to objects primary key.
   * @return
   */
  DbIdMapping getObjectIdMapping()
  {
    // The column name of this mapping is what getAssociationQuery writes as the object column of
    // the insert statement.
    return NodeAssociationDbMapping.getObjectIdMapping( this._clss );
  }

  String getDefaultSortByProperty()
  {
    return this._defaultSortProperty;
  }

  String getDefaultSortByColumn()
  {
    // Only the first column of the mapping is used, and the default sort property is assumed to be
    // mapped in the full map.
    return this._map.getMapping( this._defaultSortProperty ).getColumns()[0];
  }

  String getSortByColumn( String column )
  {
    // An unmapped property gives null rather than an exception, so callers must check the result;
    // validateProperties can reject such a name first.
    if ( this._map.getMapping(column ) != null )
    {
      return this._map.getMapping( column ).getColumns()[0];
    }

    return null;
  }

  String getAssociationTableName()
  {
    return this._tableName;
  }

  String getTablePkName()
  {
    // BatchAssociationQueryHelper passes this name to ExceptionUtil.isSqlConstraintViolation to
    // tell a duplicate association row from other insert failures.
    return this._tablePkName;
  }

  String getUIDTableName()
  {
    // Null for Tab, TabGroup and Module, which is what makes isSISSupported false for them.
    return this._uidTableName;
  }

  /**
   * Returns blackboard object class
   * @return blackboard object class
   */
  Class<?> getObjectClass()
  {
    return _clss;
  }

  /**
   * Returns true if element supports external id mapping.
   * @return
   */
  boolean isSISSupported()
  {
    // True for Course, Organization and User, the only constants given a UID table name.
    return StringUtil.notEmpty( this._uidTableName );
  }

  /**
   * Returns true is element type supports primary association flag in node
   * @return
   */
  public boolean isPrimaryAssociationSupported()
  {
    // True only for Course and Organization; when true, the batch helper inserts parent-domain
    // rows with primary_ind 'N' and then runs primary auto-assignment.
    return this._isPrimaryAssociationSupported;
  }

  /**
   * Returns user readable object name
   * @return
   */
  public String getDisplayType()
  {
    // The pair's name is passed as the bundle and its value as the key, so Course resolves key
    // service.level.F in bundle course and Organization resolves service.level.C in the same
    // bundle.
    return BundleUtil.getMessage( _displayTypeNameKey.getName(), _displayTypeNameKey.getValue() );
  }

  /**
   * returns view node association permission for the object type
   * @return
   */
  public InstitutionalHierarchyEntitlement getNodeViewAssocEntitlement()
  {
    // Tab and TabGroup share the same three node-association entitlements, so a permission for one
    // also covers the other.
    return this._nodeViewAssocEntitlement;
  }

  /**
   * returns create node association permission for the object type
   * @return
   */
  public InstitutionalHierarchyEntitlement getNodeCreateAssocEntitlement()
  {
    return this._nodeCreateAssocEntitlement;
  }

  /**
   * returns delete node association permission for the object type
   * @return
   */
  public InstitutionalHierarchyEntitlement getNodeDeleteAssocEntitlement()
  {
    return this._nodeDeleteAssocEntitlement;
  }

  void validateProperties( String[] propertyFilter, String sortProperty ) throws InstitutionalHierarchyException
  {
    if ( null != propertyFilter )
    {
      for ( String property : propertyFilter )
      {
        // Properties are checked against the full map, not the filtered one, so any mapped
        // property may be requested; the first unmapped name stops validation with
        // InvalidObjectProperty.
        if ( null == this._map.getMapping(property) )
        {
          throw new InstitutionalHierarchyException( property + " is not a valid property of " + _clss.getName(), InstitutionalHierarchyException.ErrorKey.InvalidObjectProperty );
        }
      }
    }

    // A null sort property is accepted, which lets callers fall back to getDefaultSortByProperty.
    if ( null != sortProperty && null == this._map.getMapping(sortProperty) )
    {
      throw new InstitutionalHierarchyException( sortProperty + " is not a valid property of " + _clss.getName(), InstitutionalHierarchyException.ErrorKey.InvalidObjectProperty );
    }

  }

  static AssociatedObjectType fromObjectClass( Class<?> objectClass )
  {
    for ( AssociatedObjectType oType : AssociatedObjectType.values() )
    {
      // Classes are compared by identity, so only the exact registered class matches and a
      // subclass is not found through its superclass.
      if ( oType._clss == objectClass )
      {
        return oType;
      }
    }

    // Null means the class has no constant here, and callers must handle it.
    return null;
  }

  public IEntitlement getObjectCreateEntitlement()
  {
    // These are the entitlements for creating and modifying the objects themselves, separate from
    // the node-association entitlements above.
    return this._objectCreateEntitlement;
  }
  
  public IEntitlement getObjectModifyEntitlement()
  {
    return this._objectModifyEntitlement;
  }

  private final Class<?> _clss;
  private final DbObjectMap _map;
  // An unmodifiable view of the constructor array, so the base properties cannot be changed
  // through this field.
  private final List<String> _propertyFilter;
  private final String _defaultSortProperty;
  private final String _tableName;
  private final String _tablePkName;
  // May be null; only a non-empty value marks the type as supporting external id mapping.
  private final String _uidTableName;
  private final boolean _isPrimaryAssociationSupported;
  private final NameValue _displayTypeNameKey;
  private final InstitutionalHierarchyEntitlement _nodeViewAssocEntitlement;
  private final InstitutionalHierarchyEntitlement _nodeCreateAssocEntitlement;
  private final InstitutionalHierarchyEntitlement _nodeDeleteAssocEntitlement;
  private final IEntitlement _objectCreateEntitlement;
  private final IEntitlement _objectModifyEntitlement;
}
