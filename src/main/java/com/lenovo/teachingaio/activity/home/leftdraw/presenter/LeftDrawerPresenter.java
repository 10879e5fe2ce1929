/*
 * Fetches a textbook's chapter hierarchy on a worker thread and turns it into a TreeNode tree for
 * the drawer. The raw list is converted into a Gson JSON tree. jsonToNode then builds nodes
 * recursively from each object's "id", "name" and optional "childs", and records which node
 * matches the selected id. The view callback receives a two-element list of root and selected
 * node, or null when no chapters came back.
 */
package com.lenovo.teachingaio.activity.home.leftdraw.presenter;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lenovo.teachingaio.activity.home.leftdraw.TreeHolder;
import com.lenovo.teachingaio.activity.home.leftdraw.view.LeftDrawerViewCallback;
import com.lenovo.teachingaio.base.BasePresenter;
import com.lenovo.teachingaio.cloud.CloudUtil;
import com.lenovo.teachingaio.common.GlobalData;
import com.lenovo.teachingaio.fragment.home.bean.Textbook;
import com.unnamed.b.atv.model.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class LeftDrawerPresenter extends BasePresenter {

    private LeftDrawerViewCallback mView;
    /**
     * Lets only the outermost jsonToNode call replace a selectId of -1.
     */
    private boolean mIsFirst = true;

    public LeftDrawerPresenter(LeftDrawerViewCallback callback) {
        mView = callback;
    }

    public void getBookChapters(Textbook textbook, int selectId) {
        new Thread(() -> {
            List<?> chapters = CloudUtil.queryTextbookChapters(GlobalData.getInstance().getUserToken(), textbook.getBookId());
            // Stays null when the query returns null or an empty list, and onGetData then receives
            // null.
            List<TreeNode> nodeList = null;
            if (chapters != null && chapters.size() > 0) {
                JsonElement jsonElement = new Gson().toJsonTree(chapters);
                JsonArray asJsonArray = (JsonArray) jsonElement;
                if (asJsonArray != null && asJsonArray.size() > 0) {
                    // Reset on every load so that a selectId of -1 again picks the first top-level
                    // chapter; one load at a time uses the flag.
                    synchronized (this) {
                        mIsFirst = true;
                        nodeList = jsonToNode(asJsonArray, selectId, textbook);
                    }
                }

            }
            // Runs on the worker thread, not the main thread.
            mView.onGetData(nodeList);
        }).start();
    }

    /**
     * Returns exactly two entries: index 0 is a fresh root holding the built nodes, and index 1 is
     * the matched node or null.
     */
    private List<TreeNode> jsonToNode(JsonArray json, int selectId, Textbook textbook) {
        TreeNode root = TreeNode.root();
        TreeNode selectNode = null;
        if (json != null && json.size() > 0) {
            // Example: selectId -1 with top-level ids 5 and 9 makes selectId 5, and every item in
            // the tree then stores 5.
            if (selectId == -1 && mIsFirst) {
                JsonObject asJsonObject = json.get(0).getAsJsonObject();
                selectId = asJsonObject.get("id").getAsInt();
                mIsFirst = false;
            }
            for (int i = 0; i < json.size(); i++) {
                JsonObject asJsonObject = json.get(i).getAsJsonObject();
                TreeNode node = getTreeNode(selectId, asJsonObject.get("id").getAsInt(), asJsonObject.get("name").getAsString(), textbook);
                if (selectId == asJsonObject.get("id").getAsInt()) {
                    selectNode = node;
                }
                if (asJsonObject.has("childs")) {
                    // Children are built under their own temporary root and then moved under this
                    // node.
                    List<TreeNode> resultList = jsonToNode(asJsonObject.get("childs").getAsJsonArray(), selectId, textbook);
                    // A match found among the children overrides one found earlier, so the last
                    // match visited wins.
                    if (resultList.get(1) != null) {
                        selectNode = resultList.get(1);
                    }
                    node.addChildren(resultList.get(0).getChildren());
                }
                root.addChild(node);
            }
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(root);
        arrayList.add(selectNode);
        return arrayList;
    }

    private TreeNode getTreeNode(int selectId, int id, String name, Textbook textbook) {
        // Every item keeps the same selectId, which TreeHolder compares with the item's own id to
        // decide the highlight.
        TreeHolder.IconTreeItem treeItem = new TreeHolder.IconTreeItem(selectId, id, name, textbook);
        return new TreeNode(treeItem);
    }
}
