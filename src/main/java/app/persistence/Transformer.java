/*
 * Single-method function type that converts a value of type F into one of type T.
 */
package app.persistence;

/** Transforms one value into another. */
public interface Transformer<F, T> {
  T apply(F from);
}
