/*
 * Shows a list of image paths as a swipeable full-size pager with a thumbnail strip, and lets the
 * user delete images or edit one with original, crop and rotate, contrast, gray-scale and
 * black-and-white tools, then hands the list back as the activity result. initData reads the
 * position and paths from the launching intent. Thumbnail taps, swipes, deletes and saves all
 * update mCurrentSeeImagePosition and call updateSeeBigImageUI, which keeps pager, thumbnails and
 * title in step. The editor tracks four paths: the image picked for editing, the base that filters
 * and crops start from, the file currently shown, which save copies, and the input to the crop
 * panel. showEditSelectedStateUI highlights the chosen tool and dispatches to
 * showEditChangeImageUI or showCutImageUI, which write files into the temp directory through
 * ImageUtil and load them with Glide.
 */
package com.lenovo.teachingaio.activity.classroom;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.activity.classroom.adapter.PreviewBigImagePagerAdapter;
import com.lenovo.teachingaio.activity.classroom.adapter.SeeBigImageAdapter;
import com.lenovo.teachingaio.base.BaseChenjinActivity;
import com.lenovo.teachingaio.base.SmartClickListener;
import com.lenovo.teachingaio.common.FileUtil;
import com.lenovo.teachingaio.common.ImageUtil;
import com.lenovo.teachingaio.common.Params;
import com.lenovo.teachingaio.eventbus.BaseEventBean;
import com.lenovo.teachingaio.eventbus.CloseEditImgEventBean;
import com.lenovo.teachingaio.view.CutImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;

public class EditImageActivity extends BaseChenjinActivity {
    /**
     * Shows "current / total" for the pager: position 0 of 3 images passes 1 and 3 to the
     * see_big_image_position string.
     */
    @Bind(R.id.title_bar_title)
    TextView mTvTitleBarText;

    /**
     * Horizontal thumbnail strip; a tap on a thumbnail moves the pager through
     * updateSeeBigImageUI.
     */
    @Bind(R.id.rcy_see_big_image)
    RecyclerView mRcySeeBigImage;
    /**
     * Full-size pager over mImageList; a swipe updates the thumbnail selection and the title in
     * onPageSelected.
     */
    @Bind(R.id.vp_see_big_image)
    ViewPager mVpSeeBigImage;
    @Bind(R.id.iv_delete_image)
    ImageView mIvDeleteImage;

    @Bind(R.id.cl_start_edit_image)
    ConstraintLayout mClStartEditImage;
    /**
     * Edit overlay; onBackPressed checks whether it is visible to decide if back closes an overlay
     * or leaves the screen.
     */
    @Bind(R.id.cl_see_big_image)
    ConstraintLayout mClSeeBigImage;
    /**
     * Large preview in the edit overlay, always loaded from mCurrentEditShowImagePath or the base
     * it was just set from.
     */
    @Bind(R.id.iv_edit_big_image)
    ImageView mIvEditBigImage;

    /**
     * Tool icons come in icon and label pairs; showEditSelectedStateUI resets all five pairs to
     * the default look and then highlights only the pair for the chosen state.
     */
    @Bind(R.id.iv_image_edit_original)
    ImageView mIvImageEditOriginal;
    @Bind(R.id.tv_image_edit_original)
    TextView mTvImageEditOriginal;

    @Bind(R.id.iv_image_edit_cut)
    ImageView mIvImageEditCut;
    @Bind(R.id.tv_image_edit_cut)
    TextView mTvImageEditCut;

    @Bind(R.id.iv_image_edit_contrast)
    ImageView mIvImageEditContrast;
    @Bind(R.id.tv_image_edit_contrast)
    TextView mTvImageEditContrast;

    @Bind(R.id.iv_image_gray_scale)
    ImageView mIvImageGrayScale;
    @Bind(R.id.tv_image_gray_scale)
    TextView mTvImageGrayScale;

    @Bind(R.id.iv_image_black_and_white)
    ImageView mIvImageBlackAndWhite;
    @Bind(R.id.tv_image_black_and_white)
    TextView mTvImageBlackAndWhite;

    @Bind(R.id.tv_edit_big_image_cancel)
    TextView mTvEditBigImageCancel;
    @Bind(R.id.tv_edit_big_image_save)
    TextView mTvEditBigImageSave;

