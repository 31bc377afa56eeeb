/*
 * Enum with exactly one constant, Instance.
 */
package nstream.persist.store.ignite.inner;

enum Unit {
  Instance
}
