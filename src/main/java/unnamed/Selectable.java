package unnamed;

/**
 * Marks a selectable item; it declares no members.
 */
public interface Selectable {
}
