/**
 * Named entry with a countdown. tick decrements the count and reports whether it is still above 0,
 * so a count of 3 gives true, true, then false. resetCount sets the count to 0, and visibility
 * starts true.
 */
public final class Popup {
    public Popup(String name,int counter,boolean hitBox){
        instruction = name;
        limitCount=counter;
        isVisibled=true;
    }
    
    public final String getName(){
        return instruction;
    }
    
    public final boolean isVisible(){
        return isVisibled;
    }
    
    /**
     * 计数减一,仍大于0时返回<tt>true</tt>.
     */
    public final boolean tick(){
        if(--limitCount>0){
        return true;
        }
        return false;
    }
    
    /**
     * 计数清零,参数未使用.
     */
    public final void resetCount(int n){
        limitCount=0;
    }
    
    private String instruction;
    private int limitCount;
    private boolean isVisibled;
}
