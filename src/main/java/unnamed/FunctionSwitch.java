/*
 * A Transformer whose behaviour depends on kind. For kinds 0 and 1, source is cast to a
 * KeyedRegistry and input to a RegistryEntry, and apply reports whether the entry's key id is
 * absent from the registry's keys. For any other kind, source is cast to a Publisher and input to
 * a Subscription, and apply wraps them in a new BoundSubscriber.
 */
package unnamed;

public final class FunctionSwitch implements Transformer {

    public final java.lang.Object source;
    public final int kind;

    public FunctionSwitch(int kind, java.lang.Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final java.lang.Object apply(java.lang.Object input) {
        switch (kind) {
            case 0:
            {
                final KeyedRegistry registry = (KeyedRegistry) source;
                final RegistryEntry entry = (RegistryEntry) input;
                RegistryKey registryKey = entry.key;
                // This yields Boolean.TRUE when the id is not present, so the test reads as "not
                // yet registered".
                return Boolean.valueOf(!(registry.keys.containsKey(registryKey.id)));
            }

            case 1:
            {
                final KeyedRegistry registry = (KeyedRegistry) source;
                final RegistryEntry entry = (RegistryEntry) input;
                RegistryKey registryKey = entry.key;
                return Boolean.valueOf(!(registry.keys.containsKey(registryKey.id)));
            }

            default:
            {
                final Publisher publisher = (Publisher) source;
                final Subscription subscription = (Subscription) input;
                return new BoundSubscriber(publisher, subscription);
            }
        }
    }

}
