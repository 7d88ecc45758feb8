/*
 * Stand-in for the script runtime's annotations that expose native members to scripts. Here they
 * only mark the members; nothing reads them.
 */
package org.appcelerator.kroll.annotations;

public @interface Kroll
{
	@interface module {}

	@interface method {}

	@interface getProperty {}

	@interface setProperty {}

	@interface argument
	{
		boolean optional() default false;
	}
}
