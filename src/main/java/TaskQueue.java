/*
 * Runs queued tasks one at a time against a shared owner. pump either advances the current task or
 * picks a pending task whose trigger() fires and starts it in the same call, and setRunning(false)
 * makes pump do nothing.
 */
import java.util.Vector;

public final class TaskQueue {
   private boolean running;
   private GameWorld owner;
   private Vector pending;
   private Task current;

   public TaskQueue(GameWorld owner) {
      this.owner = owner;
      this.running = true;
      if(this.pending == null) {
         this.pending = new Vector();
      } else {
         this.pending.removeAllElements();
      }

      this.current = null;
   }

   public final void enqueue(Task task) {
      this.pending.addElement(task);
   }

   public final void setRunning(boolean running) {
      this.running = running;
   }

   public final void pump() {
      scan:
      while(true) {
         if(this.running) {
            if(this.current != null) {
               // A task stays current while update returns true. When update returns false,
               // trigger runs once more and the task is queued again unless isFinished.
               if(!this.current.update(this.owner)) {
                  this.current.trigger();
                  if(!this.current.isFinished()) {
                     this.pending.addElement(this.current);
                  }

                  this.current = null;
                  return;
               }

               return;
            }

            // Scanning from the end checks the most recently queued tasks first. The first task
            // that fires is removed, and the outer loop restarts so it updates at once.
            for(int index = this.pending.size() - 1; index >= 0 && this.running; --index) {
               Task candidate;
               if((candidate = (Task)this.pending.elementAt(index)).trigger()) {
                  this.current = candidate;
                  this.pending.removeElementAt(index);
                  continue scan;
               }
            }
            return;
         }

         return;
      }
   }
}
