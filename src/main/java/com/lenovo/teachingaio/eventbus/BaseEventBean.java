/*
 * Empty common supertype for the event bus payload classes; it holds no state.
 */
package com.lenovo.teachingaio.eventbus;

/**
 * eventBus的Base类
 */
public class BaseEventBean {
    public BaseEventBean(){
    }
}
