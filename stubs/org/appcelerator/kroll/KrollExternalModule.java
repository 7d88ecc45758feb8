/*
 * Stand-in for the script runtime's contract with a native module's bootstrap class: the runtime
 * makes the module through it when a script first requires the module's id.
 */
package org.appcelerator.kroll;

public interface KrollExternalModule
{
	KrollModule createModule() throws Exception;
}
