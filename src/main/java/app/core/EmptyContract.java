/*
 * Declares no members, so implementing it only adds a type and requires no methods.
 */
package app.core;

public interface EmptyContract {
}
