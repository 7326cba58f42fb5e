/*
 * Stand-in for SecVerify's OperationCallback, which no registry serves: the answer of pre-verification.
 */
package com.mob.secverify;

import com.mob.secverify.exception.VerifyException;

public interface OperationCallback {
    void onComplete(Object data);

    void onFailure(VerifyException e);
}
