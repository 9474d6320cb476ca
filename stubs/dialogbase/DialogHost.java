// Stand-in for the material-dialog library's dialog interface (no registry serves it): what a button's action receives.
package dialogbase;

/**
 * A dialog that shows buttons; a button's action receives it to close it.
 */
public interface DialogHost {
}
