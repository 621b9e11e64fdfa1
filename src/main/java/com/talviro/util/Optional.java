/*
 * Holds one non-null value or none, with a null field meaning absent; ofNullable hands out the
 * shared EMPTY for every absent value.
 */
package com.talviro.util;

import java.io.Serializable;
import java.util.NoSuchElementException;

/**
 * A value that may be absent. Unlike java.util.Optional it has a public constructor and a shared
 * EMPTY instance, and it is Serializable.
 */
public class Optional<T> implements Serializable {

    /**
     * Raw type, so it can stand for any Optional<T>; ofNullable returns it through an unchecked
     * conversion.
     */
    public static final Optional EMPTY = new Optional();

    private final T value;

    private Optional() {
        value = null;
    }

    /**
     * Rejecting null keeps the rule that a null field means empty, which only the private
     * constructor produces.
     */
    public Optional(T value) {
        if (value == null)
            throw new NullPointerException();
        this.value = value;
    }

    public static <T> Optional<T> of(T value) {
        return new Optional<>(value);
    }

    public static <T> Optional<T> ofNullable(T value) {
        return value == null ? EMPTY : new Optional<>(value);
    }

    public T get() {
        if (value == null)
            throw new NoSuchElementException("No value present");
        return value;
    }

    public boolean isPresent() {
        return value != null;
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }

    @Override
    public boolean equals(Object o) {
        // Compares held values only, so any two empties are equal and Optional.of("a") equals
        // another Optional.of("a"), whatever the type parameter.
        return o instanceof Optional && java.util.Objects.equals(value, ((Optional) o).value);
    }

    @Override
    public int hashCode() {
        // Agrees with equals; an empty hashes to 0 through Objects.hashCode(null).
        return java.util.Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return value == null ? "Optional.EMPTY" : "Optional[" + value + "]";
    }
}
