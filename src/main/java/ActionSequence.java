/*
 * Builds a tree of commands and hands them out one at a time. next walks the children in order and
 * descends into nested sequences. It returns null when the sequence's condition fails or its
 * children are used up. The condition is checked once on entry and is not checked again until the
 * sequence is restarted.
 */
import java.util.Vector;

/**
 * 动作序列=>流程顺序.
 */
public final class ActionSequence  {

        public ActionSequence(Condition condition) {
            this.condition = condition;
            children = new Vector();
        }

        public ActionSequence() {
            unconditional = true;
            children = new Vector();
        }


        final byte	STATE_CONDITION_NOT_SATISFIED = 0;
        final byte	STATE_CONDITION_SATISFIED = 1;
        final byte	STATE_NEXT_CHILD = 2;

      
        /**
         * Returns the next Typed command or null. A nested child that yields null, whether
         * finished or unsatisfied, is marked STATE_NEXT_CHILD and skipped, so reaching it again
         * starts it from index 0 with a fresh condition check.
         */
        final Typed next(){
            while(true){
                if(state == STATE_NEXT_CHILD) {
                    // 子序列已执行完,重新从头开始并重新检查条件
                    index = 0;
                    state = STATE_CONDITION_NOT_SATISFIED;
                    continue;
                }
                boolean satisfied;
                if(state == STATE_CONDITION_NOT_SATISFIED) {
                    // With no condition and not built unconditional, this is always false.
                    satisfied = unconditional || condition != null && condition.isSatisfied();
                    if(satisfied)
                        state = STATE_CONDITION_SATISFIED;
                } else {
                    satisfied = state == STATE_CONDITION_SATISFIED;
                }

                Typed cmd = null;
                if(satisfied && index < children.size()) {
                    Object obj=children.elementAt(index);
                    if(obj instanceof ActionSequence) {
                        ActionSequence as = (ActionSequence)obj;
                        cmd = as.next();
                        if(cmd != null) return cmd;
                        as.state = STATE_NEXT_CHILD;
                        index++;
                        continue;
                    }
                    index++;
                    cmd = (Typed)obj;
                }
                return cmd;
            }//while
        }//method

        public final void add(Object obj) {
            // A null argument fails both tests and then throws NullPointerException from toString.
            if(!(obj instanceof ActionSequence) && !(obj instanceof Typed)) {
                throw new IllegalArgumentException((new StringBuffer("\u6dfb\u52a0\u6307\u4ee4\u9519\u8bef!")).append(obj.toString()).toString());
            } else {
                children.addElement(obj);
                return;
            }
        }
        
        /**
         * Rewinds to the first child but leaves state alone, so a satisfied condition is not
         * checked again.
         */
        final void reset(){
            index = 0;
        }

        private int index;
        private Vector children;
        private Condition condition;
        private byte state;
        private boolean unconditional;
    }//end class
