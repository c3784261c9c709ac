package exc.gx;

/**
 * Optional input filter, loaded by class name from SYS@FILTER.
 */
public interface GFilterInt
{
}
