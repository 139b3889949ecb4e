/*
 * Keeps a reference to a BaseJob for a completion listener node. setJob must run before getJob,
 * dispose or toString, because each reads the job through getJob, which throws while it is unset.
 * dispose removes this node from that job.
 */
package com.jalnolin;

public abstract class AbstractJobHolder extends CompletionListener implements Disposable, IncompleteState {
    public BaseJob job;

    public AbstractJobHolder() {
    }

    @Override
    public HandlerList getList() {
        return null;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void dispose() {
        getJob().removeNode(this);
    }

    public final BaseJob getJob() {
        BaseJob job = this.job;
        // An unset job fails loudly here rather than handing a null to callers such as dispose.
        if (job == null) {
            Intrinsics.throwUninitializedPropertyAccessException("job");
        }
        return job;
    }

    public final void setJob(BaseJob job) {
        this.job = job;
    }

    @Override
    public String toString() {
        return DebugStrings.simpleName(this) + '@' + DebugStrings.hexAddress(this) + "[job@" + DebugStrings.hexAddress(getJob()) + ']';
    }
}
