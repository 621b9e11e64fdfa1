/*
 * Looks up a ServiceProvider for a class, or checks whether one exists.
 */
package unnamed;

public interface ServiceLocator
{
    public ServiceProvider findProvider(final Class serviceClass);

    boolean hasProvider(final Class serviceClass);
}
