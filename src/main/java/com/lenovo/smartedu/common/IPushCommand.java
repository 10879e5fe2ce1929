package com.lenovo.smartedu.common;

/**
 * A command pushed to the device: a policy name, its value and when it was issued.
 */
public interface IPushCommand {
    String getName();

    Object getValue();

    long getTime();
}
