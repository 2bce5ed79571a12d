// Stand-in for Huawei HMF Tasks (com.huawei.hmf:tasks, not served): completion callback.
package com.huawei.hmf.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
