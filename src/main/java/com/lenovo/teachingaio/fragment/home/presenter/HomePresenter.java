/*
 * Loads home-screen lesson data from CloudUtil on background threads and hands the results to a
 * HomeViewCallback. getLatestEditLessonChapter fetches the textbook and chapter last edited, while
 * getLessonDetailInfo fetches one chapter's resources and flattens the grouped lists of
 * LessonDetailInfo into one ordered list of LessonItem rows through initLessonItems. Each call
 * starts its own thread, and the view callback is invoked on that thread, not on the caller's. The
 * view reference is set once at construction and shared by every call.
 */
package com.lenovo.teachingaio.fragment.home.presenter;

import com.lenovo.teachingaio.base.BasePresenter;
import com.lenovo.teachingaio.cloud.CloudUtil;
import com.lenovo.teachingaio.common.Params;
import com.lenovo.teachingaio.fragment.home.bean.LessonDetailInfo;
import com.lenovo.teachingaio.fragment.home.bean.LessonFilter;
import com.lenovo.teachingaio.fragment.home.bean.LessonItem;
import com.lenovo.teachingaio.fragment.home.view.HomeViewCallback;

import java.util.ArrayList;
import java.util.List;

public class HomePresenter extends BasePresenter {
    /**
     * Receives every result; assigned once in the constructor and never replaced or cleared here.
     */
    private HomeViewCallback mView;

    public HomePresenter(HomeViewCallback view) {
        this.mView = view;
    }

    /**
     * The query result is passed on unchecked, so a null from CloudUtil reaches onGetLessonFilter
     * as null.
     */
    public void getLatestEditLessonChapter() {
        new Thread(() -> {
            LessonFilter lessonFilter = CloudUtil.queryLatestEditLessonChapter();
            mView.onGetLessonFilter(lessonFilter);
        }).start();
    }

    /**
     * Output order is fixed: one question header, then papers, documents, materials, micro
     * lessons, web links and nobook links. isFilter is passed through untouched as the view's
     * isRefresh flag.
     */
    public void getLessonDetailInfo(int chapterId, final boolean isFilter) {
        new Thread(() -> {
            LessonDetailInfo details = CloudUtil.queryLessonDetailInfo(chapterId);
            // Created before the null check so the view always gets a list: when the query returns
            // null it receives an empty list rather than null.
            ArrayList<LessonItem> itemList = new ArrayList<>();
            if (details != null) {
                List<LessonDetailInfo.DocumentListBean> documentList = details.getDocumentList();
                List<LessonDetailInfo.QuestionListBean> questionList = details.getQuestionList();
                List<LessonDetailInfo.MaterialListBean> materialList = details.getMaterialList();
                List<LessonDetailInfo.UrlListBean> urlList = details.getUrlList();
                List<LessonDetailInfo.NobookListBean> nobookList = details.getNobookList();
                List<LessonDetailInfo.PaperListBean> paperList = details.getPaperList();
                List<LessonDetailInfo.MicroListBean> microList = details.getMicroList();

                // All questions collapse into a single header row titled with the lesson's own
                // title, and no per-question data is copied; for example, 5 questions yield 1 row.
                if (questionList != null && questionList.size() > 0) {
                    LessonItem questionItem = new LessonItem();
                    questionItem.setItemType(Params.LESSON_RESOURCE_TYPE_QUESTION);
                    questionItem.setItemTitle(details.getTitle());
                    itemList.add(questionItem);
                }
                // The order of these calls sets the display order, since initLessonItems only
                // appends and never reorders.
                initLessonItems(itemList, paperList);
                initLessonItems(itemList, documentList);
                initLessonItems(itemList, materialList);
                initLessonItems(itemList, microList);
                initLessonItems(itemList, urlList);
                initLessonItems(itemList, nobookList);

            }
            // Reached for both the empty and the filled case, on the worker thread.
            mView.onGetLessonDetailInfos(itemList, isFilter);
        }).start();
    }

