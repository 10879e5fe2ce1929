package com.lenovo.smartedu.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Names the service a class provides; ServiceManager lists the classes under these names.
 */
@Target(ElementType.TYPE)
public @interface ServiceProtocol {
    String name();
}
