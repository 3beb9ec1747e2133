/*
 * Two kinds of change: add-or-remove and address change.
 */
package unnamed;

public enum ChangeKind {
  ADD_OR_REMOVE,
  ADDRESS_CHANGE
}
