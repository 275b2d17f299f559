/*
 * MainActivity uses these ordinals as sort menu positions and ids, so the order of constants
 * matters.
 */
package files;

public enum SortOrder {
    NAME,
    NAME_INVERSE,
    DATE,
    DATE_INVERSE,
    SIZE,
    SIZE_INVERSE
}
