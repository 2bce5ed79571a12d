package com.huawei.agconnect.applinking;

import com.huawei.hmf.tasks.Task;

/**
 * An app-supplied source of the install referrer; its text is searched for agc_click_id.
 */
public interface ReferrerProvider {
    Task<String> getCustomReferrer();
}
