package org.module;

/**
 * Marks a module interface served by org.command.CommandCenter. See CommandCenter for how an
 * address finds its module.
 */
public interface IModule
{
}
