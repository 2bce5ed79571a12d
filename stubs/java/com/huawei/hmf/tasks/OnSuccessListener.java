// Stand-in for Huawei HMF Tasks (com.huawei.hmf:tasks, not served): success callback.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
