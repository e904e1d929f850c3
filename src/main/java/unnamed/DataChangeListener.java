/*
 * Callback interface with a single argument-free method, invoked when watched data has changed.
 */
package unnamed;

public interface DataChangeListener
{
   void onDataChanged();
}
