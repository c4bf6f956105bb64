/*
 * Contract for a component that supplies API migrations as an array of
 * ApiMigrationRegistry.Migration. MigrationEntry records keep a reference back to such a migrator.
 * The nested enum names categories of model features.
 */
package com.zentaria.util.api;

public interface IApiMigrator {

    /**
     * Several categories come as a plain and an EXACTLY pair, such as PARAMVALUE and
     * PARAMVALUEEXACTLY, kept as separate constants.
     */
    enum ModelFeature {
        BATCHFEATURE,
        COLORTABLEFEATURE,
        CONFIGURATIONFEATURE,
        COORDSYSFEATURE,
        DATASETFEATURE,
        ENTITYIMAGE,
        EVALUATIONFEATURE,
        EVALUATIONGROUPFEATURE,
        EXPORTFEATURE,
        GEOMFEATURE,
        MATERIALFEATURE,
        MATERIALPARAM,
        MESHEXPORT,
        MESHFEATURE,
        EXTERNALINTERFACE,
        MULTIPHYSICSCOUPLING,
        MULTIPHYSICSCOUPLINGSELECTION,
        MULTIPHYSICSPARAM,
        NUMERICALFEATURE,
        NODEGROUP,
        PARAMVALUE,
        PARAMVALUEEXACTLY,
        PHYSICS,
        PHYSICSFIELD,
        PHYSICSFIELDEXACTLY,
        PHYSICSPROP,
        PHYSICSPROPEXACTLY,
        PHYSICSFEATURE,
        PHYSICSFEATUREEXACTLY,
        PROBEFEATURE,
        PROPERTYGROUP,
        PROPPARAMVALUEEXACTLY,
        PROPPARAMVALUE,
        PROPVALUE,
        PROPFEATURE,
        REPORTFEATURE,
        RESULTSFEATURE,
        STUDYFEATURE,
        SOLVERFEATURE,
        SHAPEFEATURE,
        TABLEFEATURE,
        COMPILEDPHYSICSBUILDER
    }

    public static final String MAIN_SELECTION = "MAINSELECTION";

    ApiMigrationRegistry.Migration[] getApiMigration();

}