    /**
     * Crop panel shown above the edit overlay: mIvCutBigImage shows the picture being cropped, and
     * mCivCutBigImage's rectangle is read when the crop is completed.
     */
    @Bind(R.id.cl_cut_big_image)
    ConstraintLayout mClCutBigImage;
    @Bind(R.id.iv_cut_big_image)
    ImageView mIvCutBigImage;
    @Bind(R.id.iv_cut_image_close)
    ImageView mIvCutImageClose;
    @Bind(R.id.iv_cut_image_rotate)
    ImageView mIvCutImageRotate;
    @Bind(R.id.iv_cut_image_complete)
    ImageView mIvCutImageComplete;
    @Bind(R.id.civ_cut_big_image)
    CutImageView mCivCutBigImage;

    /**
     * Largest size the crop image may take, measured from mIvCutBigImage on the first load only;
     * later loads shrink the view's layout params, so measuring again would give the shrunken
     * size.
     */
    private int mBigImageDefaultCutWidth;
    private int mBigImageDefaultCutHeight;
    private boolean mIsFirst = true;

    private static final String TAG = "SeeBigImageActivity";

    /**
     * Extra keys read in initData; INTENT_IMAGE_PATH_lIST is also the key for the list sent back
     * in exit.
     */
    public static final String INTENT_CURRENT_SEE_IMAGE_POSITION = "INTENT_CURRENT_SEE_IMAGE_POSITION";
    public static final String INTENT_IMAGE_PATH_lIST = "INTENT_IMAGE_PATH_lIST";

    private int mCurrentSeeImagePosition;
    private ArrayList<String> mImageList;
    private SeeBigImageAdapter mSeeBigImageAdapter;
    private PreviewBigImagePagerAdapter mPreviewBigImagePagerAdapter;

    /**
     * Edit states; the tool handlers compare mCurrentEditState against them to ignore repeat taps.
     * STATE_CUT is only passed to showEditSelectedStateUI and never stored.
     */
    private final int STATE_DEFAULT = 0;
    private final int STATE_ORIGINAL = 1;
    private final int STATE_CUT = 2;
    private final int STATE_CONTRAST = 3;
    private final int STATE_GRAY_SCALE = 4;
    private final int STATE_BLACK_AND_WHITE = 5;
    private final int STATE_CUT_COMPLETE = 6;

    private int mCurrentEditState = STATE_DEFAULT;
    /**
     * Quarter turns applied in the crop panel since it was opened; opening the panel resets it to
     * zero.
     */
    private int mCurrentEditImageRotateNum;

    /**
     * 默认的图片
     */
    private String mCurrentEditDefaultImagePath;
    /**
     * 当前操作显示在大图上需要显示的图片
     */
    private String mCurrentEditShowImagePath;
    /**
     * Base for filters and crops: the picked image at first, replaced by the crop output after a
     * completed crop, and set back to mCurrentEditDefaultImagePath by the original and default
     * states.
     */
    private String mCurrentEditShowDefaultImagePath;

    /**
     * 当前剪切以后的图片
     */
    private String mCurrentEditCutImagePath;

