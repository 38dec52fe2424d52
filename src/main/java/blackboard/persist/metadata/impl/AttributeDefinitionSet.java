/*
 * Set of property attribute definitions split by definition type into core, system and custom
 * buckets, plus a non-custom set holding core and system entries together. Every insert goes
 * through add, which routes by type and keeps the non-custom set in step. The iterator walks core,
 * then system, then custom, and on remove it drops the element from the matching bucket and, where
 * needed, from the non-custom set.
 */
package blackboard.persist.metadata.impl;

import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

public class AttributeDefinitionSet 
 extends 
  AbstractSet<PropertyAttributeDefinition>
{
  private HashSet<PropertyAttributeDefinition> _coreAtts = new HashSet<PropertyAttributeDefinition>();
  private HashSet<PropertyAttributeDefinition> _systemAtts;
  private HashSet<PropertyAttributeDefinition> _customAtts = new HashSet<PropertyAttributeDefinition>();
  //Holds core and system attributes, i.e. everything that is not custom.
  private HashSet<PropertyAttributeDefinition> _nonCustomAtts;
  
  
  public AttributeDefinitionSet() { 
    _systemAtts = new HashSet<PropertyAttributeDefinition>();
    _nonCustomAtts = new HashSet<PropertyAttributeDefinition>();
  }
  
  /**
   * Fills through addAll, which calls add for each element, so every definition is sorted by type
   * and an unknown type aborts construction with IllegalArgumentException.
   */
  public AttributeDefinitionSet(Collection<PropertyAttributeDefinition> col){
    this();
    this.addAll(col);
  }
  
  
  /**
   * Returns the internal set itself; changes made through it are not copied into the non-custom
   * set.
   */
  public Set<PropertyAttributeDefinition> getCoreAttributeDefintions() {
    return _coreAtts;
  }
  
  public Set<PropertyAttributeDefinition> getCustomAttributeDefinitions() {
    return _customAtts;
  }
  
  public Set<PropertyAttributeDefinition> getSystemAttributeDefinitions() {
    return _systemAtts;
  }
  
  public Set<PropertyAttributeDefinition> getNonCustomAttributeDefinitions() {
    return _nonCustomAtts;
  }
  
  /**
   * Returns whether the type bucket changed, so a duplicate gives false; a null or unlisted type
   * falls through to the exception.
   */
  @Override
  public boolean add(PropertyAttributeDefinition d) {
    if (d.getDefinitionType()==AttributeDefinition.DefinitionType.Custom){
      return _customAtts.add(d);
    } else if (d.getDefinitionType()==AttributeDefinition.DefinitionType.Core){
      _nonCustomAtts.add(d);
      return _coreAtts.add(d);
    } else if (d.getDefinitionType()==AttributeDefinition.DefinitionType.System){
      _nonCustomAtts.add(d);
      return _systemAtts.add(d);
    } else { throw new IllegalArgumentException("Unknown attribute type encountered: "+d.getDefinitionType()); }
  }

  @Override
  public Iterator<PropertyAttributeDefinition> iterator()
  {
    return new TripleSetIter();
  }
  
  @Override
  public int size() {
    // Counts only the three buckets, since the non-custom set repeats the core and system entries;
    // for example, 2 core, 1 system and 3 custom give 6.
    return _customAtts.size() + _coreAtts.size() + _systemAtts.size();
  }
  
  /**
   * Iterates the three buckets in turn and remembers which bucket gave the last element so remove
   * can route to it.
   */
  private class TripleSetIter
   implements 
    Iterator<PropertyAttributeDefinition>
  {
    private Iterator<PropertyAttributeDefinition> _coreIter;
    private Iterator<PropertyAttributeDefinition> _customIter;
    private Iterator<PropertyAttributeDefinition> _systemIter;
    private AttributeDefinition.DefinitionType _currentPropType = null;
    private PropertyAttributeDefinition _last = null;
    
    public TripleSetIter() {
      _coreIter = _coreAtts.iterator();
      _customIter = _customAtts.iterator();
      _systemIter = _systemAtts.iterator();
    }

    public boolean hasNext()
    {
      return (_coreIter.hasNext() || _customIter.hasNext() || _systemIter.hasNext());
    }

    public PropertyAttributeDefinition next()
    {
      if (_coreIter.hasNext()){
        _currentPropType = AttributeDefinition.DefinitionType.Core;
        return _last = _coreIter.next();
      } else if (_systemIter.hasNext()){
        _currentPropType = AttributeDefinition.DefinitionType.System;
        return _last = _systemIter.next();
      }else if (_customIter.hasNext()){
        _currentPropType = AttributeDefinition.DefinitionType.Custom;
        // Custom elements leave _last unchanged, since removing a custom element never touches the
        // non-custom set.
        return _customIter.next();
      } else {
        throw new NoSuchElementException();
      }
    }

    /**
     * Removes through the bucket's own iterator and, for core or system, also drops the element
     * from the non-custom set; a second call without a new next fails in the HashSet iterator.
     */
    public void remove()
    {
      if (_currentPropType==null){ throw new IllegalStateException("Next has not been called"); }
      if (_currentPropType==AttributeDefinition.DefinitionType.Core){
        _coreIter.remove();
        _nonCustomAtts.remove(_last);
      } else if (_currentPropType==AttributeDefinition.DefinitionType.Custom){
        _customIter.remove();
      } else if (_currentPropType==AttributeDefinition.DefinitionType.System){
        _systemIter.remove();
        _nonCustomAtts.remove(_last);
      }
    }
  }
}
