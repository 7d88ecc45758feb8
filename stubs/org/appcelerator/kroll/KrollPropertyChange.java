/*
 * Stand-in for the script runtime's record of one property change.
 */
package org.appcelerator.kroll;

public class KrollPropertyChange
{
}
