/*
 * Placeholder class with no fields, methods or behaviour of its own.
 */
package exc.tea;

public class TccExcPCustom1
{
}