    /**
     * Appends rows for each entry of a raw list, choosing the mapping by the entry's runtime
     * class; entries of any other class add nothing. A null or empty list adds nothing.
     */
    private void initLessonItems(ArrayList<LessonItem> itemList, List list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // Created for every entry but added only by the single-row branches; the subset
                // branches build their own rows and drop this one.
                LessonItem bean = new LessonItem();
                Object data = list.get(i);
                if (data instanceof LessonDetailInfo.PaperListBean) {
                    LessonDetailInfo.PaperListBean paperListBean = (LessonDetailInfo.PaperListBean) data;
                    int itemId = paperListBean.getPaperId();
                    String uTitle = paperListBean.getTitle();
                    bean.setItemPaperId(itemId);
                    bean.setItemType(Params.LESSON_RESOURCE_TYPE_PAPER);
                    bean.setItemTitle(uTitle);
                    itemList.add(bean);
                } else if (data instanceof LessonDetailInfo.DocumentListBean) {
                    LessonDetailInfo.DocumentListBean documentListBean = (LessonDetailInfo.DocumentListBean) data;
                    List<LessonDetailInfo.DocumentListBean> documentListSubsets = documentListBean.getSubsets();
                    // A document with subsets is replaced by its children: a document with 3
                    // subsets adds 3 rows and none for itself. Only one level is expanded, and
                    // each child's own title, URL and time are used.
                    if (documentListSubsets != null && documentListSubsets.size() > 0) {
                        for (int index = 0; index < documentListSubsets.size(); index++) {
                            String filePath = documentListSubsets.get(index).getDownloadUrl();
                            String fTitle = documentListSubsets.get(index).getTitle();
                            long updateTime = documentListSubsets.get(index).getUpdateTime();
                            LessonItem bean2 = new LessonItem();
                            bean2.setItemTitle(fTitle);
                            bean2.setItemType(Params.LESSON_RESOURCE_TYPE_COURSEWARE);
                            bean2.setItemFilePath(filePath);
                            bean2.setItemUpdateTime(updateTime);
                            itemList.add(bean2);
                        }
                    } else {
                        // Without subsets the document itself becomes exactly one row.
                        String filePath = documentListBean.getDownloadUrl();
                        String fTitle = documentListBean.getTitle();
                        long updateTime = documentListBean.getUpdateTime();
                        bean.setItemTitle(fTitle);
                        bean.setItemType(Params.LESSON_RESOURCE_TYPE_COURSEWARE);
                        bean.setItemFilePath(filePath);
                        bean.setItemUpdateTime(updateTime);
                        itemList.add(bean);
                    }
                } else if (data instanceof LessonDetailInfo.MaterialListBean) {
                    LessonDetailInfo.MaterialListBean materialListBean = (LessonDetailInfo.MaterialListBean) data;
                    List<LessonDetailInfo.MaterialListBean> materialListSubsets = materialListBean.getSubsets();
                    // Same flattening as documents: children replace the parent, one level deep.
                    if (materialListSubsets != null && materialListSubsets.size() > 0) {
                        for (int index = 0; index < materialListSubsets.size(); index++) {
                            String filePath = materialListSubsets.get(index).getDownloadUrl();
                            String fTitle = materialListSubsets.get(index).getTitle();
                            long updateTime = materialListSubsets.get(index).getUpdateTime();
                            LessonItem bean1 = new LessonItem();
                            bean1.setItemTitle(fTitle);
                            bean1.setItemType(Params.LESSON_RESOURCE_TYPE_MATERIAL);
                            bean1.setItemFilePath(filePath);
                            bean1.setItemUpdateTime(updateTime);
                            itemList.add(bean1);
                        }
                    } else {
                        String uTitle = materialListBean.getTitle();
                        String filePath = materialListBean.getDownloadUrl();
                        long updateTime = materialListBean.getUpdateTime();
                        bean.setItemTitle(uTitle);
                        bean.setItemType(Params.LESSON_RESOURCE_TYPE_MATERIAL);
                        bean.setItemFilePath(filePath);
                        bean.setItemUpdateTime(updateTime);
                        itemList.add(bean);
                    }
                } else if (data instanceof LessonDetailInfo.MicroListBean) {
                    // Micro lessons have no subset handling and always map to exactly one row.
                    LessonDetailInfo.MicroListBean microListBean = (LessonDetailInfo.MicroListBean) data;
                    String uTitle = microListBean.getTitle();
                    String filePath = microListBean.getDownloadUrl();
                    long updateTime = microListBean.getUpdateTime();
                    bean.setItemTitle(uTitle);
                    bean.setItemType(Params.LESSON_RESOURCE_TYPE_MICRO);
                    bean.setItemFilePath(filePath);
                    bean.setItemUpdateTime(updateTime);
                    itemList.add(bean);
                } else if (data instanceof LessonDetailInfo.UrlListBean) {
                    // Links carry only a title and itemUrl; no file path or update time is set.
                    LessonDetailInfo.UrlListBean urlListBean = (LessonDetailInfo.UrlListBean) data;
                    String uTitle = urlListBean.getTitle();
                    String url = urlListBean.getUrl();
                    bean.setItemTitle(uTitle);
                    bean.setItemType(Params.LESSON_RESOURCE_TYPE_PAINT);
                    bean.setItemUrl(url);
                    itemList.add(bean);
                } else if (data instanceof LessonDetailInfo.NobookListBean) {
                    // Mapped like web links but with its own type constant.
                    LessonDetailInfo.NobookListBean nobookListBean = (LessonDetailInfo.NobookListBean) data;
                    String uTitle = nobookListBean.getTitle();
                    String url = nobookListBean.getUrl();
                    bean.setItemTitle(uTitle);
                    bean.setItemType(Params.LESSON_RESOURCE_TYPE_EXPER);
                    bean.setItemUrl(url);
                    itemList.add(bean);
                }
            }
        }
    }
}
