/*
 * Stores the four constructor values in final fields and hands them back unchanged through
 * getters, so a TabItem cannot change after it is built. Nothing here checks that the ids are
 * valid resources.
 */
package com.lenovo.teachingaio.view.tab;

/**
 * 底部tab：内容Fragment类、未选中/选中图标、文字
 */
public class TabItem {
    private final Class<?> contentInfo;
    private final int iconNormalId;
    private final int iconSelectedId;
    private final int stringId;

    public TabItem(Class<?> contentInfo, int iconNormalId, int iconSelectedId, int stringId) {
        this.contentInfo = contentInfo;
        this.iconNormalId = iconNormalId;
        this.iconSelectedId = iconSelectedId;
        this.stringId = stringId;
    }

    public Class<?> getContentInfo() {
        return contentInfo;
    }

    public int getIconNormalId() {
        return iconNormalId;
    }

    public int getIconSelectedId() {
        return iconSelectedId;
    }

    public int getStringId() {
        return stringId;
    }
}
