/*
 * A map key that combines a scope descriptor with a string key, compared field by field through
 * EqualityUtils. DefaultOptions.INSTANCE also feeds the hash.
 */
package app.key;

import java.util.Arrays;

import scopes.ScopeDescriptor;
import util.DefaultOptions;
import util.EqualityUtils;

/** Scope, standart opsiyalar va kalit bo'yicha taqqoslanadigan kalit; xesh oldindan hisoblanadi. */
public final class CompositeKey {
  public final ScopeDescriptor scope;
  public final String key;
  public final int hash;

  public CompositeKey(ScopeDescriptor scope, String key) {
    this.scope = scope;
    this.key = key;
    // The hash is computed once at construction, so hashCode never recomputes it.
    this.hash = Arrays.hashCode(new Object[] { scope, DefaultOptions.INSTANCE, key });
  }

  @Override
  public final boolean equals(Object o) {
    // A null argument returns false before any field is compared.
    if (o == null) return false;
    if (o == this) return true;
    if (!(o instanceof CompositeKey)) return false;
    CompositeKey other = (CompositeKey)o;
    return
      EqualityUtils.areEqual(this.scope, other.scope) &&
      EqualityUtils.areEqual(DefaultOptions.INSTANCE, DefaultOptions.INSTANCE) &&
      EqualityUtils.areEqual(this.key, other.key);
  }

  @Override
  public final int hashCode() {
    return hash;
  }
}
