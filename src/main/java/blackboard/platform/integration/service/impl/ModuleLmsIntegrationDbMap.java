/*
 * Holds the single shared database mapping for module LMS integration rows, built once from the
 * annotations on ModuleLmsIntegration.
 */
package blackboard.platform.integration.service.impl;

import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.integration.ModuleLmsIntegration;

/**
 * Mapping for database.
 * 
 * 
 */
public class ModuleLmsIntegrationDbMap
{

 public static final DbObjectMap MAP = AnnotationMappingFactory
      .getMap(ModuleLmsIntegration.class);
  

}