    /**
     * True while the crop source is a rotated copy; together with mCivCutBigImage.hasChange it
     * decides whether completing the crop writes a new file.
     */
    private boolean mIsRotate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish applies the same no-slide animation, so opening and closing both skip the default
        // transition.
        overridePendingTransition(R.anim.no_slide, R.anim.no_slide);
        initData();
        initListener();
    }

    private void initData() {
        Intent intent = getIntent();
        // The position defaults to 0 when the extra is missing; the list must be non-null and
        // longer than the position, otherwise the screen closes at once.
        mCurrentSeeImagePosition = intent.getIntExtra(INTENT_CURRENT_SEE_IMAGE_POSITION, 0);
        mImageList = intent.getStringArrayListExtra(INTENT_IMAGE_PATH_lIST);
        if (mImageList != null && mImageList.size() > mCurrentSeeImagePosition) {
            // exit appends the same empty placeholder when it returns the list, so it is dropped
            // before the adapters see the paths.
            if (TextUtils.isEmpty(mImageList.get(mImageList.size() - 1))) {
                //如果最后一个是空字符串，那么删除
                mImageList.remove(mImageList.size() - 1);
            }

            mPreviewBigImagePagerAdapter = new PreviewBigImagePagerAdapter(this, mImageList);

            mVpSeeBigImage.setAdapter(mPreviewBigImagePagerAdapter);
            // The position is set before the page listener is added, so this first selection does
            // not reach onPageSelected while mSeeBigImageAdapter is still null.
            mVpSeeBigImage.setCurrentItem(mCurrentSeeImagePosition);
            mVpSeeBigImage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // A swipe has already moved the pager, so only the thumbnails and title need
                    // updating here.
                    mCurrentSeeImagePosition = position;
                    mSeeBigImageAdapter.updateSelectedPosition(mCurrentSeeImagePosition);
                    mTvTitleBarText.setText(getString(R.string.see_big_image_position, mCurrentSeeImagePosition + 1, mImageList.size()));
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            mTvTitleBarText.setText(getString(R.string.see_big_image_position, mCurrentSeeImagePosition + 1, mImageList.size()));

            // A thumbnail tap reports its position; updateSeeBigImageUI then moves the pager,
            // whose onPageSelected repeats the same thumbnail and title updates.
            mSeeBigImageAdapter = new SeeBigImageAdapter(this, mImageList,
                    mCurrentSeeImagePosition, position -> {
                mCurrentSeeImagePosition = position;
                updateSeeBigImageUI();
            });
            mRcySeeBigImage.setAdapter(mSeeBigImageAdapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            mRcySeeBigImage.setLayoutManager(linearLayoutManager);
            mRcySeeBigImage.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    // Zero offsets on every side keep the thumbnails edge to edge.
                    outRect.set(0, 0, 0, 0);
                }
            });
        } else {
            finish();
        }
    }

    private void initListener() {
        //删除当前图片
        mIvDeleteImage.setOnClickListener(new SmartClickListener() {
            @Override
            public void onSmartClick(View v) {
                super.onSmartClick(v);

                // The path is read before removal so it can still go to the media scanner
                // afterwards.
                String deleteImagePath = mImageList.get(mCurrentSeeImagePosition);

                if (mImageList.size() > 1) {
                    mImageList.remove(mCurrentSeeImagePosition);

                    // Clamps after the last entry is removed: deleting position 2 of 3 leaves 2
                    // entries and moves the position to 1, while deleting an earlier entry keeps
                    // the index, which now points at the next image.
                    if (mCurrentSeeImagePosition >= mImageList.size()) {
                        mCurrentSeeImagePosition = mImageList.size() - 1;
                    }

                    updateSeeBigImageUI();

                    //通知媒体库扫描该图片
                    FileUtil.scanFileByMediaScanner(EditImageActivity.this, deleteImagePath);

                } else {
                    // Removing the only image leaves an empty list, which exit(true) returns after
                    // padding it like any short list.
                    mImageList.remove(mCurrentSeeImagePosition);

                    //退出前通知媒体库扫描该图片
                    FileUtil.scanFileByMediaScanner(EditImageActivity.this, deleteImagePath);

                    exit(true);
                }
            }
        });

        //进入编辑图片
        mClStartEditImage.setOnClickListener(new SmartClickListener() {
            @Override
            public void onSmartClick(View v) {
                super.onSmartClick(v);
                mClSeeBigImage.setVisibility(View.VISIBLE);

                // The picked image becomes the fixed reference that save compares the shown file
                // against.
                mCurrentEditDefaultImagePath = mImageList.get(mCurrentSeeImagePosition);
                // The STATE_DEFAULT branch resets the base and shown paths to the image being
                // edited.
                mCurrentEditState = STATE_DEFAULT;
                showEditSelectedStateUI(mCurrentEditState);
            }
        });

        //退出编辑图片
        mTvEditBigImageCancel.setOnClickListener(new SmartClickListener() {
            @Override
            public void onSmartClick(View v) {
                super.onSmartClick(v);
                // Cancel only hides the overlay; the edit paths and temp files stay, and the next
                // open resets the paths through STATE_DEFAULT.
                mClSeeBigImage.setVisibility(View.GONE);
            }
        });

        //保存编辑后的图片
        mTvEditBigImageSave.setOnClickListener(new SmartClickListener() {
            @Override
            public void onSmartClick(View v) {
                super.onSmartClick(v);
                mClSeeBigImage.setVisibility(View.GONE);

                // Only a changed image is saved: the shown file is copied into
                // IMAGE_PROJECTION_DIR under a yyyyMMddHHmmss name, and the copy replaces the
                // current list entry.
                if(!TextUtils.equals(mCurrentEditShowImagePath,mCurrentEditDefaultImagePath)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    String date = sdf.format(new Date());
                    String newPath = Params.IMAGE_PROJECTION_DIR + date + ".jpg";
                    FileUtil.copyFile(mCurrentEditShowImagePath, newPath);
                    FileUtil.scanFileByMediaScanner(EditImageActivity.this, newPath);

                    // The list now points at the copy, so a later edit of this entry starts from
                    // the saved result.
                    mImageList.set(mCurrentSeeImagePosition, newPath);
                }

                // Runs even when nothing changed, so the pager reloads the list it shows.
                updateSeeBigImageUI();
            }
        });

        //编辑图片-显示原图
        mIvImageEditOriginal.setOnClickListener(new SmartClickListener() {
            @Override
            public void onSmartClick(View v) {
                super.onSmartClick(v);

                // A repeat tap on the active tool is ignored; the same check guards contrast, gray
                // scale and black and white.
                if (mCurrentEditState != STATE_ORIGINAL) {
                    mCurrentEditState = STATE_ORIGINAL;
                    showEditSelectedStateUI(mCurrentEditState);
                }
            }
        });

        //编辑图片-剪切图片
        mIvImageEditCut.setOnClickListener(new SmartClickListener() {
            @Override
            public void onSmartClick(View v) {
                super.onSmartClick(v);

                // Resetting to STATE_DEFAULT makes the next original or filter tap always pass its
                // same-state check, since STATE_CUT itself is never stored.
                mCurrentEditState = STATE_DEFAULT;

                showEditSelectedStateUI(STATE_CUT);
            }
        });

        //编辑图片-对比度
        mIvImageEditContrast.setOnClickListener(new SmartClickListener() {
            @Override
            public void onSmartClick(View v) {
                super.onSmartClick(v);

                if (mCurrentEditState != STATE_CONTRAST) {
                    mCurrentEditState = STATE_CONTRAST;
                    showEditSelectedStateUI(mCurrentEditState);
                }
            }
        });

        //编辑图片-灰度
        mIvImageGrayScale.setOnClickListener(new SmartClickListener() {
            @Override
            public void onSmartClick(View v) {
                super.onSmartClick(v);

                if (mCurrentEditState != STATE_GRAY_SCALE) {
                    mCurrentEditState = STATE_GRAY_SCALE;
                    showEditSelectedStateUI(mCurrentEditState);
                }
            }
        });

        //编辑图片-黑白
        mIvImageBlackAndWhite.setOnClickListener(new SmartClickListener() {
            @Override
            public void onSmartClick(View v) {
                super.onSmartClick(v);

                if (mCurrentEditState != STATE_BLACK_AND_WHITE) {
                    mCurrentEditState = STATE_BLACK_AND_WHITE;
                    showEditSelectedStateUI(mCurrentEditState);
                }
            }
        });

        //退出剪切图片
        mIvCutImageClose.setOnClickListener(new SmartClickListener() {
            @Override
            public void onSmartClick(View v) {
                super.onSmartClick(v);
                mClCutBigImage.setVisibility(View.GONE);
            }
        });

        //旋转剪切图片
        mIvCutImageRotate.setOnClickListener(new SmartClickListener() {
            @Override
            public void onSmartClick(View v) {
                super.onSmartClick(v);
                // Each tap rotates the unrotated base by the total angle so far instead of
                // rotating the last result: taps 1, 2 and 3 give 90, 180 and 270 degrees, passed
                // to ImageUtil.rotate as 270, 180 and 90. On tap 4 no copy is made and the base is
                // used again.
                mCurrentEditImageRotateNum++;

                if (mCurrentEditImageRotateNum % 4 == 0) {
                    //正好旋转360度，那么就是原图
                    mIsRotate = false;
                    mCurrentEditCutImagePath = mCurrentEditShowDefaultImagePath;
                } else {
                    mIsRotate = true;
                    float rotateDegree = 90f * (mCurrentEditImageRotateNum % 4);
                    // The rotated copy goes to the temp directory, at a path ImageUtil derives
                    // from the base path.
                    mCurrentEditCutImagePath = ImageUtil.generatePathForCropRotateImage(mCurrentEditShowDefaultImagePath, Params.IMAGE_PROJECTION_TMP_DIR);
                    ImageUtil.rotate(mCurrentEditShowDefaultImagePath, mCurrentEditCutImagePath, 360f - rotateDegree);
                }
                // Reloads the crop panel, which refits the image view to the rotated aspect ratio.
                showCutImageUI();
            }
        });

        //完成剪切图片
        mIvCutImageComplete.setOnClickListener(new SmartClickListener() {
            @Override
            public void onSmartClick(View v) {
                super.onSmartClick(v);

                // With no box change and no rotation nothing is written and the edit state stays
                // as it was; the panel simply closes.
                if (mCivCutBigImage.hasChange || mIsRotate) {
                    // The rectangle and the view's current width and height are both in view
                    // pixels; left, top, width and height are cut to int before ImageUtil.crop.
                    RectF cutRect = mCivCutBigImage.getCutRectF();

                    String cutPath = ImageUtil.generatePathForCropRotateImage(mCurrentEditCutImagePath, Params.IMAGE_PROJECTION_TMP_DIR);
                    ImageUtil.crop(mCurrentEditCutImagePath,
                            mIvCutBigImage.getWidth(),
                            mIvCutBigImage.getHeight(),
                            (int) cutRect.left,
                            (int) cutRect.top,
                            (int) (cutRect.right - cutRect.left),
                            (int) (cutRect.bottom - cutRect.top), cutPath);

                    mCivCutBigImage.hasChange = false;
                    // The crop output becomes the new base, so later filters and rotations start
                    // from it, while save still compares against the picked image.
                    mCurrentEditShowDefaultImagePath = cutPath;

                    mCurrentEditState = STATE_CUT_COMPLETE;
                    showEditSelectedStateUI(mCurrentEditState);
                }

                mClCutBigImage.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sets mCurrentEditShowImagePath for a filter state and displays it. Filtered files sit in the
     * temp directory, named from the base file's name plus a per-filter suffix, so switching back
     * to a filter already made for this base reuses the file instead of computing it again. Any
     * other state, STATE_ORIGINAL included, resets the base to the picked image, which discards a
     * completed crop.
     */
    void showEditChangeImageUI(int state) {

        if (state == STATE_CONTRAST) {
            //对比度
            mCurrentEditShowImagePath = Params.IMAGE_PROJECTION_TMP_DIR +
                    FileUtil.getFileName(mCurrentEditShowDefaultImagePath, false) + Params.IMAGE_CONTRAST_SUFFIX;
            if (!FileUtil.isExist(mCurrentEditShowImagePath)) {
                //如果不存在才生成
                ImageUtil.contrast(mCurrentEditShowDefaultImagePath, mCurrentEditShowImagePath);
            }
        } else if (state == STATE_GRAY_SCALE) {
            //灰度
            mCurrentEditShowImagePath = Params.IMAGE_PROJECTION_TMP_DIR +
                    FileUtil.getFileName(mCurrentEditShowDefaultImagePath, false) + Params.IMAGE_GRAY_SUFFIX;
            if (!FileUtil.isExist(mCurrentEditShowImagePath)) {
                //如果不存在才生成
                ImageUtil.gray(mCurrentEditShowDefaultImagePath, mCurrentEditShowImagePath);
            }
        } else if (state == STATE_BLACK_AND_WHITE) {
            //黑白
            mCurrentEditShowImagePath = Params.IMAGE_PROJECTION_TMP_DIR +
                    FileUtil.getFileName(mCurrentEditShowDefaultImagePath, false) + Params.IMAGE_BLACKWHITE_SUFFIX;
            if (!FileUtil.isExist(mCurrentEditShowImagePath)) {
                //如果不存在才生成
                ImageUtil.blackWhite(mCurrentEditShowDefaultImagePath, mCurrentEditShowImagePath);
            }
        } else {
            mCurrentEditShowDefaultImagePath = mCurrentEditDefaultImagePath;
            mCurrentEditShowImagePath = mCurrentEditShowDefaultImagePath;
        }

        // skipMemoryCache(true) makes Glide decode the file again instead of reusing a bitmap it
        // holds in memory for the same path.
        Glide.with(EditImageActivity.this)
                .load(mCurrentEditShowImagePath)
                .apply(RequestOptions.noTransformation()
                        .skipMemoryCache(true))
                .transition(withCrossFade())
                .into(mIvEditBigImage);
    }

    /**
     * Loads mCurrentEditCutImagePath into the crop panel and fits the image view to it; the memory
     * cache is cleared and disk caching is off, so the file is decoded afresh on every call.
     */
    void showCutImageUI() {

        //清除内存缓存
        Glide.get(this).clearMemory();
        Glide.with(EditImageActivity.this)
                .load(mCurrentEditCutImagePath)
                .apply(RequestOptions.noTransformation()
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mIvCutBigImage.setImageDrawable(resource);
                        //需要设置一次大图的默认宽高
                        if (mIsFirst) {
                            mBigImageDefaultCutWidth = mIvCutBigImage.getWidth();
                            mBigImageDefaultCutHeight = mIvCutBigImage.getHeight();
                            mIsFirst = false;
                        }

                        mCivCutBigImage.setVisibility(View.VISIBLE);
                        // Cleared on each load; completing the crop checks it together with
                        // mIsRotate.
                        mCivCutBigImage.hasChange = false;

                        // Fits the bitmap inside the default box with its aspect ratio by
                        // comparing cross products: an 800x600 box and a 1600x900 bitmap give
                        // 720000 and 960000, the minimum 720000 sets the width to 720000/900 = 800
                        // and the height to 720000/1600 = 450.
                        int bitmapWidth = resource.getIntrinsicWidth();
                        int bitmapHeight = resource.getIntrinsicHeight();

                        int widthMultiHeight = mBigImageDefaultCutWidth * bitmapHeight;
                        int heightMultiWidth = mBigImageDefaultCutHeight * bitmapWidth;

                        int widthFixHeight = Math.min(widthMultiHeight, heightMultiWidth);

                        ViewGroup.LayoutParams layoutParams = mIvCutBigImage.getLayoutParams();
                        layoutParams.width = widthFixHeight / bitmapHeight;
                        layoutParams.height = widthFixHeight / bitmapWidth;

                        mIvCutBigImage.setLayoutParams(layoutParams);
                        // The box overlay gets the same fitted size, which is the coordinate space
                        // getCutRectF later reports in.
                        mCivCutBigImage.setImageBitmapAndWidthHeight(layoutParams.width, layoutParams.height);
                    }
                });

    }

    /**
     * Drives the edit overlay: every tool pair is reset, then the chosen state's pair is
     * highlighted and its image shown. STATE_CUT_COMPLETE and the default state highlight no tool.
     */
    void showEditSelectedStateUI(int state) {

        mIvImageEditOriginal.setImageResource(R.drawable.icon_original_default);
        mTvImageEditOriginal.setTextColor(getColor(R.color.color_b3000000));

        mIvImageEditCut.setImageResource(R.drawable.icon_cut_default);
        mTvImageEditCut.setTextColor(getColor(R.color.color_b3000000));

        mIvImageEditContrast.setImageResource(R.drawable.icon_contrast_default);
        mTvImageEditContrast.setTextColor(getColor(R.color.color_b3000000));

        mIvImageGrayScale.setImageResource(R.drawable.icon_gray_scale_default);
        mTvImageGrayScale.setTextColor(getColor(R.color.color_b3000000));

        mIvImageBlackAndWhite.setImageResource(R.drawable.icon_black_and_white_default);
        mTvImageBlackAndWhite.setTextColor(getColor(R.color.color_b3000000));


        if (state == STATE_ORIGINAL) {
            //原图
            mIvImageEditOriginal.setImageResource(R.drawable.icon_original);
            mTvImageEditOriginal.setTextColor(getColor(R.color.color_0dd04b));

            showEditChangeImageUI(state);
        } else if (state == STATE_CUT) {
            //剪切图片
            mIvImageEditCut.setImageResource(R.drawable.icon_cut);
            mTvImageEditCut.setTextColor(getColor(R.color.color_0dd04b));

            // The crop panel opens with no rotation, and its source is the current base, which may
            // already be an earlier crop.
            mCurrentEditImageRotateNum = 0;
            mIsRotate = false;

            mClCutBigImage.setVisibility(View.VISIBLE);

            mCurrentEditCutImagePath = mCurrentEditShowDefaultImagePath;
            showCutImageUI();
        } else if (state == STATE_CONTRAST) {
            //对比度
            mIvImageEditContrast.setImageResource(R.drawable.icon_contrast);
            mTvImageEditContrast.setTextColor(getColor(R.color.color_0dd04b));

            showEditChangeImageUI(state);
        } else if (state == STATE_GRAY_SCALE) {
            //灰度
            mIvImageGrayScale.setImageResource(R.drawable.icon_gray_scale);
            mTvImageGrayScale.setTextColor(getColor(R.color.color_0dd04b));

            showEditChangeImageUI(state);
        } else if (state == STATE_BLACK_AND_WHITE) {
            //黑白
            mIvImageBlackAndWhite.setImageResource(R.drawable.icon_black_and_white);
            mTvImageBlackAndWhite.setTextColor(getColor(R.color.color_0dd04b));

            showEditChangeImageUI(state);
        } else if (state == STATE_CUT_COMPLETE) {
            //剪切以后的原图
            mCurrentEditShowImagePath = mCurrentEditShowDefaultImagePath;

            Glide.with(EditImageActivity.this)
                    .load(mCurrentEditShowImagePath)
                    .apply(RequestOptions.noTransformation()
                            .skipMemoryCache(true))
                    .transition(withCrossFade())
                    .into(mIvEditBigImage);
        } else {
            mCurrentEditShowDefaultImagePath = mCurrentEditDefaultImagePath;
            mCurrentEditShowImagePath = mCurrentEditShowDefaultImagePath;

            Glide.with(EditImageActivity.this)
                    .load(mCurrentEditShowImagePath)
                    .apply(RequestOptions.noTransformation()
                            .skipMemoryCache(true))
                    .transition(withCrossFade())
                    .into(mIvEditBigImage);
        }
    }

    /**
     * Pushes the possibly changed list into the pager, then syncs the page, the thumbnail
     * selection and the title with mCurrentSeeImagePosition.
     */
    void updateSeeBigImageUI() {
        mPreviewBigImagePagerAdapter.updatePathList(mImageList);
        mVpSeeBigImage.setCurrentItem(mCurrentSeeImagePosition);

        mSeeBigImageAdapter.updateSelectedPosition(mCurrentSeeImagePosition);

        mTvTitleBarText.setText(getString(R.string.see_big_image_position, mCurrentSeeImagePosition + 1, mImageList.size()));
    }

    @OnClick(R.id.title_bar_left_btn)
    public void buttOnclick(View view) {
        // The title bar's back arrow returns the list the same way back does from the pager.
        if (view.getId() == R.id.title_bar_left_btn) {
            exit(true);
        }
    }

    /**
     * With isOkBack the current list goes back as RESULT_OK; without it the screen closes with no
     * result set. Back, the arrow and deleting the last image all pass true.
     */
    public void exit(boolean isOkBack) {
        if (isOkBack) {
            Intent intent = new Intent(this, PreviewImageActivity.class);

            // For example, two images return three entries, the last one "". Four or more return
            // no placeholder. It goes into a copy, so the pager keeps the list it shows.
            mImageList = new ArrayList<>(mImageList);
            if (mImageList.size() < PreviewImageActivity.DEFAULT_ITEM_COUNT) {
                //如果小于四张那么就添加一个空字符串进去
                mImageList.add("");
            }

            intent.putStringArrayListExtra(INTENT_IMAGE_PATH_lIST, mImageList);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost open layer first: the crop panel, then the edit overlay, and
        // only then leaves with the list as the result.
        if (mClSeeBigImage.getVisibility() == View.VISIBLE) {
            if (mClCutBigImage.getVisibility() == View.VISIBLE) {
                mClCutBigImage.setVisibility(View.GONE);
            } else {
                mClSeeBigImage.setVisibility(View.GONE);
            }
        } else {
            exit(true);
        }
    }

    @Override
    protected void onEventBus(BaseEventBean event) {
        super.onEventBus(event);
        // PreviewImageActivity.exit(false) posts this when the photo screens close; no result is set.
        if (event instanceof CloseEditImgEventBean) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_slide, R.anim.no_slide);

        // The memory cache is cleared here on the main thread, while clearDiskCache runs on a new
        // thread because Glide does not allow it on the main thread.
        Glide.get(this).clearMemory();
        new Thread(() -> Glide.get(EditImageActivity.this).clearDiskCache()).start();
    }

    @Override
    protected int getRootViewId() {
        return R.layout.activity_see_big_image;
    }
}
