/*
 * Single callback reporting a drop with its from and to positions.
 */
package pl.pridevik.todolist;

public interface DropListener {
        void onDrop(int from, int to);
}
