package com.usercentrics.sdk;

/**
 * Stand-in for the Usercentrics SDK's callback type (a function returning nothing useful; the
 * project's lambdas return null).
 */
public interface UsercentricsCallback<T> {
    Object invoke(T value);
}
