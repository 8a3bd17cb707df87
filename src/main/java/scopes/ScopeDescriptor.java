/*
 * Names the scope that a CompositeKey belongs to; compared and hashed by name.
 */
package scopes;

import java.util.Objects;

public final class ScopeDescriptor {

    public final String name;

    public ScopeDescriptor(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ScopeDescriptor && Objects.equals(name, ((ScopeDescriptor) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return "ScopeDescriptor{name=" + name + "}";
    }
}
