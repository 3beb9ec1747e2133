/*
 * Selects which part of a table row a cell edit reads and writes.
 */
package unnamed;

enum CellField
{
    LABEL,
    VALUE,
    COMMENT,
}
