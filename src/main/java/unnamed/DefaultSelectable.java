/*
 * Implements Selectable but adds no members of its own.
 */
package unnamed;

public class DefaultSelectable implements Selectable {

}
