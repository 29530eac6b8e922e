/**
 * 脚本任务: 满足条件时逐条交给世界执行其指令序列.
 */
public final class Task {
    private Condition condition;
    private ActionSequence actions;
    private boolean repeat;
    /**
     * Command being carried out across updates; null means the next one must be fetched from the
     * sequence.
     */
    private Typed command;

    public Task(Condition condition, ActionSequence actions, boolean repeat) {
        this.condition = condition;
        this.actions = actions;
        this.repeat = repeat;
    }

    /** 条件满足时返回true,并从头开始指令序列. */
    public final boolean trigger() {
        // Rewinds the sequence even when the condition fails, so the next update starts at the
        // first command.
        this.actions.reset();
        this.command = null;
        // A task with no condition always fires.
        return this.condition == null || this.condition.isSatisfied();
    }

    /** 执行一步, 序列结束时返回false. */
    public final boolean update(GameWorld world) {
        // A new command is fetched only after the last one finished; a null from next() ends the
        // sequence.
        if (this.command == null && (this.command = this.actions.next()) == null) {
            return false;
        }
        boolean done;
        // The type code picks the cast and so the accept overload, e.g. 6 runs the Door one and 7
        // the Collidable one; unknown codes use the general overload.
        switch (this.command.getType()) {
            case 1:
                done = world.accept((StringItem) this.command);
                break;
            case 2:
                done = world.accept((RecordEntry) this.command);
                break;
            case 3:
                done = world.accept((Marker) this.command);
                break;
            case 4:
                done = world.accept((KindValue) this.command);
                break;
            case 5:
                done = world.accept((TypedValue) this.command);
                break;
            case 6:
                done = world.accept((Door) this.command);
                break;
            case 7:
                done = world.accept((Collidable) this.command);
                break;
            case 8:
                done = world.accept((Gate) this.command);
                break;
            case 9:
                done = world.accept((Weighted) this.command);
                break;
            default:
                done = world.accept(this.command);
                break;
        }
        // If accept returns false, the same command is retried on the next update, so one command
        // can span several calls.
        if (done) {
            this.command = null;
        }
        return true;
    }

    public final boolean isFinished() {
        // Finished means not repeating.
        return !this.repeat;
    }
}
