/*
 * Declares a single function that maps one Object to another.
 */
package app.util.function;

public interface ValueMapper {
    Object apply(Object obj);
}
