/*
 * Stand-in for the third-party runtime module class of the same name, which the application loads
 * by name at start-up. The module itself is not rebuilt here.
 */
package ti.playservices;

public class CommonJsSourceProvider
{
}
