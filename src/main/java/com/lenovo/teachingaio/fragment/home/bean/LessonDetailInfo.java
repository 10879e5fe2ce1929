/*
 * Data object for a chapter's lesson resources: a title and seven typed lists. Downloadable items
 * extend FileBean, links extend LinkBean, and documents and materials can nest items of their own
 * kind through subsets, forming a tree. No field has a default value, so any list can be null when
 * nothing filled it, and readers must check before iterating.
 */
package com.lenovo.teachingaio.fragment.home.bean;

import java.util.List;

/**
 * 章节下的课程资源，字段名即云端JSON的键
 */
public class LessonDetailInfo {
    private String title;
    private List<DocumentListBean> documentList;
    private List<QuestionListBean> questionList;
    private List<MaterialListBean> materialList;
    private List<UrlListBean> urlList;
    private List<NobookListBean> nobookList;
    private List<PaperListBean> paperList;
    private List<MicroListBean> microList;

    public String getTitle() {
        return title;
    }

    public List<DocumentListBean> getDocumentList() {
        return documentList;
    }

    public List<QuestionListBean> getQuestionList() {
        return questionList;
    }

    public List<MaterialListBean> getMaterialList() {
        return materialList;
    }

    public List<UrlListBean> getUrlList() {
        return urlList;
    }

    public List<NobookListBean> getNobookList() {
        return nobookList;
    }

    public List<PaperListBean> getPaperList() {
        return paperList;
    }

    public List<MicroListBean> getMicroList() {
        return microList;
    }

    /**
     * 可下载的文件
     */
    public static class FileBean {
        /**
         * Only getters exist, so these values come from whatever fills the private fields by name.
         */
        private String title;
        private String downloadUrl;
        private long updateTime;

        public String getTitle() {
            return title;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public long getUpdateTime() {
            return updateTime;
        }
    }

    /**
     * Child documents of the same type, to any depth; may be null.
     */
    public static class DocumentListBean extends FileBean {
        private List<DocumentListBean> subsets;

        public List<DocumentListBean> getSubsets() {
            return subsets;
        }
    }

    public static class MaterialListBean extends FileBean {
        private List<MaterialListBean> subsets;

        public List<MaterialListBean> getSubsets() {
            return subsets;
        }
    }

    /**
     * Adds nothing to FileBean and only gives micro items their own type.
     */
    public static class MicroListBean extends FileBean {
    }

    /**
     * Has no fields, so nothing of each question entry is kept.
     */
    public static class QuestionListBean {
    }

    /**
     * Not a FileBean: a paper has an int id and a title but no download url or update time.
     */
    public static class PaperListBean {
        private int paperId;
        private String title;

        public int getPaperId() {
            return paperId;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * 链接
     */
    public static class LinkBean {
        /**
         * Unlike FileBean a link has only a title and a url, with no update time.
         */
        private String title;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * UrlListBean and NobookListBean add nothing to LinkBean; they only give the two lists
     * separate element types.
     */
    public static class UrlListBean extends LinkBean {
    }

    public static class NobookListBean extends LinkBean {
    }
}
