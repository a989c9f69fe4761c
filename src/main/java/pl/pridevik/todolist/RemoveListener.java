/*
 * Callback contract for removing one item identified by its position index.
 */
package pl.pridevik.todolist;

public interface RemoveListener {
   public void onRemove(int which);
}
