/*
 * Chapter tree node: an id and a name, plus child nodes nested to any depth.
 */
package com.lenovo.teachingaio.model;

import java.util.List;

public class ChapterNodeInfo {
    public int id;
    public String name;
    public List<ChapterNodeInfo> childs;
}
