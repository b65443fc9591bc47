/*
 * Base module class that takes all lifecycle behaviour from AbstractModule and adds the BCKModule
 * alias defaults.
 */
package fr.galbetix.bck.module;

public abstract class AbstractBCKModule extends AbstractModule implements BCKModule {

    protected AbstractBCKModule(String moduleId, String moduleName, String moduleVersion, String moduleDescription) {
        super(moduleId, moduleName, moduleVersion, moduleDescription);
    }
}
