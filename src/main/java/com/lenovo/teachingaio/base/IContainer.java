package com.lenovo.teachingaio.base;

/**
 * IContainer
 */
public interface IContainer {
    /**
     * 增加fragment到栈中
     *
     * @param childFragment
     * @return 是否添加成功
     */
    boolean addFragmentToStack(ChildFragment childFragment);
}
