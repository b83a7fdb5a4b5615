/*
 * Edits a diary entry as a column inside a ScrollView: an inflated header holding the title sits
 * at index 0, followed by body AREditText blocks mixed with cards for photos, drawings, maps,
 * videos, YouTube links, audio and files, plus an optional tag row at index 1. Inserts split the
 * focused block at the cursor and put the card between the two halves. Animated removals end in
 * mergeEditText, which joins the neighbouring text. Each card is recognised by its view class plus
 * a string tag. buildEditData writes the children as tag-prefixed segments that restoreDecoData
 * reads back, and paired insert and save name lists let deleteUnused* delete files that are no
 * longer referenced. setActivity and setAREToolbar must run before user interaction.
 */
package com.bridavik.lib.richeditor;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bridavik.dialog.CustomDialog;
import com.bridavik.diary.TagNAddActivity;
import com.bridavik.lib.are.AREditText;
import com.bridavik.lib.are.LineEditText;
import com.bridavik.lib.are.events.CustomMovementMethod;
import com.bridavik.lib.are.spans.AreUrlSpan;
import com.bridavik.lib.are.styles.toolbar.ARE_Toolbar;
import com.bridavik.lib.audiorecorder.AudioPlayback;
import com.bridavik.lib.bitmap.BitmapUtils;
import com.bridavik.lib.tagview.TagContainerLayout;
import com.bridavik.lib.textspan.RoundedBackgroundSpan;
import com.bridavik.lib.textspan.TextDecorator;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Tag;
import com.bridavik.sync.DownloadGDrive;
import com.bridavik.sync.GoogleDriveUtils;
import com.bridavik.sync.NetworkUtils;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;
import com.bridavik.video.jzvd.JZVideoPlayerStandard;
import com.bridavik.youtube.YoutubeDiaryPlayer;
import com.bridavik.youtube.YoutubeUtils;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * allLayout is the ScrollView's single direct child, since a ScrollView accepts only one. Every
 * paragraph, the header included, is a child of allLayout. The header is child 0, so nearly every
 * loop below starts at index 1.
 */
public class RichTextEditor extends ScrollView {

    // 段落标签
    private static final String TAG_TEXT = "\u3014txt\u3015";
    /**
     * Each paragraph tag here is five characters long, which is why parsers strip it with
     * substring(5). An image segment stores the file name, DELIMITER, then "1" when the image is
     * the primary one and "0" otherwise.
     */
    private static final String TAG_IMAGE = "\u3014img\u3015";
    /**
     * Drawings reuse the image card layout. addImageViewAtIndexR picks this tag when
     * Utils.isDrawingFile matches the name, and a saved drawing segment carries only the name,
     * with no primary flag.
     */
    private static final String TAG_DRAWING = "\u3014dwg\u3015";
    /**
     * A map segment stores the location string, DELIMITER, the snapshot file name in the photo
     * directory, DELIMITER, and the map size number used to compute the card height.
     */
    private static final String TAG_MAP = "\u3014map\u3015";
    /**
     * A video segment stores the video name, DELIMITER and the typed title. The title may be
     * empty, so the parser splits with limit -1 to keep it.
     */
    private static final String TAG_VIDEO = "\u3014vid\u3015";
    /**
     * A YouTube segment stores only the video URL; the thumbnail file name is derived from the
     * card's video id.
     */
    private static final String TAG_YOUTUBE = "\u3014you\u3015";
    /**
     * An audio segment stores only the recording's file name.
     */
    private static final String TAG_AUDIO = "\u3014rec\u3015";
    /**
     * A file segment stores only the attachment name, which the card keeps as the tag of its name
     * TextView.
     */
    private static final String TAG_FILE = "\u3014fil\u3015";
    private static final String TAG_TAG = "\u3014tag\u3015";
    // 段落内字段分隔符
    private static final String DELIMITER = "\u3014%\u3015";
    // 段落之间分隔符
    private static final String DELIMITER_A = "\u3014\u2235\u3015";

    // 下载类型
    private static final int REQUEST_AUDIO = 9992;
    /**
     * Download type codes. updateDownloadFile and completeDownloadFile compare their type argument
     * with these to choose which card kind to search.
     */
    private static final int REQUEST_VIDEO = 9993;
    /**
     * Also handed to DownloadGDrive when a file card is tapped while its file is missing, so
     * progress for that download reports back with this type.
     */
    private static final int REQUEST_FILE = 9994;

    /**
     * The body text block that receives inserts, links and timestamps. The focus listener, splits,
     * merges and backspace handling set it; while the title is focused it points at the last body
     * block instead. Many public methods dereference it, so a body block must exist before they
     * run.
     */
    private AREditText lastFocusEdit;
    /**
     * One LayoutTransition shared by allLayout. Code that adds or removes views for its own
     * bookkeeping detaches it first and reattaches it afterwards, so those changes neither animate
     * nor fire the end-of-removal merge.
     */
    private LayoutTransition mTransitioner;
    /**
     * Child index of the view most recently removed through removeChildView. After the removal,
     * index-1 and index are the two neighbours that mergeEditText joins.
     */
    private int disappearingImageIndex = 0;
    /**
     * Child index from which a finished batch insert searches for the next AREditText to focus;
     * the first item of a batch sets it.
     */
    private int focusEditIndex = 0;
    /**
     * Position within imageArray during a batch insert. Image, video and file batches share it,
     * and addVideoAtIndexR also uses it to number new video names.
     */
    private int imageIndex = 0;
    /**
     * Child index of the map card whose menu was last tapped. updateLocation, updateAddress and
     * removeLocation act on the child at this index, so the children before it must not shift in
     * between.
     */
    private int mapIndex = 0;
    /**
     * Pending list for the batch in progress; insertImage, insertVideo and insertFile replace it.
     */
    private ArrayList<String> imageArray = new ArrayList<>();
    private LayoutInflater inflater;
    private LinearLayout allLayout;
    /**
     * Receives touches from body blocks in view mode; a double tap calls back into the activity.
     */
    private final GestureDetector gestureDetector;
    /**
     * Used for dialogs, animations, resource lookups and players. It is set by setActivity, so
     * that call must come before any insert or card tap that reaches these uses.
     */
    private Activity activity;
    /**
     * Toolbar bound to whichever edit gains focus. The focus listeners dereference it, so
     * setAREToolbar must run before the user can focus a text block.
     */
    private ARE_Toolbar editorBar;

    /**
     * Media segments of the content handed to restoreDecoData; deleteAddFiles spares the files
     * they name. Nothing in this class clears it, so repeated restores append to it.
     */
    public ArrayList<String> mMediaArray = new ArrayList<>();
    /**
     * Names of image and drawing cards built here, restored ones included because restore goes
     * through the same builders, plus map snapshots loaded from disk or fetched fresh.
     * deleteUnusedPhotos subtracts saveImages from it to find the files to delete.
     */
    public ArrayList<String> insertImages = new ArrayList<>();
    /**
     * Refilled by buildEditData with the image, drawing and map names still present. Its
     * difference from insertImages decides what deleteUnusedPhotos removes.
     */
    public ArrayList<String> saveImages = new ArrayList<>();
    /**
     * Thumbnail names of the form videoId.jpg for YouTube cards built here; each name is added
     * once.
     */
    public ArrayList<String> insertYoutube = new ArrayList<>();
    /**
     * Thumbnail names still referenced; buildEditData refills it.
     */
    public ArrayList<String> saveYoutube = new ArrayList<>();
    /**
     * Names of video cards built here, new or restored. Cards whose name stays empty, such as a
     * picked file that is missing, are not recorded.
     */
    public ArrayList<String> insertVideoNames = new ArrayList<>();
    /**
     * Full player paths gathered by buildEditData; emptySaveVideoPaths reports whether it is
     * empty.
     */
    public ArrayList<String> saveRealVideoPaths = new ArrayList<>();
    public ArrayList<String> saveVideoNames = new ArrayList<>();
    /**
     * Recording names for audio cards built here; deleteUnusedAudios subtracts saveAudios from it.
     */
    public ArrayList<String> insertAudios = new ArrayList<>();
    public ArrayList<String> saveAudios = new ArrayList<>();
    /**
     * Attachment names for file cards built here; deleteUnusedAttachFiles removes the ones missing
     * from saveFiles.
     */
    public ArrayList<String> insertFiles = new ArrayList<>();
    public ArrayList<String> saveFiles = new ArrayList<>();
    /**
     * Last non-empty content handed to restoreDecoData.
     */
    public String mHtml = "";
    /**
     * A colour name rather than a colour value. It is passed to line edits and audio players,
     * compared with "white", and suffixed with "_10" to look up a colour resource.
     */
    public String bgColor = Utils.bgColor;
    /**
     * Resource name used for timestamp decoration: the drawable has exactly this name, and the
     * text colour resource has this name plus "b".
     */
    public String timestampColor = "";

    /**
     * createEditText copies the style fields below into each new AREditText; the update methods
     * further down also push changes to existing blocks.
     */
    public Typeface typeface;
    public Typeface timeTypeface;
    /**
     * Holds a resolved colour int, not a resource id; setAreData converts its resource argument
     * with ContextCompat.getColor.
     */
    public int txtColorId;
    public int align;
    /**
     * Card padding in pixels: horPadding and verPadding surround each media card, and bdPadding is
     * the border inset used in light themes.
     */
    public int horPadding;
    public int verPadding;
    public int bdPadding;
    /**
     * Text size in sp, applied with COMPLEX_UNIT_SP.
     */
    public float fontSize;
    /**
     * Line spacing multiplier; the extra spacing passed alongside it is always 0.
     */
    public float spacing;

    /**
     * When true, restored text without anchor tags gets plain-text URL and email links through
     * Linkify.
     */
    public boolean oldLinkify;
    /**
     * Chooses between rounded cards sized exactly to the content and bordered frames that grow by
     * bdPadding on every side.
     */
    public boolean isDarkTheme;


    /**
     * Instances built in code delegate to the full constructor with no attributes.
     */
    public RichTextEditor(Context context) {
        this(context, null);
    }

    /**
     * Inflated instances pass style attribute 0.
     */
    public RichTextEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order here matters. The header is inflated first so it becomes child 0. Defaults are
     * read before the first block is created, because createEditText copies them, and the title is
     * styled from the same defaults.
     */
    public RichTextEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Shared inflater for the header and every paragraph layout.
        inflater = LayoutInflater.from(context);

        // 主容器
        setFillViewport(true);
        // Vertical column holding the header and then the paragraphs in reading order.
        allLayout = new LinearLayout(context);
        allLayout.setOrientation(LinearLayout.VERTICAL);
        // A bottom padding of 8 sp keeps the last paragraph clear of the scroll end.
        int sp8 = Utils.sp2px(8);
        allLayout.setPadding(0, 0, 0, sp8);

        // 入场动画实例化
        setupLayoutTransitions();

        // 添加到主容器
        addView(allLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Attached at once, so the header is child 0. getTitleEdit and refreshHeaderView read
        // index 0, and the loops skip it.
        inflater.inflate(R.layout.diary_header, allLayout, true);
        // The listener is the inner class at the end of this file.
        gestureDetector = new GestureDetector(context, new DoubleTabGestureListener());

        // Must come before setUpTitle and addFirstEdit, which read typeface, colour, alignment,
        // size and spacing.
        defaultAreData(context);

        // The title's focus listener reads editorBar only when focus arrives, so editorBar may
        // still be null here.
        setUpTitle();
        
        // Gives a fresh editor one body block at index 1.
        addFirstEdit();
    }

    /**
     * Appends a body block that fills the parent height, so an empty editor still offers a tall
     * tap target, and makes it the insert target. The constructor and removeChildViews use it.
     */
    private void addFirstEdit() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        AREditText firstEdit = createEditText();
        allLayout.addView(firstEdit, lp);
        lastFocusEdit = firstEdit;
    }

    /**
     * 入场、退场时动画
     */
    private void setupLayoutTransitions() {
        // A single transition instance is kept so that code can detach it and reattach it around
        // silent changes.
        mTransitioner = new LayoutTransition();
        allLayout.setLayoutTransition(mTransitioner);
        mTransitioner.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                // CHANGE_DISAPPEARING animates the siblings that close the gap after a removal.
                // Waiting until the whole transition has stopped means the merge runs after the
                // animations of that removal finish. Adds and removes made while the transition is
                // detached never reach here.
                if (!transition.isRunning() && transitionType == LayoutTransition.CHANGE_DISAPPEARING) {
                    // 退场动画结束
                    mergeEditText();
                }
            }
        });
        // Each animation lasts 300 ms. removeChildView ignores requests while a transition runs,
        // so a second delete tap in this window removes nothing.
        mTransitioner.setDuration(300);
    }

    /**
     * 合并删除点前后的两个文本段落，删除点前面的文本段落保留
     */
    public void mergeEditText() {
        // seg: segment
        View preView = allLayout.getChildAt(disappearingImageIndex - 1);
        // getChildAt returns null outside the child range, so a removal at the end leaves nextView
        // null and its instanceof check fails. Example: text at 3, image at 4, text at 5; deleting
        // the image records 4, so preView is child 3 and nextView is the former child 5, now at 4.
        View nextView = allLayout.getChildAt(disappearingImageIndex);

        boolean isPreEdit = preView instanceof AREditText;
        boolean isNextEdit = nextView instanceof AREditText;
        // Both neighbours are text: the following block is folded into the preceding one, which
        // survives.
        if (isNextEdit && isPreEdit) { // 1.前后都是AREditText
            // Monitoring is paused while the text is replaced in code and resumed at the end of
            // this branch.
            areStopMonitor();
            AREditText preSeg = (AREditText) preView;
            AREditText nextSeg = (AREditText) nextView;
            Editable preEditable = preSeg.getEditableText();
            Editable nextEditable = nextSeg.getEditableText();
            Editable strNextEditable = new SpannableStringBuilder("");
            // If both are non-empty, the result is the preceding text, a newline, then the
            // following text. If the following block is empty, the preceding Editable is kept as
            // is; if the preceding block is empty, the following Editable itself is used. Example:
            // "ab" and "cd" become "ab\ncd".
            if (nextEditable.length() > 0) {
                if (preEditable.length() > 0) {
                    strNextEditable.append(preEditable).append("\n").append(nextEditable);
                } else strNextEditable = nextEditable;
            } else strNextEditable = preEditable;
            // 避免merge时产生两个光标， 删除被合并的EditText
            // 1.先把退场动画置为空
            allLayout.setLayoutTransition(null);
            // 2.再删除view
            allLayout.removeView(nextSeg);
            // The text is set after the removal, so only one block holds focus and a caret.
            preSeg.setText(strNextEditable);
            preSeg.requestFocus();
            // The caret lands where the preceding text ended: 2 in the example above, just before
            // the newline. If the preceding block was empty, the caret goes to 0.
            preSeg.setSelection(preEditable.length());
            // 恢复退场动画
            allLayout.setLayoutTransition(mTransitioner);

            // The removed block may have been the last text block, so the heights are reassigned.
            editLayoutParams();
            areStartMonitor();
        } else if (isNextEdit) { // 2.前面不是AREditText，后面是AREditText
            // Only the following neighbour is text: the caret goes to its start.
            AREditText nextSeg = (AREditText) nextView;
            nextSeg.requestFocus();
            nextSeg.setSelection(0);
        } else if (isPreEdit) { // 3.前面是AREditText, 后面不是AREditText
            // Only the preceding neighbour is text: the caret goes to its end.
            AREditText preSeg = (AREditText) preView;
            preSeg.requestFocus();
            preSeg.setSelection(preSeg.getEditableText().length());
        }
    }

    /**
     * 处理软键盘backSpace回退事件
     */
    private void onBackspacePress(final AREditText editTxt) {
        // Runs on every DEL key-down but acts only when the caret is at position 0; otherwise the
        // default deletion handles the keystroke.
        if (editTxt.getSelectionEnd() == 0) {
            int editTxtIndex = allLayout.indexOfChild(editTxt);
            // getChildAt yields null outside the child range, which the null check below guards
            // against.
            View preView = allLayout.getChildAt(editTxtIndex - 1); // 获取EditText的前一个view
            if (null != preView) {
                // Preceded by the header or the tag row, there is nothing to join with. An empty
                // block is removed unless it is the last text block, and focus moves to the first
                // body block.
                if (preView == allLayout.getChildAt(0) || TAG_TAG.equals(preView.getTag())) {
                    // The last body block is kept even when empty, so this branch leaves a place
                    // to type at the end.
                    if ((editTxt.length() == 0) && (editTxt != getLastEdit())) { // 最后的 Edit 不删除
                        allLayout.removeView(editTxt);
                        setFirstEditFocus();
                    }
                } else if (preView instanceof AREditText) {
                    // Preceded by text, the two blocks are joined as plain strings, so the styling
                    // spans of both are not carried over. Example: "abc" then "def" gives "abcdef"
                    // with the caret at 3.
                    String str1 = editTxt.getText().toString();
                    AREditText preEdit = (AREditText) preView;
                    String str2 = preEdit.getText().toString();

                    // Detached so the removal neither animates nor triggers mergeEditText, which
                    // would join the blocks a second time.
                    allLayout.setLayoutTransition(null);
                    allLayout.removeView(editTxt);
                    allLayout.setLayoutTransition(mTransitioner);
                    preEdit.setText(str2 + str1);
                    preEdit.requestFocus();
                    preEdit.setSelection(str2.length(), str2.length());
                    lastFocusEdit = preEdit;
                } else {
                    // 前一个是媒体视图
                    View preView1 = allLayout.getChildAt(editTxtIndex - 2);
                    // Preceded by a media card: an empty block that is not the last text block is
                    // removed, while a non-empty one stays after the card.
                    if ((editTxt.length() == 0) && (editTxt != getLastEdit())) {
                        allLayout.removeView(editTxt);
                    }
                    // The view two places back decides focus. Text before the card gets the caret
                    // at its end. Otherwise, for example when the card sits right after the
                    // header, a new empty block is placed at editTxtIndex-1, in front of the card,
                    // and focused.
                    if (preView1 instanceof AREditText) {
                        AREditText preEdit = (AREditText) preView1;
                        preEdit.requestFocus();
                        preEdit.setSelection(preEdit.length());
                        lastFocusEdit = preEdit;
                    } else {
                        AREditText editText = createEditText();
                        editText.setText(new SpannableStringBuilder(""));
                        allLayout.addView(editText, editTxtIndex - 1);
                        editText.requestFocus();
                        lastFocusEdit = editText;
                    }
                }
            }
        }
    }

    /**
     * 生成文本输入框 R.layout.tagn_add_edittext
     */
    private void addEditTextAtIndex(final int index, Editable editStr, int focus) {
        // Added with the transition detached, so the insert does not animate. A focus value of 1
        // makes the new block the insert target; the split callers pass 1 so the text after the
        // cursor becomes the anchor for later batch items.
        AREditText editText1 = createEditText();
        editText1.setText(editStr);
        allLayout.setLayoutTransition(null);
        allLayout.addView(editText1, index); // 添加EditText
        allLayout.setLayoutTransition(mTransitioner);
        if (focus == 1) {
            lastFocusEdit = editText1;
        }
    }

    /**
     * 生成文本输入框 R.layout.tagn_add_edittext
     */
    private AREditText createEditText() {
        // Inflated without a parent, so its layout parameters come from addView or
        // editLayoutParams. The layout root must be a LineEditText for the background cast below,
        // and the line background follows bgColor.
        AREditText editText = (AREditText) inflater.inflate(R.layout.tagn_add_edittext, null);
        editText.setTypeface(this.typeface);
        editText.setTextColor(this.txtColorId);
        editText.setGravity(this.align);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.fontSize);
        editText.setLineSpacing(0.0f, this.spacing);
        ((LineEditText)editText).setLineBgColor(bgColor);
        // Focusing a block makes it the insert target and rebinds the toolbar to it.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                lastFocusEdit = (AREditText) v;
                editorBar.setEditText(lastFocusEdit);
                lastFocusEdit.setFixedToolbar(editorBar);
            }
        });
        editText.setOnKeyListener((v, keyCode, event) -> {
            // Acts on key-down of DEL only and returns false, so the normal deletion still runs
            // after onBackspacePress.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                onBackspacePress((AREditText) v);
            }
            return false;
        });
        return editText;
    }

    /**
     * 依次插入多张图片
     */
    public void insertImage(ArrayList<String> imageArray) {
        // Starts an image batch. The list must be non-empty, since get(0) throws on an empty list.
        // nextImageIndex hands the later items to nextInsertImage.
        imageIndex = 0;
        this.imageArray = imageArray;
        insertImage(imageArray.get(0));
    }

    /**
     * 在光标处拆分文本并插入图片
     */
    private void insertImage(String imageName) {
        // Pauses monitoring for the whole batch; nextImageIndex restarts it after the last item.
        areStopMonitor();
        Editable editable = lastFocusEdit.getEditableText(); // 拿到EditText当前的值
        int editSelection = lastFocusEdit.getSelectionStart();
        // The text before the cursor, with trailing whitespace removed by rtrim. If only
        // whitespace precedes the cursor, this becomes empty and no split happens.
        CharSequence cs = editable.subSequence(0, editSelection); // Sequence:序列
        Editable editable0 = rtrim(cs);
        int index = allLayout.indexOfChild(lastFocusEdit);
        // Split case: the current block keeps the head, and a new block after it takes the tail,
        // with leading whitespace removed, and becomes lastFocusEdit; the image goes between them.
        // Example: "hello | world" in a block at 3 gives "hello" at 3, the image at 4 and "world"
        // at 5, so focusEditIndex is 5.
        if (editable.length() != 0 && editable0.length() != 0) { // 光标前有内容
            focusEditIndex = index + 2;
            lastFocusEdit.setText(editable0);
            CharSequence cs1 = editable.subSequence(editSelection, editable.length());
            Editable editable1 = ltrim(cs1);
            addEditTextAtIndex(index + 1, editable1, 1);
            addImageViewAtIndex(index + 1, imageName);
        } else {
            // No text before the cursor: the image goes at the block's own index and pushes the
            // block, with its whole text, down to index+1, where focus is sought afterwards.
            focusEditIndex = index + 1;
            addImageViewAtIndex(index, imageName);
        }
        nextImageIndex();
    }

    /**
     * 添加imageView R.layout.tagn_add_imageview
     */
    private void addImageViewAtIndex(final int index, String imageName) {
        // Builds the card, then inserts an empty text block in front of it when the view before it
        // is another media card.
        addImageViewAtIndexR(index, imageName);
        addEditTextPrevIndex(index);
    }

    /**
     * 添加imageView
     */
    private void addImageViewAtIndexR(final int index, final String imageName) {
        // Builds one image or drawing card at index without touching its neighbours; restore,
        // replace and reorder call this directly.
        RelativeLayout imageViewLayout = (RelativeLayout) inflater.inflate(R.layout.tagn_add_imageview, null);
        imageViewLayout.setTag(Utils.isDrawingFile(imageName) ? TAG_DRAWING : TAG_IMAGE);
        CardView cardView = imageViewLayout.findViewById(R.id.editor_cardView);
        DataImageView imageView = imageViewLayout.findViewById(R.id.editor_imageView);
        final String mImageName, name;
        boolean isPrimary;
        // Saved content carries the primary flag after DELIMITER. A bare name is a fresh insert
        // and becomes primary only when no photo card exists yet, so the first photo added to a
        // note is primary. hasImageView runs before this card is attached.
        if (imageName.contains(DELIMITER)) {
            String[] array = imageName.split(DELIMITER);
            name = array[0];
            mImageName = name;
            isPrimary = "1".equals(array[1]);
        } else {
            name = imageName;
            mImageName = name;
            isPrimary = !hasImageView();
        }
        String imagePath = PathUtils.DIRECTORY_PHOTO + name;
        File file = new File(imagePath);
        // Target width is the screen width minus two dimen_17 side margins; it is used for both
        // the view size and the decode size.
        int screenType = Utils.SCREEN_WIDTH - getResources().getDimensionPixelSize(R.dimen.dimen_17) * 2; // 减左右的 paddingLeft
        // A missing local file is fetched through GoogleDriveUtils. Its callback sizes the card
        // later, after the card is already attached, and is skipped when the activity is no longer
        // valid; a failed download shows the error placeholder.
        if (file.exists()) {
            setImageGlide(imageViewLayout, cardView, imageView, imagePath, screenType);
        } else {
            new GoogleDriveUtils.GDriveDownload(getContext(), name) {
                @Override
                protected void onPostExecute(Boolean result) {
                    if (Utils.isValidActivity(con)) {
                        if (result) {
                            setImageGlide(imageViewLayout, cardView, imageView, imagePath, screenType);
                        } else {
                            setEmptyView(imageViewLayout, imageView, screenType);
                        }
                    }
                }
            }.execute();
        }
        // DataImageView keeps the bare name, which serialisation and reordering read back from
        // here.
        imageView.setImageName(name);
        imageView.setOnClickListener(v -> {
            // The file is checked at tap time, so a card whose download finished later opens
            // normally.
            if (file.exists()) {
                ((TagNAddActivity)getContext()).mediaItemClick(mImageName);
            } else {
                Utils.showToast(getContext(), getContext().getString(R.string.memo_104));
            }
        });

        View addPrimary = imageViewLayout.findViewById(R.id.editor_image_primary);
        View addMenu = imageViewLayout.findViewById(R.id.editor_image_menu);
        View addCrop = imageViewLayout.findViewById(R.id.editor_image_crop);
        View addDown = imageViewLayout.findViewById(R.id.editor_image_down);
        View addUp = imageViewLayout.findViewById(R.id.editor_image_up);

        // Drawings have no primary toggle. For photos the toggle works like a radio button:
        // tapping an unselected one clears every photo's flag and selects this one, while tapping
        // the selected one changes nothing.
        if (Utils.isDrawingFile(name)) {
            addPrimary.setVisibility(View.GONE);
        } else {
            addPrimary.setSelected(isPrimary);
            addPrimary.setOnClickListener(v -> {
                if (!addPrimary.isSelected()) {
                    unselectedPrimary();
                    addPrimary.setSelected(true);
                }
            });
        }

        // Two-step menu: the first tap reveals the extra buttons and switches the icon to delete,
        // and the second tap deletes.
        addMenu.setOnClickListener(v -> {
            if (!addMenu.isSelected()) {
                clearFocusEditor();
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.photo_fade_in);
                addMenu.setBackgroundResource(R.drawable.ic_photo_delete_s);
                addMenu.setSelected(true);
                addMenu.startAnimation(animation);
                // Drawings show crop and an edit button, which reuses the down button, only when
                // the file exists locally.
                if (Utils.isDrawingFile(mImageName)) {
                    if (file.exists()) {
                        addCrop.setVisibility(View.VISIBLE);
                        addCrop.startAnimation(animation);
                        addDown.setBackgroundResource(R.drawable.ic_photo_edit_s);
                        addDown.setVisibility(View.VISIBLE);
                        addDown.startAnimation(animation);
                    }
                } else {
                    // Photos can be cropped only when the file is present locally and is not a
                    // GIF; move up and move down are offered either way.
                    if (file.exists() && !PathUtils.getExtension(mImageName).equalsIgnoreCase(".gif")) {
                        addCrop.setVisibility(View.VISIBLE);
                        addCrop.startAnimation(animation);
                    }
                    addDown.setVisibility(View.VISIBLE);
                    addDown.startAnimation(animation);
                    addUp.setVisibility(View.VISIBLE);
                    addUp.startAnimation(animation);
                }
            } else {
                // Deleting a drawing asks for confirmation when the NOTE_FILE preference is on;
                // photos are removed directly.
                if (Utils.isDrawingFile(mImageName) && Utils.pref.getBoolean("NOTE_FILE", false)) {
                    CustomDialog customDialog = new CustomDialog(activity, null, activity.getString(R.string.ss_056), activity.getString(R.string.dialog_05),
                            activity.getString(R.string.dialog_01));
                    customDialog.setLeftClickListener(v1 -> {
                        RelativeLayout layout = (RelativeLayout) v.getParent();
                        boolean isSelected = addPrimary.isSelected();
                        removeChildView(layout);
                        // If the removed image was primary, firstImagePrimary marks the first
                        // photo card left in the layout.
                        if (isSelected) {
                            firstImagePrimary(); // 设置第一张图片的isPrimary为true
                        }
                        customDialog.dismiss();
                    });
                    customDialog.show();
                } else {
                    RelativeLayout layout = (RelativeLayout) v.getParent();
                    boolean isSelected = addPrimary.isSelected();
                    removeChildView(layout);
                    if (isSelected) {
                        firstImagePrimary(); // 设置第一张图片的isPrimary为true
                    }
                }
            }
        });
        addCrop.setOnClickListener(v -> {
            RelativeLayout layout = (RelativeLayout) v.getParent();
            // The index is looked up at tap time, because inserts and removals shift positions
            // after the card was built; the value 2 is passed to the activity unchanged.
            int viewIndex = allLayout.indexOfChild(layout);
            ((TagNAddActivity)getContext()).startCropView(mImageName, viewIndex, 2);
        });
        addUp.setOnClickListener(v -> {
            RelativeLayout layout = (RelativeLayout) v.getParent();
            int viewIndex = allLayout.indexOfChild(layout);
            // Swaps with the nearest photo card above; nothing happens when there is none.
            orderUpImage(viewIndex, mImageName);
        });
        addDown.setOnClickListener(v -> {
            RelativeLayout layout = (RelativeLayout) v.getParent();
            int viewIndex = allLayout.indexOfChild(layout);
            // For drawings the down button opens the drawing editor instead of moving the card.
            if (Utils.isDrawingFile(mImageName)) {
                ((TagNAddActivity)getContext()).startDrawingView(mImageName, viewIndex, 2);
            } else orderDownImage(viewIndex, mImageName);
        });

        // Recorded for every card built here, restored ones included, so deleteUnusedPhotos can
        // delete files that are no longer referenced at save time.
        insertImages.add(name);
        allLayout.addView(imageViewLayout, index);
    }

    // 图片缩放显示
    private void setImageGlide(RelativeLayout imageViewLayout, CardView cardView, ImageView imageView, String imagePath, int screenType) {
        // The height keeps the image's aspect ratio at the target width; getBitmapHeight applies
        // the EXIF rotation.
        int height = getBitmapHeight(imagePath, screenType);
        if (isDarkTheme) {
            cardView.setRadius(Utils.dp2px(9.5f));
            imageView.setLayoutParams(new FrameLayout.LayoutParams(screenType, height));
        } else {
            // Light themes enlarge the view by bdPadding on each side and draw the border in that
            // padding. Example: width 1000, height 750 and bdPadding 10 give a 1020 by 770 view.
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(screenType + bdPadding * 2, height + bdPadding * 2);
            imageView.setLayoutParams(flp);
            imageView.setPadding(bdPadding, bdPadding, bdPadding, bdPadding);
            imageView.setBackgroundResource(R.drawable.rectangle_photo_border);
        }
        imageViewLayout.setPadding(horPadding, verPadding, horPadding, verPadding);

        RequestOptions options = new RequestOptions()
                .override(screenType, height)
                .centerCrop()
                .placeholder(R.drawable.rectangle_trans)
                .error(R.drawable.rectangle_grey);

        // Memory and disk caches are skipped, so a file rewritten under the same name, as after
        // cropping, is read again rather than served stale.
        Glide.with(getContext())
                .load(imagePath)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
        ThemeUtils.lightingColorFilter(imageView);
    }

    // 图片显示失败
    private void setEmptyView(RelativeLayout imageViewLayout, ImageView imageView, int screenType) {
        // Placeholder for an image that could not be fetched: a strip dimen_72 high plus the
        // border, showing the error icon tinted with the theme's primary colour.
        int height = getResources().getDimensionPixelSize(R.dimen.dimen_72);
        int oneDp = Utils.dp2px(1);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(screenType + bdPadding * 2, height + bdPadding * 2));
        imageView.setPadding(oneDp, oneDp, oneDp, oneDp);
        imageView.setBackgroundResource(R.drawable.rounded_audio);
        imageView.setImageResource(R.drawable.ic_iv_photo_error);
        imageView.setColorFilter(ContextCompat.getColor(getContext(), ThemeUtils.getPrimaryColor(getContext())), PorterDuff.Mode.SRC_IN);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_START);
        imageViewLayout.setPadding(horPadding, verPadding, horPadding, verPadding);
    }

    /**
     * 检查 index 前一个 view，若为媒体视图则在 index 位置插入一个空 EditText
     */
    private void addEditTextPrevIndex(final int index) {
        // Index 1 is directly after the header, so no card can precede it. Image, map and YouTube
        // cards are RelativeLayouts, and video, audio and file cards are FrameLayouts; the tag row
        // is a LinearLayout and does not count.
        if (index == 1) return;
        View viewPrev = allLayout.getChildAt(index - 1);
        if (viewPrev instanceof RelativeLayout || viewPrev instanceof FrameLayout) {
            addEditTextAtIndex(index, new SpannableStringBuilder(""), 0);
        }
    }

    private void nextImageIndex() {
        // Advances the shared batch position. Past the end the batch is finalised; otherwise the
        // next name is inserted.
        imageIndex++;
        if (imageIndex >= imageArray.size()) {
            // 全部插入完成
            editLayoutParams();
            areStartMonitor();
            // Focuses the first text block at or after focusEditIndex, with the caret at its
            // start.
            for (int i = focusEditIndex; i < allLayout.getChildCount(); i++) {
                View view = allLayout.getChildAt(i);
                if (view instanceof AREditText) {
                    lastFocusEdit = (AREditText) view;
                    lastFocusEdit.requestFocus();
                    lastFocusEdit.setSelection(0);
                    break;
                }
            }
        } else {
            nextInsertImage(imageArray.get(imageIndex));
        }
    }

    private void nextInsertImage(String imageName) {
        // Later batch items go in front of lastFocusEdit, the block after the previous card, so
        // the list order is kept and no further split happens. Example with [a, b]: after a the
        // layout is a then tail; b goes at tail's index, and because a precedes it an empty block
        // is placed between them, giving a, empty, b, tail.
        int index = allLayout.indexOfChild(lastFocusEdit);
        addImageViewAtIndex(index, imageName);
        nextImageIndex();
    }

    private int getBitmapHeight(String imagePath, int screenWidth) {
        // Only the bounds are decoded, so no pixel memory is allocated, and for EXIF rotations of
        // 90 or 270 width and height are swapped. Example: a 4000 by 3000 image at width 1000
        // gives 750; rotated by 90 it counts as 3000 by 4000 and gives 1333.
        int exifOrientation = BitmapUtils.GetExifOrientation(imagePath);
        boolean orientationTiltedImage = (exifOrientation == 90 || exifOrientation == 270);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int realWidth = orientationTiltedImage ? options.outHeight : options.outWidth;
        int realHeight = orientationTiltedImage ? options.outWidth : options.outHeight;
        try {
            // A width of 0 makes this integer division throw ArithmeticException, which the catch
            // below handles.
            return (realHeight * screenWidth) / realWidth;
        } catch (ArithmeticException e) {
            // Fallback heights: rotated images get the width times 4/3, others the width times
            // 16/9, so a width of 900 gives 1200 and 1600.
            return orientationTiltedImage ? ((screenWidth * 4) / 3) : ((screenWidth * 16) / 9);
        }
    }

    // 替换照片
    public void replaceImage(int index, String imageName) {
        // Replaces the card at index with a card for imageName. It keeps the primary flag and, if
        // the old card's menu was open, reopens the menu with a click. The neighbours are
        // unchanged, so no spacer check is needed, and the old name stays in insertImages.
        View childView = allLayout.getChildAt(index);
        ImageView primary = childView.findViewById(R.id.editor_image_primary);
        boolean isPrimary = primary.isSelected();
        ImageView menu = childView.findViewById(R.id.editor_image_menu);
        boolean isSelected = menu.isSelected();
        allLayout.removeView(childView);
        addImageViewAtIndexR(index, imageName);
        childView = allLayout.getChildAt(index);
        ImageView mPrimary = childView.findViewById(R.id.editor_image_primary);
        mPrimary.setSelected(isPrimary);
        if (isSelected) {
            ImageView mMenu = childView.findViewById(R.id.editor_image_menu);
            mMenu.performClick();
        }
    }

    // 上移照片
    public void orderUpImage(int currentIndex, String currentImageName) {
        // Swaps in two steps. First the current card is rebuilt with the other photo's name and
        // that photo's primary and menu state. Then, 100 ms later on the current thread's looper,
        // the other card is rebuilt with the current name and primary flag, and its menu is
        // opened.
        View view = getPrevImage(currentIndex);
        if (view != null) {
            DataImageView dimv = view.findViewById(R.id.editor_imageView);
            ImageView primary = view.findViewById(R.id.editor_image_primary);
            boolean isPrimary = primary.isSelected();
            ImageView menu = view.findViewById(R.id.editor_image_menu);
            boolean isSelected = menu.isSelected();
            int index = allLayout.indexOfChild(view);
            String imageName = dimv.getImageName();
            View mView = allLayout.getChildAt(currentIndex);
            ImageView mPrimary = mView.findViewById(R.id.editor_image_primary);
            boolean isPrim = mPrimary.isSelected();
            allLayout.removeView(mView);
            addImageViewAtIndexR(currentIndex, imageName);

            View view0 = allLayout.getChildAt(currentIndex);
            ImageView primary2 = view0.findViewById(R.id.editor_image_primary);
            primary2.setSelected(isPrimary);
            if (isSelected) {
                ImageView menu2 = view0.findViewById(R.id.editor_image_menu);
                menu2.performClick();
            }
            // The delayed step reuses the captured view and index, so child positions must not
            // change during the delay.
            new Handler().postDelayed(() -> {
                allLayout.removeView(view);
                addImageViewAtIndexR(index, currentImageName);
                View view1 = allLayout.getChildAt(index);
                ImageView primary1 = view1.findViewById(R.id.editor_image_primary);
                primary1.setSelected(isPrim);
                ImageView menu1 = view1.findViewById(R.id.editor_image_menu);
                // The rebuilt card's menu starts closed, so this click opens it and leaves the
                // controls on the image that moved.
                menu1.performClick();
            }, 100);
        }
    }

    // 当前位置前面是否有图片
    private View getPrevImage(int index) {
        // Searches backwards, down to index 1, for the nearest photo card; drawings, maps and
        // YouTube cards are skipped because only TAG_IMAGE matches. Returns null when there is
        // none.
        if (index - 1 >= 1) {
            for (int i = index - 1; i >= 1; i--) {
                View view = allLayout.getChildAt(i);
                if (view instanceof RelativeLayout && view.getTag().equals(TAG_IMAGE)) {
                    return view;
                }
            }
        }
        return null;
    }

    // 下移照片
    public void orderDownImage(int currentIndex, String currentImageName) {
        // Mirror of orderUpImage: swaps with the nearest photo card below, using the same two-step
        // rebuild and 100 ms delay.
        View view = getNextImage(currentIndex);
        if (view != null) {
            DataImageView dimv = view.findViewById(R.id.editor_imageView);
            ImageView primary = view.findViewById(R.id.editor_image_primary);
            boolean isPrimary = primary.isSelected();
            ImageView menu = view.findViewById(R.id.editor_image_menu);
            boolean isSelected = menu.isSelected();
            int index = allLayout.indexOfChild(view);
            String imageName = dimv.getImageName();

            View mView = allLayout.getChildAt(currentIndex);
            ImageView mPrimary = mView.findViewById(R.id.editor_image_primary);
            boolean isPrim = mPrimary.isSelected();
            allLayout.removeView(mView);
            addImageViewAtIndexR(currentIndex, imageName);

            View view0 = allLayout.getChildAt(currentIndex);
            ImageView primary2 = view0.findViewById(R.id.editor_image_primary);
            primary2.setSelected(isPrimary);
            if (isSelected) {
                ImageView menu2 = view0.findViewById(R.id.editor_image_menu);
                menu2.performClick();
            }
            new Handler().postDelayed(() -> {
                allLayout.removeView(view);
                addImageViewAtIndexR(index, currentImageName);
                View view1 = allLayout.getChildAt(index);
                ImageView primary1 = view1.findViewById(R.id.editor_image_primary);
                primary1.setSelected(isPrim);
                ImageView menu12 = view1.findViewById(R.id.editor_image_menu);
                menu12.performClick();
            }, 100);
        }
    }

    // 当前位置后面是否有图片
    private View getNextImage(int index) {
        // Searches forward to the last child for the nearest photo card and returns null if none
        // is found.
        if (index + 1 < allLayout.getChildCount()) {
            for (int i = index + 1; i < allLayout.getChildCount(); i++) {
                View view = allLayout.getChildAt(i);
                if (view instanceof RelativeLayout && view.getTag().equals(TAG_IMAGE)) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * 依次插入多个视频
     */
    public void insertVideo(ArrayList<String> imageArray) {
        // Starts a video batch over paths. The list must be non-empty, and the batch shares
        // imageArray and imageIndex with the image and file batches.
        imageIndex = 0;
        this.imageArray = imageArray;
        insertVideo(imageArray.get(0));
    }

    /**
     * 在光标处拆分文本并插入视频
     */
    private void insertVideo(String imageName) {
        // Same cursor split as insertImage; see there for the index arithmetic.
        areStopMonitor();
        Editable editable = lastFocusEdit.getEditableText(); // 拿到EditText当前的值
        int editSelection = lastFocusEdit.getSelectionStart();
        CharSequence cs = editable.subSequence(0, editSelection); // Sequence 序列
        Editable editable0 = rtrim(cs);
        int index = allLayout.indexOfChild(lastFocusEdit);
        if (editable.length() != 0 && editable0.length() != 0) { // 光标前有内容
            focusEditIndex = index + 2;
            lastFocusEdit.setText(editable0);
            CharSequence cs1 = editable.subSequence(editSelection, editable.length());
            Editable editable1 = ltrim(cs1);
            addEditTextAtIndex(index + 1, editable1, 1);
            addVideoAtIndex(index + 1, imageName);
        } else {
            focusEditIndex = index + 1;
            addVideoAtIndex(index, imageName);
        }
        nextVideoIndex();
    }

    private void addVideoAtIndex(final int index, String videoName) {
        // Builds the card, then inserts an empty text block when another media card precedes it.
        addVideoAtIndexR(index, videoName);
        addEditTextPrevIndex(index);
    }

    /**
     * 添加视频 R.layout.tagn_add_video
     */
    private void addVideoAtIndexR(final int index, String video) {
        // Saved content is the name, DELIMITER and the title, resolved against the video
        // directory; a value without DELIMITER is taken as the full path of a newly picked video.
        FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.tagn_add_video, null);
        frameLayout.setTag(TAG_VIDEO);

        CardView videoCardView = frameLayout.findViewById(R.id.video_cardView);
        JZVideoPlayerStandard playerStandard = frameLayout.findViewById(R.id.videoPlayer);
        String videoName = "";
        String videoPath;
        String videoTitle = "";
        if (video.contains(DELIMITER)) {
            String[] strings = video.split(DELIMITER, -1);
            videoPath = PathUtils.DIRECTORY_VIDEO + strings[0];
            videoTitle = strings[1];
        } else videoPath = video;
        playerStandard.setUp(videoPath, 0, "");
        playerStandard.setActivity(activity);
        playerStandard.enablePlayer();
        EditText editText = frameLayout.findViewById(R.id.video_title);
        editText.setText(videoTitle);

        File file = new File(videoPath);
        int screenType = Utils.SCREEN_WIDTH - getResources().getDimensionPixelSize(R.dimen.dimen_17) * 2; // 减左右的 paddingLeft

        // 已保存在视频目录中的视频
        String path = file.getParent() + File.separator;
        // A video stored in the video directory is detected by comparing its parent path plus a
        // separator, so DIRECTORY_VIDEO must end with the separator. Its thumbnail has the same
        // name with .mp4 replaced by .jpg, in the photo directory.
        if (path.equals(PathUtils.DIRECTORY_VIDEO)) {
            videoName = file.getName();
            String imageNaem = videoName.replace(".mp4", ".jpg");
            String imagePath = PathUtils.DIRECTORY_PHOTO + imageNaem;
            // Three cases. A stored thumbnail sizes the card from its bitmap. A local video
            // without a thumbnail is measured by MediaPlayer, and a frame is extracted and saved.
            // When both are missing the thumbnail is fetched from Drive, with a 16:9 fallback in
            // which a width of 900 gives 506.
            if (PathUtils.fileExists(imagePath)) {
                int height = getBitmapHeight(imagePath, screenType);
                setVideoLayout(frameLayout, videoCardView, playerStandard, screenType, height);
                setVideoImageGlide(playerStandard.thumbImageView, imagePath);
            } else {
                if (file.exists()) {
                    int height = getVideoHeight(videoPath, screenType);
                    setVideoLayout(frameLayout, videoCardView, playerStandard, screenType, height);
                    setVideoGlide(playerStandard, videoPath, imagePath, screenType, height);
                } else {
                    new GoogleDriveUtils.GDriveDownload(getContext(), imageNaem) {
                        @Override
                        protected void onPostExecute(Boolean result) {
                            if (Utils.isValidActivity(con)) {
                                int height;
                                if (result) {
                                    height = getBitmapHeight(imagePath, screenType);
                                } else {
                                    height = (screenType * 9) / 16;
                                }
                                setVideoLayout(frameLayout, videoCardView, playerStandard, screenType, height);
                                setVideoImageGlide(playerStandard.thumbImageView, imagePath);
                            }
                        }
                    }.execute();
                }
            }
        } else {
            if (file.exists()) {
                // A new video is named with the current time, an underscore and its batch position
                // plus one, so videos inserted in one batch get different names. Only the name is
                // new; the player keeps the picked path. If the picked file is missing, nothing is
                // sized and the name stays empty.
                int number = imageIndex + 1;
                videoName = Utils.getTime() + "_" + number + ".mp4";
                playerStandard.setVideoName(videoName);

                String imageNaem = videoName.replace(".mp4", ".jpg");
                String imagePath = PathUtils.DIRECTORY_PHOTO + imageNaem;
                int height = getVideoHeight(videoPath, screenType);
                setVideoLayout(frameLayout, videoCardView, playerStandard, screenType, height);
                setVideoGlide(playerStandard, videoPath, imagePath, screenType, height);
            }
        }

        View videoMenu = frameLayout.findViewById(R.id.video_menu);
        // Two-step menu as on image cards; playback is paused through JZVideoPlayer before the
        // card is removed.
        videoMenu.setOnClickListener(v -> {
            if (!videoMenu.isSelected()) {
                clearFocusEditor();
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.photo_fade_in);
                videoMenu.setBackgroundResource(R.drawable.ic_photo_delete_s);
                videoMenu.setSelected(true);
                videoMenu.startAnimation(animation);
            } else {
                // 必须暂停所有播放
                JZVideoPlayer.goOnPlayOnPause();
                // 再移除
                FrameLayout layout = (FrameLayout) v.getParent();
                removeChildView(layout);
            }
        });

        // 添加到删除临时文件列表
        if (!TextUtils.isEmpty(videoName)) insertVideoNames.add(videoName);

        // Only a non-empty videoName was added to insertVideoNames above, so only named videos are
        // candidates for deleteUnusedVideos.
        allLayout.addView(frameLayout, index);
    }

    // 视频布局
    private void setVideoLayout(FrameLayout frameLayout, CardView cardView, JZVideoPlayerStandard playerStandard, int screenType, int height) {
        // Dark theme: card and player share one size with rounded corners. Light theme: the card
        // is bordered and larger by bdPadding on each side, and the player sits inside it with
        // equal margins.
        if (isDarkTheme) {
            cardView.setRadius(Utils.dp2px(9.5f));
            FrameLayout.LayoutParams cflp = new FrameLayout.LayoutParams(screenType, height);
            cardView.setLayoutParams(cflp);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(screenType, height);
            playerStandard.setLayoutParams(flp);
        } else {
            cardView.setBackgroundResource(R.drawable.rectangle_photo_border);
            FrameLayout.LayoutParams cflp = new FrameLayout.LayoutParams(screenType + bdPadding * 2, height + bdPadding * 2);
            cardView.setLayoutParams(cflp);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(screenType, height);
            flp.setMargins(bdPadding, bdPadding, bdPadding, bdPadding);
            playerStandard.setLayoutParams(flp);
        }
        frameLayout.setPadding(horPadding, verPadding, horPadding, verPadding);
    }

    //视频缩略图显示
    private void setVideoImageGlide(ImageView imageView, String imagePath) {
        // Loads a stored thumbnail without caching, so a rewritten thumbnail is read fresh; a load
        // error shows the empty-video icon.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .error(R.drawable.ic_empty_video_list2);
        Glide.with(RichTextEditor.this)
                .load(imagePath)
                .apply(options)
                .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

    // 视频缩略图生成
    private void setVideoGlide(JZVideoPlayerStandard playerStandard, String videoPath, final String imagePath, int screenType, int height) {
        // frame(15000000) asks Glide for the frame at 15,000,000 microseconds, that is 15 seconds
        // in. The bitmap is shown and, when no thumbnail exists yet, saved, so the next build of
        // this card takes the stored-thumbnail branch.
        RequestOptions options = new RequestOptions()
                .frame(15000000)
                .override(screenType, height)
                .centerCrop()
                .error(R.drawable.ic_empty_video_list2);
        Glide.with(RichTextEditor.this)
                .asBitmap()
                .load(videoPath)
                .apply(options)
                .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        playerStandard.thumbImageView.setImageBitmap(bitmap);
                        ThemeUtils.lightingColorFilter(playerStandard.thumbImageView);
                        if (!PathUtils.fileExists(imagePath)) {
                            BitmapUtils.saveBitmap(bitmap, imagePath);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    private void nextVideoIndex() {
        // Same finalisation as nextImageIndex, for video batches.
        imageIndex++;
        if (imageIndex >= imageArray.size()) {
            editLayoutParams();
            areStartMonitor();
            for (int i = focusEditIndex; i < allLayout.getChildCount(); i++) {
                View view = allLayout.getChildAt(i);
                if (view instanceof AREditText) {
                    lastFocusEdit = (AREditText) view;
                    lastFocusEdit.requestFocus();
                    lastFocusEdit.setSelection(0);
                    break;
                }
            }
        } else {
            nextInsertVideo(imageArray.get(imageIndex));
        }
    }

    private void nextInsertVideo(String videoName) {
        // Later videos go in front of lastFocusEdit, so the list order is kept.
        int index = allLayout.indexOfChild(lastFocusEdit);
        addVideoAtIndex(index, videoName);
        nextVideoIndex();
    }

    /**
     * 获取视频的高度
     */
    public int getVideoHeight(String videoName, int width) {
        // Prepares a MediaPlayer synchronously only to read the frame size, then scales the height
        // to the given width. Example: 1920 by 1080 at width 900 gives 506. Any exception,
        // including a zero width in the division, falls back to 16:9.
        MediaPlayer mp = null;
        int heightRatio;
        try {
            mp = new MediaPlayer();
            mp.setDataSource(activity, Uri.parse(videoName));
            mp.prepare();
            int videoHeight = mp.getVideoHeight();
            int videoWidth = mp.getVideoWidth();
            heightRatio = (videoHeight * width) / videoWidth;
        } catch (Exception e) {
            heightRatio = (width * 9) / 16;
        } finally {
            // Released in finally, so the player is freed whether measuring succeeded or not.
            if (mp != null) {
                mp.reset();
                mp.release();
            }
        }
        return heightRatio;
    }

    public void insertYoutube(String url) {
        // A single insert with the same cursor split as insertImage. Afterwards the caret goes to
        // the start of lastFocusEdit: the tail block after a split, otherwise the original block,
        // now below the card.
        areStopMonitor();
        Editable editable = lastFocusEdit.getEditableText(); // 拿到EditText当前的值
        int editSelection = lastFocusEdit.getSelectionStart();
        CharSequence cs = editable.subSequence(0, editSelection);
        Editable editable0 = rtrim(cs);
        int index = allLayout.indexOfChild(lastFocusEdit);
        if (editable.length() != 0 && editable0.length() != 0) {
            lastFocusEdit.setText(editable0);
            CharSequence cs1 = editable.subSequence(editSelection, editable.length());
            Editable editable1 = ltrim(cs1);
            addEditTextAtIndex(index + 1, editable1, 1);
            addYouTubeAtIndex(index + 1, url);
        } else {
            addYouTubeAtIndex(index, url);
        }
        editLayoutParams();
        areStartMonitor();
        lastFocusEdit.requestFocus();
        lastFocusEdit.setSelection(0);
    }

    private void addYouTubeAtIndex(final int index, String url) {
        // User inserts pass autoPlay as true; restored cards use the two-argument form, which
        // passes false.
        addYouTubeAtIndexR(index, url, true);
        addEditTextPrevIndex(index);
    }

    private void addYouTubeAtIndexR(final int index, String url) {
        addYouTubeAtIndexR(index, url, false);
    }

    /**
     * Builds a YouTube card and records the thumbnail name videoId.jpg once. With a connection the
     * card is sized, the thumbnail is drawn as an overlay and the player is set up; without one,
     * an empty strip shows the URL.
     */
    private void addYouTubeAtIndexR(final int index, String url, boolean autoPlay) {
        RelativeLayout youtubeLayout = (RelativeLayout) inflater.inflate(R.layout.tagn_add_youtube, null);
        youtubeLayout.setTag(TAG_YOUTUBE);
        DataCardView cardView = youtubeLayout.findViewById(R.id.youtube_cardView);
        View youtubeMenu = youtubeLayout.findViewById(R.id.youtube_menu);
        View youtubeLayer = youtubeLayout.findViewById(R.id.overlay_view);
        YouTubePlayerView youTubePlayerView = youtubeLayout.findViewById(R.id.youtubePlayerView);
        cardView.setVideoUrl(url);
        if (!insertYoutube.contains(cardView.getVideoId() + ".jpg")) {
            insertYoutube.add(cardView.getVideoId() + ".jpg");
        }

        if (YoutubeUtils.isYoutubeConnectionStatus(getContext())) {
            youtubeLayer.setVisibility(INVISIBLE);
            youTubePlayerView.setVisibility(INVISIBLE);
            int screenType, screenHeight;
            // URLs containing "shorts/" are laid out as portrait: the height equals the screen
            // width and the width is 9/16 of it, so 1080 gives 607 by 1080. Other URLs span the
            // content width with a 16:9 height.
            if (url.contains("shorts/")) {
                // shorts 为竖屏
                screenHeight = Utils.SCREEN_WIDTH;
                screenType = (int) (screenHeight * 9 / 16.0);
            } else {
                screenType = Utils.SCREEN_WIDTH - getResources().getDimensionPixelSize(R.dimen.dimen_17) * 2;
                screenHeight = (int) (screenType * 9 / 16.0);
            }

            if (isDarkTheme) {
                cardView.setRadius(Utils.dp2px(9.5f));
                RelativeLayout.LayoutParams cflp = new RelativeLayout.LayoutParams(screenType, screenHeight);
                cflp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                cardView.setLayoutParams(cflp);
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(screenType, screenHeight);
                youTubePlayerView.setLayoutParams(flp);
                FrameLayout.LayoutParams olp = new FrameLayout.LayoutParams(screenType, screenHeight);
                youtubeLayer.setLayoutParams(olp);
            } else {
                // In light theme a shorts card wraps its content and is centred, instead of
                // filling the width.
                if (url.contains("shorts/")) {
                    RelativeLayout.LayoutParams cflp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    cflp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    cardView.setLayoutParams(cflp);
                }

                cardView.setBackgroundResource(R.drawable.rectangle_photo_border);
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(screenType + bdPadding * 2, screenHeight + bdPadding * 2);
                flp.setMargins(bdPadding, bdPadding, bdPadding, bdPadding);
                youTubePlayerView.setLayoutParams(flp);

                FrameLayout.LayoutParams olp = new FrameLayout.LayoutParams(screenType + bdPadding * 2, screenHeight + bdPadding * 2);
                olp.setMargins(bdPadding, bdPadding, bdPadding, bdPadding);
                youtubeLayer.setLayoutParams(olp);
            }
            youtubeLayout.setPadding(horPadding, verPadding, horPadding, verPadding);

            RequestOptions options = new RequestOptions()
                    .override(screenType, screenHeight)
                    .error(R.drawable.rectangle_trans)
                    .centerCrop();

            Glide.with(this)
                    .asBitmap()
                    .load(YoutubeUtils.getYoutubeUrl(PathUtils.DIRECTORY_YOUTUBE, cardView.getVideoId()))
                    .apply(options)
                    .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // The overlay stays invisible until the thumbnail arrives and then
                            // shows it; the bitmap is saved at quality 100 only when the file does
                            // not exist yet.
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), resource);
                            youtubeLayer.setBackground(bitmapDrawable);
                            youtubeLayer.setVisibility(VISIBLE);
                            String path = PathUtils.DIRECTORY_YOUTUBE + cardView.getVideoId() + ".jpg";
                            if (!PathUtils.fileExists(path)) {
                                BitmapUtils.saveBitmap(resource, path, 100);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                    });

            // The player receives the overlay and menu views; autoPlay decides whether playback
            // starts once the player is ready.
            new YoutubeDiaryPlayer(activity, cardView, youtubeMenu, youtubeLayer, youTubePlayerView, autoPlay).setup();
        } else {
            TextView empty = youtubeLayout.findViewById(R.id.youtube_emptyView);
            youTubePlayerView.setVisibility(GONE);
            empty.setVisibility(VISIBLE);
            // The offline strip is dimen_72 high plus the border, with 16 dp side padding; the
            // card gets no bottom padding.
            int height = getResources().getDimensionPixelSize(R.dimen.dimen_72);
            int padding = Utils.dp2px(16);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height + bdPadding * 2);
            empty.setLayoutParams(lp);
            empty.setPadding(padding, 0, padding, 0);
            empty.setBackgroundResource(R.drawable.rounded_audio);
            empty.setText(url);

            youtubeLayout.setPadding(horPadding, verPadding, horPadding, 0);

        }

        youtubeLayer.setOnClickListener(v -> {
            // The card's player field is filled once the player is ready; until then a tap only
            // shows a toast.
            if (cardView.youtubePlayer != null) {
                cardView.youtubePlayer.play();
            } else {
                Utils.showToast(activity, activity.getString(R.string.map_24));
            }
        });

        youtubeMenu.setOnClickListener(v -> {
            // Two-step menu: the first tap arms delete, and the second removes the card.
            if (!youtubeMenu.isSelected()) {
                clearFocusEditor();
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.photo_fade_in);
                youtubeMenu.setBackgroundResource(R.drawable.ic_photo_delete_s);
                youtubeMenu.setSelected(true);
                youtubeMenu.startAnimation(animation);
            } else {
                RelativeLayout layout = (RelativeLayout) v.getParent();
                removeChildView(layout);
            }
        });

        allLayout.addView(youtubeLayout, index);
    }

    public void insertAudio(String audioName) {
        // A single audio insert with the same cursor split as insertImage; afterwards the caret
        // goes to the start of lastFocusEdit.
        areStopMonitor();
        Editable editable = lastFocusEdit.getEditableText();
        int editSelection = lastFocusEdit.getSelectionStart();
        CharSequence cs = editable.subSequence(0, editSelection);
        Editable editable0 = rtrim(cs);
        int index = allLayout.indexOfChild(lastFocusEdit);
        if (editable.length() != 0 && editable0.length() != 0) {
            lastFocusEdit.setText(editable0);
            CharSequence cs1 = editable.subSequence(editSelection, editable.length());
            Editable editable1 = ltrim(cs1);
            addEditTextAtIndex(index + 1, editable1, 1);
            addAudioViewAtIndex(index + 1, audioName);
        } else {
            addAudioViewAtIndex(index, audioName);
        }
        editLayoutParams();
        areStartMonitor();
        lastFocusEdit.requestFocus();
        lastFocusEdit.setSelection(0);
    }

    // 添加audio R.layout.tagn_add_audioview id:audioPlayback
    private void addAudioViewAtIndex(final int index, String audioName) {
        // Builds the card, then inserts an empty text block when another media card precedes it.
        addAudioViewAtIndexR(index, audioName);
        addEditTextPrevIndex(index);
    }

    // 录音
    private void addAudioViewAtIndexR(final int index, final String audioName) {
        // Builds an audio card. The player gets bgColor for its background, and the name is
        // recorded in insertAudios.
        FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.tagn_add_audioview, null);
        frameLayout.setTag(TAG_AUDIO);
        frameLayout.setPadding(horPadding, verPadding, horPadding, verPadding);
        AudioPlayback audioPlayback = frameLayout.findViewById(R.id.audioPlayback);
        audioPlayback.initAudioPlayback(activity, audioName, bgColor, 0);

        // 删除
        ImageView audioMenu = frameLayout.findViewById(R.id.audio_menu);
        audioMenu.setOnClickListener(v -> {
            if (!audioMenu.isSelected()) {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.photo_fade_in);
                audioMenu.setImageResource(R.drawable.ic_photo_menu_s);
                audioMenu.setSelected(true);
                audioMenu.setImageResource(R.drawable.ic_photo_delete_s);
                audioMenu.startAnimation(animation);
            } else {
                // With the NOTE_FILE preference on, deletion asks for confirmation; in both paths
                // playback is paused before the card is removed.
                if (Utils.pref.getBoolean("NOTE_FILE", false)) {
                    CustomDialog customDialog = new CustomDialog(activity, null, activity.getString(R.string.ss_056), activity.getString(R.string.dialog_05),
                            activity.getString(R.string.dialog_01));
                    customDialog.setLeftClickListener(view -> {
                        audioPlayback.pauseAudio();
                        FrameLayout layout = (FrameLayout) v.getParent();
                        removeChildView(layout);
                        customDialog.dismiss();
                    });
                    customDialog.show();
                } else {
                    audioPlayback.pauseAudio();
                    FrameLayout layout = (FrameLayout) v.getParent();
                    removeChildView(layout);
                }
            }
        });

        // 添加到删除临时文件列表
        insertAudios.add(audioName);
        allLayout.addView(frameLayout, index);
    }


    public void insertFile(ArrayList<String> imageArray) {
        // Starts a file batch. The list must be non-empty, and the batch shares imageArray and
        // imageIndex with the other batches.
        imageIndex = 0;
        this.imageArray = imageArray;
        insertFile(imageArray.get(0));
    }

    private void insertFile(String fileName) {
        // Same cursor split as insertImage, using focusEditIndex for the final focus.
        areStopMonitor();
        Editable editable = lastFocusEdit.getEditableText();
        int editSelection = lastFocusEdit.getSelectionStart();
        CharSequence cs = editable.subSequence(0, editSelection); // Sequence 序列
        Editable editable0 = rtrim(cs);
        int index = allLayout.indexOfChild(lastFocusEdit);
        if (editable.length() != 0 && editable0.length() != 0) { // 光标前有内容
            focusEditIndex = index + 2;
            lastFocusEdit.setText(editable0);
            CharSequence cs1 = editable.subSequence(editSelection, editable.length());
            Editable editable1 = ltrim(cs1);
            addEditTextAtIndex(index + 1, editable1, 1);
            addFileAtIndex(index + 1, fileName);
        } else {
            focusEditIndex = index + 1;
            addFileAtIndex(index, fileName);
        }
        nextFileIndex();
    }

    private void addFileAtIndex(final int index, String fileName) {
        // Builds the card, then inserts an empty text block when another media card precedes it.
        addFileAtIndexR(index, fileName);
        addEditTextPrevIndex(index);
    }

    private void addFileAtIndexR(final int index, final String fileName) {
        // Builds an attachment card. The name is stored as the tag of the name TextView, where
        // buildEditData, the item methods and the download callbacks look it up. A missing file
        // shows "--MB" as its size.
        FrameLayout fileLayout = (FrameLayout) inflater.inflate(R.layout.tagn_add_fileview, null);
        fileLayout.setTag(TAG_FILE);
        FrameLayout frame = fileLayout.findViewById(R.id.file_frame);
        RelativeLayout fileView = fileLayout.findViewById(R.id.file_view);
        ImageView fileBg = fileLayout.findViewById(R.id.file_bg);
        TextView name = fileLayout.findViewById(R.id.file_name);
        TextView size = fileLayout.findViewById(R.id.file_size);
        TextView download = fileLayout.findViewById(R.id.file_download);
        ImageView fileMenu = fileLayout.findViewById(R.id.file_menu);

        name.setTag(fileName);
        fileLayout.setPadding(horPadding, verPadding, horPadding, verPadding);
        setFileViewBackground(fileBg, bgColor);
        File file = new File(PathUtils.DIRECTORY_FILE + fileName);
        name.setText(fileName);
        size.setText(file.exists() ? PathUtils.getAutoFileOrFilesSize(file) : "--MB");
        // A download already running for this name shows its progress label straight away.
        if (Utils.isRunningDownload(fileName)) {
            download.setVisibility(View.VISIBLE);
        }

        // 预览
        fileView.setOnClickListener(v -> {
            // 如果正在下载
            if (Utils.isRunningDownload(fileName)) {
                // Taps during a running download only show a toast.
                Utils.showToast(activity, activity.getString(R.string.ss_020));
                return;
            }
            // A present, non-empty file opens the preview through the activity. Otherwise a
            // download starts with REQUEST_FILE, whose progress returns through updateDownloadFile
            // and completeDownloadFile.
            if (file.exists() && file.length() > 0) {
                ((TagNAddActivity) getContext()).fileItemClick(fileLayout, frame, fileMenu, fileName, bgColor);
                download.setVisibility(View.GONE);
            } else {
                new DownloadGDrive(activity, download, fileName, REQUEST_FILE).launchSyncDiaryGDrive();
            }
        });

        // 删除
        fileMenu.setOnClickListener(v -> {
            // The second tap deletes; an AudioPlayback sitting directly inside the card is removed
            // first.
            if (!fileMenu.isSelected()) {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.photo_fade_in);
                fileMenu.setImageResource(R.drawable.ic_photo_delete_s);
                fileMenu.setSelected(true);
                fileMenu.startAnimation(animation);
            } else {
                FrameLayout layout = (FrameLayout) v.getParent();
                AudioPlayback audioPlayback = getChildAudioPlayback(layout);
                if (audioPlayback != null) {
                    audioPlayback.removeAudio();
                }
                removeChildView(layout);
            }
        });

        // 添加到删除临时文件列表
        insertFiles.add(fileName);
        allLayout.addView(fileLayout, index);
    }

    private void nextFileIndex() {
        // Same finalisation as nextImageIndex, for file batches.
        imageIndex++;
        if (imageIndex >= imageArray.size()) {
            editLayoutParams();
            areStartMonitor();
            for (int i = focusEditIndex; i < allLayout.getChildCount(); i++) {
                View view = allLayout.getChildAt(i);
                if (view instanceof AREditText) {
                    lastFocusEdit = (AREditText) view;
                    lastFocusEdit.requestFocus();
                    lastFocusEdit.setSelection(0);
                    break;
                }
            }
        } else {
            nextInsertFile(imageArray.get(imageIndex));
        }
    }

    private void nextInsertFile(String imageName) {
        // Later files go in front of lastFocusEdit, so the list order is kept.
        int index = allLayout.indexOfChild(lastFocusEdit);
        addFileAtIndex(index, imageName);
        nextFileIndex();
    }

    public void insertLocation(String location) {
        // A single map insert with the same cursor split as insertImage; afterwards the caret goes
        // to the start of lastFocusEdit.
        areStopMonitor();
        Editable editable = lastFocusEdit.getEditableText(); // 拿到EditText当前的值
        int editSelection = lastFocusEdit.getSelectionStart();
        CharSequence cs = editable.subSequence(0, editSelection);
        Editable editable0 = rtrim(cs);
        int index = allLayout.indexOfChild(lastFocusEdit);
        if (editable.length() != 0 && editable0.length() != 0) {
            lastFocusEdit.setText(editable0);
            CharSequence cs1 = editable.subSequence(editSelection, editable.length());
            Editable editable1 = ltrim(cs1);
            addEditTextAtIndex(index + 1, editable1, 1);
            addMapLocationAtIndex(index + 1, location);
        } else {
            addMapLocationAtIndex(index, location);
        }
        editLayoutParams();
        areStartMonitor();
        lastFocusEdit.requestFocus();
        lastFocusEdit.setSelection(0);
    }

    private void addMapLocationAtIndex(final int index, String location) {
        // Builds the card, then inserts an empty text block when another media card precedes it.
        addMapLocationAtIndexR(index, location);
        addEditTextPrevIndex(index);
    }

    // 地图显示
    private void addMapLocationAtIndexR(final int index, String location) {
        RelativeLayout mapViewLayout = (RelativeLayout) inflater.inflate(R.layout.tagn_add_map, null);
        mapViewLayout.setTag(TAG_MAP);
        CardView cardView = mapViewLayout.findViewById(R.id.map_cardView);
        DataMapView mapView = mapViewLayout.findViewById(R.id.map_snapshot);
        ImageView markerView = mapViewLayout.findViewById(R.id.location_icon);
        TextView textView = mapViewLayout.findViewById(R.id.location_address);
        ImageView menuView = mapViewLayout.findViewById(R.id.location_menu);

        // The width here comes from the display metrics rather than Utils.SCREEN_WIDTH, minus the
        // same two dimen_17 margins.
        int screenType = getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.dimen_17) * 2; // 减左右的 paddingLeft
        String[] strings = new String[3];
        String address, latitude, longitude;
        boolean isSaved = location.contains(DELIMITER);
        int zImage;
        if (isSaved) {
            strings = location.split(DELIMITER);
            String[] array = strings[0].split("\u2015");
            address = array[0];
            latitude = array[1];
            longitude = array[2];
            zImage = Integer.parseInt(strings[2]);

            mapView.setLocationStr(strings[0]);
        } else {
            String[] array = location.split("\u2015");
            address = array[0];
            latitude = array[1];
            longitude = array[2];
            zImage = Utils.pref.getInt("map_size", 4);

            mapView.setLocationStr(location);
        }
        mapView.setMapSize(zImage);
        textView.setText(address);
        // Size 16 gives a 16:9 card; other sizes give the width divided by the size. Example at
        // width 1000: size 4 gives 250, size 2 gives 500 and size 16 gives 562.
        int height = zImage == 16 ? 9 * screenType / zImage : screenType / zImage;
        mapView.setLayoutParams(new FrameLayout.LayoutParams(screenType + bdPadding * 2, height + bdPadding * 2));
        if (isDarkTheme) {
            cardView.setRadius(Utils.dp2px(9.5f));
        } else {
            mapView.setBackgroundResource(R.drawable.rectangle_photo_border);
            mapView.setPadding(bdPadding, bdPadding, bdPadding, bdPadding);
        }

        mapViewLayout.setPadding(horPadding, verPadding, horPadding, verPadding);
        // A saved snapshot name must start with "map_". An existing file is loaded directly and
        // recorded in insertImages, a missing one is fetched from Drive, and any other name hides
        // the card through emptyMap.
        if (isSaved) {
            String mapPath = strings[1];
            if (mapPath.startsWith("map_")) {
                if (PathUtils.fileExists(PathUtils.DIRECTORY_PHOTO + mapPath)) {
                    setMapGlide(mapView, mapPath, screenType, height);
                    cardView.setVisibility(View.VISIBLE);
                    mapView.setOnClickListener(v -> ((TagNAddActivity)getContext()).mapItemClick(mapView.getLocationStr()));
                    ThemeUtils.lightingColorFilter(mapView);
                    mapView.setMapPath(mapPath);
                    insertImages.add(mapPath);
                } else {
                    new GoogleDriveUtils.GDriveDownload(getContext(), mapPath) {
                        @Override
                        protected void onPostExecute(Boolean result) {
                            if (Utils.isValidActivity(con)) {
                                if (result) {
                                    setMapGlide(mapView, mapPath, screenType, height);
                                    cardView.setVisibility(View.VISIBLE);
                                    mapView.setMapPath(mapPath);
                                } else {
                                    emptyMap(cardView, mapView);
                                }
                            }
                        }
                    }.execute();
                }
            } else {
                emptyMap(cardView, mapView);
            }
        } else {
            // A new location fetches a fresh snapshot only when the IS_MAP preference is on,
            // default true.
            if (Utils.pref.getBoolean("IS_MAP", true)) {
                setNewMapGlide(mapViewLayout, cardView, mapView, screenType, height, latitude, longitude);
            } else {
                emptyMap(cardView, mapView);
            }
        }
        // Set after the branches above, so it replaces the listener set for saved snapshots; both
        // open the map screen.
        mapView.setOnClickListener(v -> {
            ((TagNAddActivity)getContext()).mapItemClick(mapView.getLocationStr());
        });

        // The menu is visible only in edit mode. A tap records this card's index in mapIndex and
        // hands the three saved fields to the activity, whose result comes back through
        // updateLocation, updateAddress or removeLocation.
        menuView.setOnClickListener(v -> {
            View locationMenu = mapViewLayout.findViewById(R.id.location_menu);
            if (locationMenu.getVisibility() == View.VISIBLE) {
                mapIndex = allLayout.indexOfChild(mapViewLayout);
                ((TagNAddActivity)activity).editLocation(mapView.getLocationStr() + DELIMITER + mapView.getMapPath() + DELIMITER + mapView.getMapSize());
            }
        });

        allLayout.addView(mapViewLayout, index);
    }

    public void setNewMapGlide(RelativeLayout mapViewLayout, CardView cardView, DataMapView mapView, int screenType, int height, String latitude, String longitude) {
        // Requires Wi-Fi or mobile data; otherwise a toast is shown and the card is hidden.
        int status = NetworkUtils.getConnectivityStatus(getContext());
        if (status == NetworkUtils.TYPE_WIFI || status == NetworkUtils.TYPE_MOBILE) {
            // Static map request sized to the card, with one red marker at the coordinates.
            String urlStr = "http://maps.google.com/maps/api/staticmap?size=" + screenType + "x" + height
                    + "&markers=size:mid%7Ccolor:red%7C" + latitude + "," + longitude + "&key=" + Utils.google_api_key;

            RequestOptions options = new RequestOptions()
                    .override(screenType, height)
                    .centerCrop()
                    .placeholder(R.drawable.rectangle_trans);

            Glide.with(getContext())
                    .asBitmap()
                    .load(urlStr)
                    .apply(options)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // A failed fetch hides the card; returning false still lets Glide
                            // notify the target.
                            emptyMap(cardView, mapView);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // On success the bottom padding is dropped, the card is shown, and the
                            // bitmap is saved as map_ plus the current time in the photo
                            // directory. The name goes into insertImages, so an unsaved snapshot
                            // can be deleted later.
                            mapViewLayout.setPadding(horPadding, verPadding, horPadding, 0);
                            cardView.setVisibility(View.VISIBLE);
                            mapView.setImageBitmap(resource);
                            ThemeUtils.lightingColorFilter(mapView);
                            String path = "map_" + Utils.getTime() + ".jpg";
                            mapView.setMapPath(path);
                            insertImages.add(path);
                            BitmapUtils.saveBitmap(resource, PathUtils.DIRECTORY_PHOTO + path, 100);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        } else {
            Utils.showToast(activity, activity.getString(R.string.sync_15));
            emptyMap(cardView, mapView);
        }
    }

    public void setMapGlide(DataMapView mapView, String mapPath, int screenType, int height) {
        // Loads a stored snapshot without caching, as setImageGlide does.
        RequestOptions options = new RequestOptions()
                .override(screenType, height)
                .centerCrop()
                .placeholder(R.drawable.rectangle_trans);

        Glide.with(getContext())
                .load(PathUtils.DIRECTORY_PHOTO + mapPath)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(mapView);
    }

    public void emptyMap(CardView cardView, DataMapView mapView) {
        // Clears the snapshot name, resets the size to the preference and hides the card; the
        // address view is left as it is.
        mapView.setMapPath("");
        mapView.setMapSize(Utils.pref.getInt("map_size", 4));
        cardView.setVisibility(View.GONE);
    }

    /**
     * updateLocation
     */
    public void updateLocation(String location) {
        // 替换
        View view = allLayout.getChildAt(mapIndex);
        // Acts only if the child at mapIndex is still a map card. The old card goes through
        // removeChildView, which does nothing while a transition runs, and the new card is added
        // at the same index.
        if (view instanceof RelativeLayout && view.getTag().equals(TAG_MAP)) {
            areStopMonitor();
            removeChildView((RelativeLayout) view);
            addMapLocationAtIndexR(mapIndex, location);
            areStartMonitor();
        }
    }

    public void updateAddress(String address) {
        View view = allLayout.getChildAt(mapIndex);
        if (view instanceof RelativeLayout && view.getTag().equals(TAG_MAP)) {
            RelativeLayout mapViewLayout = (RelativeLayout) view;
            TextView textView = mapViewLayout.findViewById(R.id.location_address);
            textView.setText(address);
            DataMapView mapView = mapViewLayout.findViewById(R.id.map_snapshot);
            String[] strings = mapView.getLocationStr().split("\u2015");
            mapView.setLocationStr(address + "\u2015" + strings[1] + "\u2015" + strings[2]);
        }
    }

    public void removeLocation() {
        // Removes the map card at mapIndex through removeChildView, so the neighbouring text
        // blocks merge afterwards.
        View view = allLayout.getChildAt(mapIndex);
        if (view instanceof RelativeLayout && view.getTag().equals(TAG_MAP)) {
            removeChildView((RelativeLayout) view);
        }
    }

    /**
     * 插入或更新标签视图
     */
    public void insertTags(ArrayList<String> tagArray) {
        // Adds the tag row when none sits at index 1; otherwise it refreshes the row, and an empty
        // list removes it.
        areStopMonitor();
        if (!hasTagView()) {
            addTagAtIndexR(tagArray);
        } else {
            updateTagView(tagArray);
        }
        editLayoutParams();
        areStartMonitor();
        lastFocusEdit.requestFocus();
        lastFocusEdit.setSelection(0);
    }

    private void addTagAtIndexR(ArrayList<String> tagArray) {
        // The row is added at index 1, directly after the header, where hasTagView, getTags and
        // updateTagView look for it.
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.tagn_add_tagview, null);
        linearLayout.setTag(TAG_TAG);
        TagContainerLayout containerLayout = linearLayout.findViewById(R.id.tag_container);
        setTagList(containerLayout, tagArray);
        allLayout.addView(linearLayout, 1);
    }

    private void addTagAtIndexR(String tagStr) {
        // Restore path: parses the saved separator form into names.
        addTagAtIndexR(addTagString(tagStr));
    }

    private void setTagList(TagContainerLayout containerLayout, ArrayList<String> tagArray) {
        // Chips follow database order and cover only the tags whose names are in tagArray; names
        // missing from the database get no chip. Nothing is set when either list is empty.
        ArrayList<Tag> tagList = Utils.db.getAllTagPos();
        if (!tagList.isEmpty() && !tagArray.isEmpty()) {
            List<String> texts = new ArrayList<>();
            List<int[]> list = new ArrayList<>();
            for (Tag tag : tagList) {
                if (tagArray.contains(tag.getName())) {
                    texts.add(tag.getName());
                    String color = tag.getColor();
                    // Each stored colour is hex without a leading #. The prefixes 26 and D9 add
                    // alpha values of 38 and 217 out of 255, and the third entry is opaque.
                    list.add(new int[]{
                            Color.parseColor("#26" + color),
                            Color.parseColor("#D9" + color),
                            Color.parseColor("#" + color)
                    });
                }
            }
            containerLayout.setTags(texts, list);
        }
    }

    public void updateTagView(ArrayList<String> list) {
        // Refreshes the chips in the row at index 1, or removes the row when the list is empty;
        // without a row nothing happens.
        View view = allLayout.getChildAt(1);
        if (view instanceof LinearLayout && view.getTag().equals(TAG_TAG)) {
            if (!list.isEmpty()) {
                TagContainerLayout containerLayout = view.findViewById(R.id.tag_container);
                setTagList(containerLayout, list);
            } else {
                // 移除 tagView
                removeChildView((LinearLayout) view);
            }
        }
    }

    public ArrayList<String> getTags() {
        ArrayList<String> list = new ArrayList<>();
        // Returns the container's list cast to ArrayList, or a new empty list when there is no tag
        // row.
        View view = allLayout.getChildAt(1);
        if (view instanceof LinearLayout && view.getTag().equals(TAG_TAG)) {
            TagContainerLayout containerLayout = view.findViewById(R.id.tag_container);
            list = (ArrayList<String>) containerLayout.getTags();
        }
        return list;
    }

    public boolean hasTagView() {
        View view = allLayout.getChildAt(1);
        return view instanceof LinearLayout && view.getTag().equals(TAG_TAG);
    }

    private String getSaveTagString(ArrayList<String> list) {
        if (list.isEmpty()) return "";
        StringBuilder builder = new StringBuilder();
        for (String name : list) {
            builder.append("\u2015").append(name);
        }
        builder.append("\u2015");
        return builder.toString();
    }

    private ArrayList<String> addTagString(String body) {
        ArrayList<String> tagList = new ArrayList<>();
        if (!TextUtils.isEmpty(body)) {
            String[] array = body.split("\u2015");
            List<String> stringList = Arrays.asList(array).subList(1, array.length); // 第一个为空串''
            tagList.addAll(stringList);
        }
        return tagList;
    }

    // 更新视频、语音或文件下载进度
    public void updateDownloadFile(String fileName, int status, int type) {
        // Updates the first card of the requested kind whose name matches, then stops. Video cards
        // match the player's name, audio cards the recording name and file cards the name tag;
        // status is passed through unchanged.
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View v = allLayout.getChildAt(i);
            if (v instanceof FrameLayout) {
                if (type == REQUEST_VIDEO && v.getTag().equals(TAG_VIDEO)) {
                    JZVideoPlayerStandard frame = v.findViewById(R.id.videoPlayer);
                    if (fileName.equals(frame.getVideoName())) {
                        frame.setDownloadText(status);
                        break;
                    }
                } else if (type == REQUEST_AUDIO && v.getTag().equals(TAG_AUDIO)) {
                    AudioPlayback audioPlayback = v.findViewById(R.id.audioPlayback);
                    if (fileName.equals(audioPlayback.getAudioName())) {
                        audioPlayback.onUpdateDownload(status);
                        break;
                    }
                } else if (type == REQUEST_FILE && v.getTag().equals(TAG_FILE)) {
                    TextView name = v.findViewById(R.id.file_name);
                    if (fileName.equals(name.getTag())) {
                        TextView download = v.findViewById(R.id.file_download);
                        download.setText(String.format(getContext().getString(R.string.ss_028), status));
                        break;
                    }
                }
            }
        }
    }

    // 视频、语音或文件下载完成
    public void completeDownloadFile(String fileName, int type) {
        // Finishes a download: the first matching card of the requested kind is updated and the
        // search stops. A finished video gets its player enabled and a thumbnail extracted.
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof FrameLayout) {
                if (type == REQUEST_VIDEO && view.getTag().equals(TAG_VIDEO)) {
                    JZVideoPlayerStandard frame = view.findViewById(R.id.videoPlayer);
                    if (fileName.equals(frame.getVideoName())) {
                        frame.setDownloadText(getContext().getString(R.string.ss_030));
                        String path = PathUtils.DIRECTORY_VIDEO + fileName;
                        File file = new File(path);
                        if (file.exists()) {
                            // The width here uses dimen_20 margins, while the card was first built
                            // with dimen_17.
                            int screenType = getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.dimen_20) * 2;
                            int height = getVideoHeight(path, screenType);
                            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(screenType, height);
                            frame.setLayoutParams(flp);
                            frame.enablePlayer();
                            frame.setUp(path, 0, "");
                            frame.setActivity(activity);

                            String name = fileName.replace(".mp4", ".jpg");

                            // Frame at 15 seconds, as in setVideoGlide; the thumbnail is saved
                            // only when none exists yet.
                            RequestOptions options = new RequestOptions()
                                    .frame(15000000)
                                    .override(screenType, height)
                                    .centerCrop()
                                    .error(R.drawable.ic_empty_video);
                            Glide.with(RichTextEditor.this)
                                    .asBitmap()
                                    .load(path)
                                    .apply(options)
                                    .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            frame.thumbImageView.setImageBitmap(resource);
                                            String imagePath = PathUtils.DIRECTORY_PHOTO + name;
                                            if (!PathUtils.fileExists(imagePath)) {
                                                BitmapUtils.saveBitmap(resource, PathUtils.DIRECTORY_PHOTO + name);
                                            }
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {
                                        }

                                    });
                        }
                        break;
                    }
                } else if (type == REQUEST_AUDIO && view.getTag().equals(TAG_AUDIO)) {
                    AudioPlayback mAudioPlayback = view.findViewById(R.id.audioPlayback);
                    if (fileName.equals(mAudioPlayback.getAudioName())) {
                        mAudioPlayback.onUpdateDownload(1000);
                        break;
                    }
                } else if (type == REQUEST_FILE && view.getTag().equals(TAG_FILE)) {
                    TextView name = view.findViewById(R.id.file_name);
                    if (fileName.equals(name.getTag())) {
                        TextView download = view.findViewById(R.id.file_download);
                        download.setText(activity.getString(R.string.ss_030));
                        // File cards show the finished label and, once the file exists, refresh
                        // the size.
                        File file = new File(PathUtils.DIRECTORY_FILE, fileName);
                        if (file.exists()) {
                            TextView size = view.findViewById(R.id.file_size);
                            size.setText(PathUtils.getAutoFileOrFilesSize(file));
                        }
                        break;
                    }
                }
            }
        }
    }

    public void insertLink(String title, String url) {
        if (TextUtils.isEmpty(url)) return;
        if (TextUtils.isEmpty(title)) {
            title = url;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        Editable editable = lastFocusEdit.getEditableText();
        int start = lastFocusEdit.getSelectionStart();
        int end = lastFocusEdit.getSelectionEnd();

        // With no selection, the title is inserted at the caret followed by a zero-width space,
        // and the span covers the title alone; with a selection, the span covers the selection.
        // Example: caret at 5 and a title of length 4 give a span from 5 to 9, with the caret at
        // 9, before the zero-width space.
        if (start == end) {
            editable.insert(start, title + '\u200B');
            end = start + title.length();
        }
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the link.
        editable.setSpan(new AreUrlSpan(url), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        lastFocusEdit.requestFocus();
        lastFocusEdit.setSelection(end);
    }

    private void initMovementMethod(AREditText editView) {
        // Installs the shared movement method once per edit, so link spans respond to taps.
        if (!(editView.getMovementMethod() instanceof CustomMovementMethod)) {
            editView.setMovementMethod(CustomMovementMethod.getInstance());
        }
    }

    /**
     * 在光标处插入时间戳
     */
    public void insertTimeStamp(String timeStamp) {
        // Inserts at the caret, redecorates every timestamp in the focused block, then puts the
        // caret right after the inserted text.
        int length = timeStamp.length();
        int index = lastFocusEdit.getSelectionStart();
        Editable editable = lastFocusEdit.getEditableText();
        editable.insert(index, timeStamp);
        setTimeStamp();
        lastFocusEdit.requestFocus();
        lastFocusEdit.setSelection(index + length);
    }

    public void setTimeStamp() {
        // getIdentifier returns 0 when no resource of that name exists; the ids are passed on as
        // they are.
        int drawableId = getResources().getIdentifier(timestampColor, "drawable", activity.getPackageName());
        int colorId = getResources().getIdentifier(timestampColor + "b", "color",
                activity.getPackageName());
        goDecoTimeStamp(drawableId, colorId, Utils.getPrefsFontSize());
    }

    public void goDecoTimeStamp(int drawableId, int colorId, int fontSize) {
        // Only the focused block is redecorated, and empty text is skipped.
        Editable oldEditable = lastFocusEdit.getEditableText();
        ArrayList<String> list = getTimePattern(oldEditable);
        if (!Utils.isEmpty(oldEditable)) {
            buildDecoTimeStamp(lastFocusEdit, oldEditable, list, drawableId, colorId, fontSize);
        }
    }

    public void buildDecoTimeStamp(AREditText editText, Editable editable, ArrayList<String> list, int drawableId,
                                          int txtColor, int fontSize) {
        // Applies rounded timestamp backgrounds through TextDecorator with timeTypeface; nothing
        // happens when no timestamp matched.
        if (!list.isEmpty()) {
            TextDecorator.decorate(editText, editable)
                    .setRoundedTimeBackgroundSpan(list, drawableId, txtColor, fontSize, timeTypeface)
                    .build();
        }
    }

    public void setTimestampColor(String timestampColor) {
        this.timestampColor = timestampColor;
    }

    public void setDecoTimeStampColor() {
        // Redecorates every block after a colour change and keeps the caret where it was.
        int index = lastFocusEdit.getSelectionStart();

        int drawableId = getResources().getIdentifier(timestampColor, "drawable", activity.getPackageName());
        int colorId = getResources().getIdentifier(timestampColor + "b", "color",
                activity.getPackageName());
        goDecoTimeStampColor(drawableId, colorId, Utils.getPrefsFontSize());

        lastFocusEdit.requestFocus();
        lastFocusEdit.setSelection(index);
    }

    /**
     * 重新装饰所有段落的时间戳
     */
    public void goDecoTimeStampColor(int drawableId, int colorId, int fontSize) {
        // Walks every body block, skipping the header, and redecorates the timestamps it finds.
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof AREditText) {
                AREditText editText = (AREditText) view;
                Editable oldEditable = editText.getEditableText();
                ArrayList<String> list = getTimePattern(oldEditable);
                if (!Utils.isEmpty(oldEditable)) {
                    buildDecoTimeStamp(editText, oldEditable, list, drawableId, colorId, fontSize);
                }
            }
        }
    }

    public void setDecoTimes(AREditText editText, String html) {
        // Restore path for one block: the HTML is loaded first, so the timestamp search sees the
        // real text, and then links are set up from the same HTML.
        HtmlUtils.setHtmlText(editText, html);
        Editable oldEditable = editText.getEditableText();
        ArrayList<String> list = getTimePattern(oldEditable);
        if (!Utils.isEmpty(oldEditable) && !list.isEmpty()) {
            int drawableId = getResources().getIdentifier(timestampColor, "drawable", activity.getPackageName());
            int colorId = getResources().getIdentifier(timestampColor + "b", "color", activity.getPackageName());
            buildDecoTimes(editText, oldEditable, list, drawableId, colorId, Utils.getPrefsFontSize());
        }
        setLinkify(editText, html);
    }

    public ArrayList<String> getTimePattern(Editable oldEditable) {
        // Returns every full match of the shared timestamp pattern in order, duplicates included;
        // empty text gives an empty list.
        ArrayList<String> list = new ArrayList<>();
        if (!Utils.isEmpty(oldEditable)) {
            Matcher fontMatcher = Utils.getTimePattern().matcher(oldEditable);
            while (fontMatcher.find()) {
                list.add(fontMatcher.group(0));
            }
        }
        return list;
    }

    public void buildDecoTimes(AREditText editText, Editable editable, ArrayList<String> list, int drawableId,
                                      int txtColor, int fontSize) {
        // Same decoration as buildDecoTimeStamp, used on the restore path.
        if (!list.isEmpty()) {
            TextDecorator.decorate(editText, editable)
                    .setRoundedTimeBackgroundSpan(list, drawableId, txtColor, fontSize, timeTypeface)
                    .build();
        }
    }

    public void setLinkify(AREditText editText, String html) {
        // Linkify is used only when oldLinkify is set and the HTML contains no anchor tags;
        // otherwise the movement method makes the stored link spans clickable.
        if (oldLinkify && !html.contains("<a href=")) setOldLinkify(editText);
        else initMovementMethod(editText);
    }

    public void setOldLinkify(AREditText editText) {
        // Adds web and email links and colours them with the first entry of the configured URL
        // style.
        Linkify.addLinks(editText, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        String[] color = Utils.getUrlStyleSplit();
        editText.setLinkTextColor(Color.parseColor(color[0])); // AREditText 就需要
    }

    // 查找段落中的关键词并高亮
    public int findAllMatches(String str) {
        // Splits the query on whitespace and matches each word literally and case-insensitively,
        // after removing existing BackgroundColorSpans block by block. Returns the total number of
        // matches. Example: "cat dog" in "Cat and dog cat" gives 3.
        String[] array = str.split("\\s+");
        int matchesIndex = 0;
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof AREditText) {
                AREditText editText = (AREditText) view;
                Editable editable = editText.getEditableText();
                if (!Utils.isEmpty(editable)) {
                    removeBackgroundColorSpan(editable);
                    for (String regex : array) {
                        // 关键词按字面匹配
                        Pattern pattern = Pattern.compile(Pattern.quote(regex), Pattern.CASE_INSENSITIVE);
                        Matcher matcher = pattern.matcher(editable);
                        while (matcher.find()) {
                            // Highlights the match range with accent_yellow_t30, span flags 0.
                            editable.setSpan(new BackgroundColorSpan(ContextCompat.getColor(getContext(), R.color.accent_yellow_t30)),
                                    matcher.start(), matcher.end(), 0);
                            matchesIndex++;
                        }
                    }
                }
            }
        }
        return matchesIndex;
    }

    public void clearMatches() {
        // Removes the search highlight BackgroundColorSpan only.
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View v = allLayout.getChildAt(i);
            if (v instanceof AREditText) {
                AREditText txt = (AREditText) v;
                Editable editable = txt.getEditableText();
                if (!Utils.isEmpty(editable))
                    removeBackgroundColorSpan(editable);
            }
        }
    }

    protected void removeRoundedBackgroundSpan(Editable editable) {
        // Removes every rounded timestamp background from the text.
        RoundedBackgroundSpan[] spans = editable.getSpans(0, editable.length(), RoundedBackgroundSpan.class);
        for (RoundedBackgroundSpan span : spans) {
            editable.removeSpan(span);
        }
    }

    protected void removeBackgroundColorSpan(Editable s) {
        // Removes every BackgroundColorSpan in the text, whatever added it.
        BackgroundColorSpan[] spans = s.getSpans(0, s.length(), BackgroundColorSpan.class);
        for (BackgroundColorSpan span : spans) s.removeSpan(span);
    }


    // ------------------ 获取标签段落输出 ------------------

    /**
     * 生成保存用的字符串，每个段落都带有固定开头如：\u3014txt\u3015，段落之间以 \u3014\u2235\u3015 分隔
     */
    public String buildEditData() {
        // The save lists are rebuilt from scratch on each call. deleteUnused* compares the insert
        // lists against them, so this must run before those deletes.
        saveImages.clear();
        saveRealVideoPaths.clear();
        saveVideoNames.clear();
        saveAudios.clear();
        saveFiles.clear();
        saveYoutube.clear();

        StringBuilder builder = new StringBuilder();
        int count = allLayout.getChildCount();
        // Each child from index 1 appends its tag and payload, and DELIMITER_A goes between
        // children but not after the last. Example: a block "hi" then a primary photo a.jpg gives
        // the text tag with the HTML of "hi", DELIMITER_A, then the image tag, a.jpg, DELIMITER
        // and 1.
        for (int i = 1; i < count; i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof AREditText) {
                AREditText editText = (AREditText) view;
                // Text blocks are stored as HTML from getHtml and restored through
                // HtmlUtils.setHtmlText.
                builder.append(TAG_TEXT).append(editText.getHtml());
            } else if (view instanceof RelativeLayout) {
                if (view.getTag().equals(TAG_IMAGE)) {
                    DataImageView dataImageView = view.findViewById(R.id.editor_imageView);
                    ImageView imageView = view.findViewById(R.id.editor_image_primary);
                    builder.append(TAG_IMAGE).append(dataImageView.getImageName())
                            .append(DELIMITER)
                            .append(imageView.isSelected() ? "1" : "0");
                    saveImages.add(dataImageView.getImageName());
                } else if (view.getTag().equals(TAG_DRAWING)) {
                    DataImageView dataImageView = view.findViewById(R.id.editor_imageView);
                    builder.append(TAG_DRAWING).append(dataImageView.getImageName());
                    saveImages.add(dataImageView.getImageName());
                } else if (view.getTag().equals(TAG_MAP)) {
                    DataMapView mapView = view.findViewById(R.id.map_snapshot);
                    builder.append(TAG_MAP).append(mapView.getLocationStr())
                            .append(DELIMITER).append(mapView.getMapPath())
                            .append(DELIMITER).append(mapView.getMapSize());
                    saveImages.add(mapView.getMapPath());
                } else if (view.getTag().equals(TAG_YOUTUBE)) {
                    DataCardView youTubePlayerView = view.findViewById(R.id.youtube_cardView);
                    builder.append(TAG_YOUTUBE).append(youTubePlayerView.getVideoUrl());
                    saveYoutube.add(youTubePlayerView.getVideoId() + ".jpg");
                }
            } else if (view instanceof FrameLayout) {
                if (view.getTag().equals(TAG_VIDEO)) {
                    JZVideoPlayerStandard playerStandard = view.findViewById(R.id.videoPlayer);
                    EditText editText = view.findViewById(R.id.video_title);
                    String title = editText.getText().toString();
                    builder.append(TAG_VIDEO).append(playerStandard.getVideoName()).append(DELIMITER).append(title);
                    saveRealVideoPaths.add(playerStandard.getVideoPath());
                    saveVideoNames.add(playerStandard.getVideoName());
                } else if (view.getTag().equals(TAG_AUDIO)) {
                    AudioPlayback audioPlayback = view.findViewById(R.id.audioPlayback);
                    builder.append(TAG_AUDIO).append(audioPlayback.getAudioName());
                    saveAudios.add(audioPlayback.getAudioName());
                } else if (view.getTag().equals(TAG_FILE)) {
                    TextView name = view.findViewById(R.id.file_name);
                    String tag = name.getTag().toString();
                    builder.append(TAG_FILE).append(tag);
                    saveFiles.add(tag);
                }
            } else if (view instanceof LinearLayout) {
                if (view.getTag().equals(TAG_TAG)) {
                    TagContainerLayout containerLayout = view.findViewById(R.id.tag_container);
                    ArrayList<String> tagList = (ArrayList<String>) containerLayout.getTags();
                    String body = getSaveTagString(tagList);
                    builder.append(TAG_TAG).append(body);
                }
            }
            // A child of an unrecognised kind still gets a separator, which produces an empty
            // segment that restore skips.
            if (i < count - 1) builder.append(DELIMITER_A);
        }
        return builder.toString();
    }

    /**
     * 文本内容
     */
    public String itemNoteString(int type) {
        // Type 0 joins the trimmed body texts with single newlines; type 1 also includes YouTube
        // URLs and joins with blank lines. Empty entries are skipped, so no stray separators
        // appear.
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            String str = "";
            if (view instanceof AREditText) {
                str = ((AREditText) view).getText().toString().trim();
            } else if (view instanceof RelativeLayout) {
                if (type == 1 && view.getTag().equals(TAG_YOUTUBE)) {
                    str = ((DataCardView) view.findViewById(R.id.youtube_cardView)).getVideoUrl();
                }
            }
            if (!TextUtils.isEmpty(str)) {
                if (count > 0) builder.append(type == 0 ? "\n" : "\n\n");
                builder.append(str);
                count++;
            }
        }
        return builder.toString();
    }

    /**
     * 带标签的媒体列表
     */
    public ArrayList<String> itemMimeTypeMediaArray() {
        // Entries keep their paragraph tag as a prefix. Photos and drawings are listed only when
        // the file exists, YouTube only with a connection, and videos in every case.
        ArrayList<String> mediaArray = new ArrayList<>();

        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof RelativeLayout) {
                if (view.getTag().equals(TAG_IMAGE) || view.getTag().equals(TAG_DRAWING)) {
                    DataImageView dataImageView = view.findViewById(R.id.editor_imageView);
                    String mName = dataImageView.getImageName();
                    String path = PathUtils.DIRECTORY_PHOTO + mName;
                    File file = new File(path);
                    if (file.exists())
                        mediaArray.add(view.getTag() + mName);
                }
                if (view.getTag().equals(TAG_YOUTUBE) && YoutubeUtils.isYoutubeConnectionStatus(getContext())) {
                    DataCardView youTubePlayerView = view.findViewById(R.id.youtube_cardView);
                    mediaArray.add(view.getTag() + youTubePlayerView.getVideoUrl());
                }
            } else if (view instanceof FrameLayout) {
                if (view.getTag().equals(TAG_VIDEO)) {
                    JZVideoPlayerStandard video = view.findViewById(R.id.videoPlayer);
                    mediaArray.add(view.getTag() + video.getVideoName());
                }
            }
        }
        return mediaArray;
    }

    /**
     * 照片数据方式
     */
    public String itemPhotoData() {
        // Photo names in order, joined by DELIMITER, with no leading or trailing separator;
        // drawings are excluded. The data methods below follow the same pattern.
        StringBuilder builder = new StringBuilder();
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof RelativeLayout) {
                if (view.getTag().equals(TAG_IMAGE)) {
                    DataImageView dataImageView = view.findViewById(R.id.editor_imageView);
                    String mName = dataImageView.getImageName();
                    if (builder.length() > 0) {
                        builder.append(DELIMITER);
                    }
                    builder.append(mName);
                }
            }
        }
        return builder.toString();
    }

    /**
     * 绘画数据方式
     */
    public String itemDrawingData() {
        // Drawing names only, joined by DELIMITER.
        StringBuilder builder = new StringBuilder();
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof RelativeLayout) {
                if (view.getTag().equals(TAG_DRAWING)) {
                    DataImageView dataImageView = view.findViewById(R.id.editor_imageView);
                    String mName = dataImageView.getImageName();
                    if (builder.length() > 0) {
                        builder.append(DELIMITER);
                    }
                    builder.append(mName);
                }
            }
        }
        return builder.toString();
    }

    /**
     * 视频数据方式
     */
    public String itemVideoData() {
        // Video names from the players, joined by DELIMITER; an empty name still takes a slot.
        StringBuilder builder = new StringBuilder();
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof FrameLayout) {
                if (view.getTag().equals(TAG_VIDEO)) {
                    JZVideoPlayerStandard video = view.findViewById(R.id.videoPlayer);
                    String vName = video.getVideoName();
                    if (builder.length() > 0) {
                        builder.append(DELIMITER);
                    }
                    builder.append(vName);
                }
            }
        }
        return builder.toString();
    }

    /**
     * 视频标题数据方式
     */
    public String itemVideoTitle() {
        // Titles in the same order as itemVideoData, so the two strings line up position by
        // position; empty titles still take a slot.
        StringBuilder title = new StringBuilder();
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof FrameLayout) {
                if (view.getTag().equals(TAG_VIDEO)) {
                    EditText editText = view.findViewById(R.id.video_title);
                    String vTitle = editText.getText().toString();
                    if (title.length() > 0) {
                        title.append(DELIMITER);
                    }
                    title.append(vTitle);
                }
            }
        }
        return title.toString();
    }

    /**
     * youtube数据方式
     */
    public String itemYoutubeData() {
        // YouTube URLs joined by DELIMITER.
        StringBuilder builder = new StringBuilder();
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof RelativeLayout) {
                if (view.getTag().equals(TAG_YOUTUBE)) {
                    DataCardView youTubePlayerView = view.findViewById(R.id.youtube_cardView);
                    String vName = youTubePlayerView.getVideoUrl();
                    if (builder.length() > 0) {
                        builder.append(DELIMITER);
                    }
                    builder.append(vName);
                }
            }
        }
        return builder.toString();
    }

    /**
     * 录音数据方式
     */
    public String itemAudioData() {
        // Recording names joined by DELIMITER.
        StringBuilder builder = new StringBuilder();
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof FrameLayout) {
                if (view.getTag().equals(TAG_AUDIO)) {
                    AudioPlayback audioPlayback = view.findViewById(R.id.audioPlayback);
                    String aName = audioPlayback.getAudioName();
                    if (builder.length() > 0) {
                        builder.append(DELIMITER);
                    }
                    builder.append(aName);
                }
            }
        }
        return builder.toString();
    }

    /**
     * 文件数据方式
     */
    public String itemFileData() {
        // Attachment names, read from the name tag, joined by DELIMITER.
        StringBuilder builder = new StringBuilder();
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof FrameLayout) {
                if (view.getTag().equals(TAG_FILE)) {
                    TextView name = view.findViewById(R.id.file_name);
                    String fName = name.getTag().toString();
                    if (builder.length() > 0) {
                        builder.append(DELIMITER);
                    }
                    builder.append(fName);
                }
            }
        }
        return builder.toString();
    }

    /**
     * 地图图片路径数据方式
     */
    public String itemMapData() {
        // Snapshot names joined by DELIMITER; a hidden map contributes an empty name.
        StringBuilder builder = new StringBuilder();
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof RelativeLayout) {
                if (view.getTag().equals(TAG_MAP)) {
                    DataMapView mapView = view.findViewById(R.id.map_snapshot);
                    String mapPath = mapView.getMapPath();
                    if (builder.length() > 0) {
                        builder.append(DELIMITER);
                    }
                    builder.append(mapPath);
                }
            }
        }
        return builder.toString();
    }

    /**
     * 地址数据方式
     */
    public String itemLocation() {
        // Location strings in the same order as itemMapData.
        StringBuilder builder = new StringBuilder();
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof RelativeLayout) {
                if (view.getTag().equals(TAG_MAP)) {
                    DataMapView mapView = view.findViewById(R.id.map_snapshot);
                    String locationStr = mapView.getLocationStr();
                    if (builder.length() > 0) {
                        builder.append(DELIMITER);
                    }
                    builder.append(locationStr);
                }
            }
        }
        return builder.toString();
    }


    // 照片,绘画路径
    public ArrayList<String> itemPhotoArray() {
        // Full paths of photos and drawings whose files exist, in paragraph order.
        ArrayList<String> photoList = new ArrayList<>();
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof RelativeLayout) {
                if (view.getTag().equals(TAG_IMAGE) || view.getTag().equals(TAG_DRAWING)) {
                    DataImageView dataImageView = view.findViewById(R.id.editor_imageView);
                    String name = dataImageView.getImageName();
                    String path = PathUtils.DIRECTORY_PHOTO + name;
                    File file = new File(path);
                    if (file.exists()) {
                        photoList.add(path);
                    }
                }
            }
        }
        return photoList;
    }

    // 地图图片路径
    public ArrayList<String> itemMapArray() {
        // Full snapshot paths whose files exist.
        ArrayList<String> mapList = new ArrayList<>();
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof RelativeLayout) {
                if (view.getTag().equals(TAG_MAP)) {
                    DataMapView mapView = view.findViewById(R.id.map_snapshot);
                    String path = PathUtils.DIRECTORY_PHOTO + mapView.getMapPath();
                    File file = new File(path);
                    if (file.exists()) {
                        mapList.add(path);
                    }
                }
            }
        }
        return mapList;
    }

    // 视频路径
    public ArrayList<String> itemVideoArray() {
        // Player paths that exist; for newly picked videos these may lie outside the video
        // directory.
        ArrayList<String> videoList = new ArrayList<>();
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof FrameLayout) {
                if (view.getTag().equals(TAG_VIDEO)) {
                    JZVideoPlayerStandard video = view.findViewById(R.id.videoPlayer);
                    String name = video.getVideoPath();
                    File file = new File(name);
                    if (file.exists()) {
                        videoList.add(name);
                    }
                }
            }
        }
        return videoList;
    }

    // 录音路径
    public ArrayList<String> itemAudioArray() {
        // Paths of recordings in the audio directory that exist.
        ArrayList<String> audioList = new ArrayList<>();
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof FrameLayout) {
                if (view.getTag().equals(TAG_AUDIO)) {
                    AudioPlayback audioPlayback = view.findViewById(R.id.audioPlayback);
                    String name = PathUtils.DIRECTORY_AUDIO + audioPlayback.getAudioName();
                    File file = new File(name);
                    if (file.exists()) {
                        audioList.add(name);
                    }
                }
            }
        }
        return audioList;
    }

    // 文件路径
    public ArrayList<String> itemFileArray() {
        // Paths of attachments in the file directory that exist.
        ArrayList<String> fileList = new ArrayList<>();
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof FrameLayout) {
                if (view.getTag().equals(TAG_FILE)) {
                    TextView name = view.findViewById(R.id.file_name);
                    String mName = name.getTag().toString();
                    String path = PathUtils.DIRECTORY_FILE + mName;
                    File file = new File(path);
                    if (file.exists()) {
                        fileList.add(path);
                    }
                }
            }
        }
        return fileList;
    }

    // 所有照片名称，以换行分隔
    public String itemImagePath() {
        // Names of photos whose files exist, one per line, with no trailing newline.
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof RelativeLayout) {
                if (view.getTag().equals(TAG_IMAGE)) {
                    DataImageView dataImageView = view.findViewById(R.id.editor_imageView);
                    String imageName = dataImageView.getImageName();
                    File file = new File(PathUtils.DIRECTORY_PHOTO + imageName);
                    if (file.exists()) {
                        if (count > 0) builder.append("\n");
                        builder.append(imageName);
                        count++;
                    }
                }
            }
        }
        return builder.toString();
    }

    // 所有录音名称，以换行分隔
    public String itemAudioPath() {
        // Names of recordings whose files exist, one per line.
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof FrameLayout) {
                if (view.getTag().equals(TAG_AUDIO)) {
                    AudioPlayback audioPlayback = view.findViewById(R.id.audioPlayback);
                    String imageName = audioPlayback.getAudioName();
                    File file = new File(PathUtils.DIRECTORY_AUDIO + imageName);
                    if (file.exists()) {
                        if (count > 0) builder.append("\n");
                        builder.append(imageName);
                        count++;
                    }
                }
            }
        }
        return builder.toString();
    }

    // 所有视频名称，以换行分隔
    public String itemVideoPath() {
        // Existence is checked on the player's path, but the name is what gets listed.
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof FrameLayout) {
                if (view.getTag().equals(TAG_VIDEO)) {
                    JZVideoPlayerStandard video = view.findViewById(R.id.videoPlayer);
                    String imageName = video.getVideoPath();
                    File file = new File(imageName);
                    if (file.exists()) {
                        if (count > 0) builder.append("\n");
                        builder.append(video.getVideoName());
                        count++;
                    }
                }
            }
        }
        return builder.toString();
    }


    // ------------------ 获取标签信息 ------------------

    public int itemPhotoCount() {
        // Counts photo cards only; drawings are counted separately.
        int count = 0;
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof RelativeLayout && view.getTag().equals(TAG_IMAGE)) {
                count++;
            }
        }
        return count;
    }

    /**
     * The count methods from here on scan from index 1 and match by view class plus tag.
     */
    public int itemDrawingCount() {
        int count = 0;
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof RelativeLayout && view.getTag().equals(TAG_DRAWING)) {
                count++;
            }
        }
        return count;
    }

    public int itemMapCount() {
        int count = 0;
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof RelativeLayout && view.getTag().equals(TAG_MAP)) {
                count++;
            }
        }
        return count;
    }

    public int itemVideoCount() {
        int count = 0;
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof FrameLayout && view.getTag().equals(TAG_VIDEO)) {
                count++;
            }
        }
        return count;
    }

    public int itemYoutubeCount() {
        int count = 0;
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof RelativeLayout && view.getTag().equals(TAG_YOUTUBE)) {
                count++;
            }
        }
        return count;
    }

    public int itemAudioCount() {
        int count = 0;
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof FrameLayout && view.getTag().equals(TAG_AUDIO)) {
                count++;
            }
        }
        return count;
    }

    public int itemFileCount() {
        int count = 0;
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof FrameLayout && view.getTag().equals(TAG_FILE)) {
                count++;
            }
        }
        return count;
    }

    // 查询 itemMap 是否存在
    public boolean isItemMap() {
        // True as soon as one map card exists, hidden ones included.
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof RelativeLayout && view.getTag().equals(TAG_MAP)) {
                return true;
            }
        }
        return false;
    }

    // 获取第一个 itemMap 的图片路径
    public String getItemMapPath() {
        // Snapshot name of the first map card, which may be empty; "" when there is no map card.
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof RelativeLayout && view.getTag().equals(TAG_MAP)) {
                DataMapView mapView = view.findViewById(R.id.map_snapshot);
                return mapView.getMapPath();
            }
        }
        return "";
    }

    // text行数
    public int itemLineCount() {
        // Sums laid-out lines, so soft-wrapped lines count too. It reads getLayout, so the blocks
        // must have been laid out before this runs.
        int lines = 0;
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof AREditText) {
                AREditText editText = (AREditText) view;
                String str = editText.getText().toString();
                if (!TextUtils.isEmpty(str)) {
                    Layout layout = editText.getLayout();
                    lines += layout.getLineCount();
                }
            }
        }
        return lines;
    }

    /**
     * 获取第一个 AREditText
     * 第一段为 AREditText 且无内容返回值
     */
    private AREditText getEmptyFirstEdit() {
        // A child count of 2 or less means the header plus at most one paragraph, so a lone block
        // is never returned. Otherwise the block at index 1 is returned only when it is text and
        // empty.
        if (allLayout.getChildCount() <= 2) return null;
        View view = allLayout.getChildAt(1);
        if (view instanceof AREditText) {
            AREditText txt = (AREditText) view;
            String str = txt.getText().toString();
            if (TextUtils.isEmpty(str)) {
                return txt;
            }
        }
        return null;
    }

    public void removeFirstEdit() {
        // Removes that block through removeChildView, so a merge may follow after the animation.
        AREditText txt = getEmptyFirstEdit();
        if (txt != null) {
            removeChildView(txt);
        }
    }

    public void removeEmptyFirstEdit() {
        // Acts only at index 1. Unlike removeFirstEdit, it also removes an empty block that is the
        // only paragraph.
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            if (i == 1) {
                View v = allLayout.getChildAt(i);
                if (v instanceof AREditText) {
                    AREditText txt = (AREditText) v;
                    String str = txt.getText().toString();
                    if (TextUtils.isEmpty(str)) {
                        removeChildView(txt);
                    }
                }
            }
        }
    }

    /**
     * 删除子视图，动画过程中防止多次触发remove事件
     */
    public void removeChildView(View view) {
        // Ignored while a transition runs, so repeated taps during an animation remove nothing.
        // The index recorded before removal tells mergeEditText which neighbours to join when the
        // disappearing animation ends.
        if (!mTransitioner.isRunning()) {
            disappearingImageIndex = allLayout.indexOfChild(view);
            allLayout.removeView(view);
        }
    }

    public boolean emptySaveVideoPaths() {
        return saveRealVideoPaths.isEmpty();
    }

    // 检查段落是否为空
    public boolean isEmptyData() {
        // Any media card counts as content; the tag row does not, and whitespace-only text counts
        // as empty.
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof AREditText) {
                AREditText mEdit = (AREditText) view;
                if (!TextUtils.isEmpty(mEdit.getText().toString().trim())) {
                    return false;
                }
            } else if (view instanceof RelativeLayout) {
                return false;
            } else if (view instanceof FrameLayout) {
                return false;
            }
        }
        return true;
    }

    /**
     * Map cards count here, as well as photos and drawings.
     */
    public boolean isEmptyPhoto() {
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof RelativeLayout) {
                if (view.getTag().equals(TAG_IMAGE) || view.getTag().equals(TAG_DRAWING)) {
                    return false;
                } else if (view.getTag().equals(TAG_MAP)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isEmptyAudio() {
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof FrameLayout) {
                if (view.getTag().equals(TAG_AUDIO)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isEmptyVideo() {
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof FrameLayout) {
                if (view.getTag().equals(TAG_VIDEO)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isEmptyFile() {
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof FrameLayout) {
                if (view.getTag().equals(TAG_FILE)) {
                    return false;
                }
            }
        }
        return true;
    }


    // ------------------ 删除内容中替换或未用到的文件 ------------------

    public void deleteUnusedFiles() {
        // Must follow buildEditData, which fills the save lists. removeAll changes the insert
        // lists, so afterwards they hold only the names that were deleted.
        deleteUnusedPhotos();
        deleteUnusedAudios();
        deleteUnusedVideos();
        deleteUnusedAttachFiles();
        deleteUnusedYoutube();
    }

    // 替换照片删除
    public void deleteUnusedPhotos() {
        // Example: insertImages [a, b, map_1] and saveImages [a] delete b and map_1 from the photo
        // directory.
        if (!insertImages.isEmpty()) {
            insertImages.removeAll(saveImages);
            if (!insertImages.isEmpty()) {
                for (String name : insertImages) {
                    PathUtils.DeleteFile(PathUtils.DIRECTORY_PHOTO, name);
                }
            }
        }
    }

    // 替换视频删除
    public void deleteUnusedVideos() {
        // Videos go through PathUtils.DeleteVideo with 0 rather than a directory-based delete.
        if (!insertVideoNames.isEmpty()) {
            insertVideoNames.removeAll(saveVideoNames);
            if (!insertVideoNames.isEmpty()) {
                for (String name : insertVideoNames) {
                    PathUtils.DeleteVideo(name, 0);
                }
            }
        }
    }

    // 替换录音删除
    public void deleteUnusedAudios() {
        if (!insertAudios.isEmpty()) {
            insertAudios.removeAll(saveAudios);
            if (!insertAudios.isEmpty()) {
                for (String name : insertAudios) {
                    PathUtils.DeleteFile(PathUtils.DIRECTORY_AUDIO, name);
                }
            }
        }
    }

    // 替换附件删除
    public void deleteUnusedAttachFiles() {
        if (!insertFiles.isEmpty()) {
            insertFiles.removeAll(saveFiles);
            if (!insertFiles.isEmpty()) {
                for (String name : insertFiles) {
                    PathUtils.DeleteFile(PathUtils.DIRECTORY_FILE, name);
                }
            }
        }
    }

    // 删除所有插入的文件
    public void deleteInsertFiles() {
        // Deletes every tracked image, recording and attachment, saved or not; videos and YouTube
        // thumbnails are left alone.
        if (!insertImages.isEmpty()) {
            for (String name : insertImages) {
                PathUtils.DeleteFile(PathUtils.DIRECTORY_PHOTO, name);
            }
        }
        if (!insertAudios.isEmpty()) {
            for (String name : insertAudios) {
                PathUtils.DeleteFile(PathUtils.DIRECTORY_AUDIO, name);
            }
        }
        if (!insertFiles.isEmpty()) {
            for (String name : insertFiles) {
                PathUtils.DeleteFile(PathUtils.DIRECTORY_FILE, name);
            }
        }
    }

    // 替换youtube删除
    public void deleteUnusedYoutube() {
        if (!insertYoutube.isEmpty()) {
            insertYoutube.removeAll(saveYoutube);
            if (!insertYoutube.isEmpty()) {
                for (String name : insertYoutube) {
                    PathUtils.DeleteFile(PathUtils.DIRECTORY_YOUTUBE, name);
                }
            }
        }
    }


    // 删除原内容中不存在的插入文件(用于取消添加/编辑)
    public void deleteAddFiles() {
        // Files named in the restored content in mMediaArray are spared, and every other tracked
        // image, recording or attachment is deleted. Image and drawing segments give the name
        // before DELIMITER, map segments their second field, and audio and file segments their
        // whole payload. Example: a restored a.jpg plus a newly inserted b.jpg deletes only b.jpg.
        ArrayList<String> images = new ArrayList<>();
        ArrayList<String> audios = new ArrayList<>();
        ArrayList<String> files = new ArrayList<>();
        if (!mMediaArray.isEmpty()) {
            for (String str : mMediaArray) {
                if (str.startsWith(TAG_IMAGE) || str.startsWith(TAG_DRAWING)) {
                    // substring(5) strips the five-character tag, and limit -1 keeps empty fields
                    // so their positions stay fixed.
                    String[] array = str.substring(5).split(DELIMITER, -1);
                    images.add(array[0]);
                } else if (str.startsWith(TAG_MAP)) {
                    String[] array = str.substring(5).split(DELIMITER, -1);
                    if (array.length > 1) images.add(array[1]);
                } else if (str.startsWith(TAG_AUDIO)) {
                    String name = str.substring(5);
                    audios.add(name);
                } else if (str.startsWith(TAG_FILE)) {
                    String name = str.substring(5);
                    files.add(name);
                }
            }
        }
        insertImages.removeAll(images);
        if (!insertImages.isEmpty()) {
            for (String name : insertImages) {
                PathUtils.DeleteFile(PathUtils.DIRECTORY_PHOTO, name);
            }
        }
        insertAudios.removeAll(audios);
        if (!insertAudios.isEmpty()) {
            for (String name : insertAudios) {
                PathUtils.DeleteFile(PathUtils.DIRECTORY_AUDIO, name);
            }
        }
        insertFiles.removeAll(files);
        if (!insertFiles.isEmpty()) {
            for (String name : insertFiles) {
                PathUtils.DeleteFile(PathUtils.DIRECTORY_FILE, name);
            }
        }
    }


    // ------------------ 播放控制 ------------------

    /**
     * 销毁所有 AudioPlayback
     */
    public void destroyAllAudios() {
        // Destroys the players in audio cards and any player sitting directly inside a file card.
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof FrameLayout) {
                if (view.getTag().equals(TAG_AUDIO)) {
                    AudioPlayback audioPlayback = view.findViewById(R.id.audioPlayback);
                    audioPlayback.onDestroy();
                } else if (view.getTag().equals(TAG_FILE)) {
                    AudioPlayback audioPlayback = getChildAudioPlayback((FrameLayout)view);
                    if (audioPlayback != null) {
                        audioPlayback.onDestroy();
                    }
                }
            }
        }
    }

    /**
     * 暂停所有 AudioPlayback
     */
    public void pauseAllAudios() {
        // Pauses the players in audio cards and inside file cards, with the same walk as
        // destroyAllAudios.
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof FrameLayout) {
                if (view.getTag().equals(TAG_AUDIO)) { // R.layout.tagn_add_audioview
                    AudioPlayback audioPlayback = view.findViewById(R.id.audioPlayback);
                    audioPlayback.pauseAudio();
                } else if (view.getTag().equals(TAG_FILE)) {
                    AudioPlayback audioPlayback = getChildAudioPlayback((FrameLayout)view);
                    if (audioPlayback != null) {
                        audioPlayback.pauseAudio();
                    }
                }
            }
        }
    }

    // 释放所有 AudioPlayback
    public void releaseAllAudios() {
        // Releases the players in audio cards and inside file cards.
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof FrameLayout) {
                if (view.getTag().equals(TAG_AUDIO)) { // R.layout.tagn_add_audioview
                    AudioPlayback audioPlayback = view.findViewById(R.id.audioPlayback);
                    audioPlayback.releaseAudio();
                } else if (view.getTag().equals(TAG_FILE)) {
                    AudioPlayback audioPlayback = getChildAudioPlayback((FrameLayout)view);
                    if (audioPlayback != null) {
                        audioPlayback.releaseAudio();
                    }
                }
            }
        }
    }

    // 获取 FrameLayout 子视图中的 AudioPlayback
    public AudioPlayback getChildAudioPlayback(FrameLayout frameLayout) {
        // Checks direct children only and returns the first AudioPlayback found, or null.
        for (int j = 0; j < frameLayout.getChildCount(); j++) {
            View view = frameLayout.getChildAt(j);
            if (view instanceof AudioPlayback) {
                return (AudioPlayback) view;
            }
        }
        return null;
    }

    // 释放正在播放的视频
    public void releaseAllVideos() {
        // Looks only at the first video card. If its URL is the one the shared media manager is
        // playing, every JZ player is released.
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof FrameLayout) {
                if (view.getTag().equals(TAG_VIDEO)) {
                    JZVideoPlayer frame = view.findViewById(R.id.videoPlayer);
                    if (frame != null) {
                        if (frame.getCurrentUrl().equals(JZMediaManager.getCurrentDataSource())) {
                            JZVideoPlayer.releaseAllVideos();
                        }
                    }
                    break;
                }
            }
        }
    }

    // 停止所有视频
    public void stopAllVideos() {
        // If any video card exists, releases every JZ player and clears saved progress once, then
        // stops scanning.
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof FrameLayout) {
                if (view.getTag().equals(TAG_VIDEO)) {
                    JZVideoPlayer.releaseAllVideos();
                    JZVideoPlayer.clearSavedProgress(getContext(), null);
                    break;
                }
            }
        }
    }


    // 暂停所有 youtube
    public void pauseAllYoutube() {
        // Pauses every YouTube card whose player is ready.
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof RelativeLayout) {
                if (view.getTag().equals(TAG_YOUTUBE)) {
                    DataCardView youtube_cardView = view.findViewById(R.id.youtube_cardView);
                    YouTubePlayer youTubePlayer = youtube_cardView.getYoutubePlayer();
                    if (youTubePlayer != null) {
                        youTubePlayer.pause();
                    }
                }
            }
        }
    }

    // 暂停正在播放之外的 youtube
    public void pauseOtherYoutube() {
        // Pauses every ready YouTube player except the one whose id matches
        // Utils.playingYoutubeVideoId; nothing is paused while that id is null.
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof RelativeLayout) {
                if (view.getTag().equals(TAG_YOUTUBE)) {
                    DataCardView youtube_cardView = view.findViewById(R.id.youtube_cardView);
                    YouTubePlayer youTubePlayer = youtube_cardView.getYoutubePlayer();
                    if (Utils.playingYoutubeVideoId != null && youTubePlayer != null) {
                        if (!Utils.playingYoutubeVideoId.equals(youtube_cardView.videoId)) {
                            youTubePlayer.pause();
                        }
                    }
                }
            }
        }
    }

    // 暂停正在播放的 youtube
    public void pauseYoutube(DataCardView youTubePlayerView) {
        // Pauses the given card only when it is the one recorded as playing.
        YouTubePlayer youTubePlayer = youTubePlayerView.getYoutubePlayer();
        if (Utils.playingYoutubeVideoId != null && youTubePlayer != null) {
            if (Utils.playingYoutubeVideoId.equals(youTubePlayerView.videoId)) {
                youTubePlayer.pause();
            }
        }
    }

    // 暂停所有语音及文件中的语音
    public void pauseAllFileAudios() {
        // Same walk as pauseAllAudios.
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof FrameLayout) {
                if (view.getTag().equals(TAG_AUDIO)) { // R.layout.tagn_add_audioview
                    AudioPlayback audioPlayback = view.findViewById(R.id.audioPlayback);
                    audioPlayback.pauseAudio();
                } else if (view.getTag().equals(TAG_FILE)) {
                    AudioPlayback audioPlayback = getChildAudioPlayback((FrameLayout)view);
                    if (audioPlayback != null) {
                        audioPlayback.pauseAudio();
                    }
                }
            }
        }
    }

    // 复原数据
    public void restoreDecoData(String html, boolean haveFocus) {
        // Empty content does nothing. Media segments other than YouTube and tags are recorded in
        // mMediaArray for deleteAddFiles; the list is appended to, not reset.
        if (Utils.isEmpty(html)) return;
        this.mHtml = html;
        areStopMonitor();
        // 将媒体段落加入list
        String[] array = html.split(DELIMITER_A);
        for (String body : array) {
            if (body.startsWith(TAG_IMAGE)
                    || body.startsWith(TAG_DRAWING)
                    || body.startsWith(TAG_MAP)
                    || body.startsWith(TAG_VIDEO)
                    || body.startsWith(TAG_AUDIO)
                    || body.startsWith(TAG_FILE)) {
                mMediaArray.add(body);
            }
        }

        // 先将第一个EditText(占位符)移除,再恢复
        View view = allLayout.getChildAt(1);
        // Assumes a fresh editor whose index 1 holds the placeholder block from addFirstEdit;
        // whatever sits at index 1 is removed.
        allLayout.removeView(view);

        // 通过数组循环恢复段落
        addItemAtIndexR(array);
        // 恢复好后，如果最后一个不是文本框，在最后插入一个空白的editText
        int count = allLayout.getChildCount();
        // Makes sure the content ends with a text block, so there is a place to type after a
        // trailing card; the heights are then reassigned so that block fills the rest of the
        // screen.
        View mView = allLayout.getChildAt(count - 1);
        if (!(mView instanceof AREditText)) {
            addEditTextAtIndexR(count, "");
        }
        editLayoutParams();
        areStartMonitor();
        // With haveFocus the caret goes to the start of the first body block.
        if (haveFocus) {
            setFirstEditFocus();
        }
    }

    // 恢复 段落
    private void addItemAtIndexR(String[] array) {
        // Appends each segment at the current end, so children follow the saved order. No spacer
        // blocks are added, a tag segment goes to index 1 wherever it appears, and unknown or
        // empty segments are skipped.
        for (String mTag : array) {
            int count = allLayout.getChildCount();
            if (mTag.startsWith(TAG_TEXT))
                addEditTextAtIndexR(count, mTag.substring(5));
            else if (mTag.startsWith(TAG_IMAGE) || mTag.startsWith(TAG_DRAWING))
                addImageViewAtIndexR(count, mTag.substring(5));
            else if (mTag.startsWith(TAG_MAP))
                addMapLocationAtIndexR(count, mTag.substring(5));
            else if (mTag.startsWith(TAG_VIDEO))
                addVideoAtIndexR(count, mTag.substring(5));
            else if (mTag.startsWith(TAG_YOUTUBE))
                addYouTubeAtIndexR(count, mTag.substring(5));
            else if (mTag.startsWith(TAG_AUDIO))
                addAudioViewAtIndexR(count, mTag.substring(5));
            else if (mTag.startsWith(TAG_FILE))
                addFileAtIndexR(count, mTag.substring(5));
            else if (mTag.startsWith(TAG_TAG))
                addTagAtIndexR(mTag.substring(5));
        }
    }

    // 恢复 段落:EditText
    private void addEditTextAtIndexR(int count, final String charformat) {
        // Loads the HTML with timestamps and links before attaching the block, then attaches it
        // with the transition detached.
        AREditText editText = createEditText();
        setDecoTimes(editText, charformat);
        allLayout.setLayoutTransition(null);
        allLayout.addView(editText, count); // 添加EditText
        allLayout.setLayoutTransition(mTransitioner);
    }

    // 分享文本内容
    public void insertShareText(String shareText) {
        // Replaces the focused block's whole text rather than inserting at the caret, and moves
        // the caret to the end; empty text does nothing.
        if (!TextUtils.isEmpty(shareText)) {
            lastFocusEdit.setText(shareText);
            lastFocusEdit.setSelection(lastFocusEdit.length());
        }
    }

    // 获取第一个 AREditText
    private AREditText getFirstEdit() {
        // First body block from index 1, or null.
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof AREditText) {
                return (AREditText) view;
            }
        }
        return null;
    }

    // 设置第一个 AREditText 聚焦
    public void setFirstEditFocus() {
        // Nothing happens when there is no body block.
        AREditText txt = getFirstEdit();
        if (txt != null) {
            txt.requestFocus();
            txt.setSelection(0);
            lastFocusEdit = txt;
        }
    }

    // 获取最后一个 AREditText
    private AREditText getLastEdit() {
        // Last body block, scanning down to index 1, or null; the title is never returned.
        for (int i = allLayout.getChildCount() - 1; i >= 1; i--) {
            View view = allLayout.getChildAt(i);
            if (view instanceof AREditText) {
                return (AREditText) view;
            }
        }
        return null;
    }

    // 最后一个 AREditText 填满剩余空间，其余为自适应高度
    private void editLayoutParams() {
        // Walking from the bottom, the last text block gets MATCH_PARENT height, so with
        // fillViewport it stretches over the remaining screen and takes taps below the content;
        // the other blocks wrap their text.
        LinearLayout.LayoutParams lpf = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int count = allLayout.getChildCount();
        int index = 0;
        for (int i = count - 1; i >= 1; i--) {
            View v = allLayout.getChildAt(i);
            if (v instanceof AREditText) {
                AREditText txt = (AREditText) v;
                if (index == 0) {
                    txt.setLayoutParams(lpf);
                } else {
                    txt.setLayoutParams(lps);
                }
                index++;
            }
        }
    }

    // 判断是否有图片
    public boolean hasImageView() {
        // Counts photos only, so an existing drawing does not stop the first photo from becoming
        // primary by default.
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof RelativeLayout && view.getTag().equals(TAG_IMAGE)) {
                return true;
            }
        }
        return false;
    }

    // 第一个图片设为主页图片
    public void firstImagePrimary() {
        // Marks the first photo card primary without clearing the others; callers use it after the
        // primary card was removed.
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof RelativeLayout && view.getTag().equals(TAG_IMAGE)) {
                ImageView primary = view.findViewById(R.id.editor_image_primary);
                primary.setSelected(true);
                break;
            }
        }
    }

    // 非主页图片
    public void unselectedPrimary() {
        // Clears the primary flag on every photo card.
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof RelativeLayout && view.getTag().equals(TAG_IMAGE)) {
                ImageView primary = view.findViewById(R.id.editor_image_primary);
                primary.setSelected(false);
            }
        }
    }

    // 获取主页图片
    public int getPrimaryIndex() {
        // Returns the child index of the first selected photo card, counting the header as 0, or
        // -1 when none is marked.
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof RelativeLayout && view.getTag().equals(TAG_IMAGE)) {
                ImageView primary = view.findViewById(R.id.editor_image_primary);
                if (primary.isSelected()) {
                    return i;
                }
            }
        }
        return -1;
    }

    // 查看模式
    public void viewMode() {
        // Read-only presentation. Body blocks become unfocusable with clickable links, and double
        // taps go to gestureDetector when the DOUBLE_TAP preference is on. Card controls are
        // hidden, video titles are locked with no hint, and tag taps are disabled.
        setTitleMode(false);

        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof AREditText) {
                AREditText txt = (AREditText) view;
                initMovementMethod(txt);
                setAreMode(txt, false);
                if (Utils.pref.getBoolean("DOUBLE_TAP", true)) {
                    // Returns the detector's result, so a consumed double tap does not reach the
                    // text view.
                    txt.setOnTouchListener((v, event) -> gestureDetector != null ? gestureDetector.onTouchEvent(event) : true);
                }
            } else if (view instanceof RelativeLayout) {
                if (view.getTag().equals(TAG_IMAGE) || view.getTag().equals(TAG_DRAWING)) {
                    view.findViewById(R.id.editor_image_primary).setVisibility(View.GONE);
                    view.findViewById(R.id.editor_image_menu).setVisibility(View.GONE);
                    view.findViewById(R.id.editor_image_crop).setVisibility(View.GONE);
                    view.findViewById(R.id.editor_image_down).setVisibility(View.GONE);
                    view.findViewById(R.id.editor_image_up).setVisibility(View.GONE);
                } else if (view.getTag().equals(TAG_MAP)) {
                    view.findViewById(R.id.location_menu).setVisibility(View.GONE);
                } else if (view.getTag().equals(TAG_YOUTUBE)) {
                    view.findViewById(R.id.youtube_menu).setVisibility(View.GONE);
                }
            } else if (view instanceof FrameLayout) {
                if (view.getTag().equals(TAG_VIDEO)) {
                    view.findViewById(R.id.video_menu).setVisibility(View.GONE);
                    EditText editText = view.findViewById(R.id.video_title);
                    editText.setHint("");
                    setAreMode(editText, false);
                } else if (view.getTag().equals(TAG_AUDIO)) {
                    view.findViewById(R.id.audio_menu).setVisibility(View.GONE);
                } else if (view.getTag().equals(TAG_FILE)) {
                    view.findViewById(R.id.file_menu).setVisibility(View.GONE);
                }
            } else if (view instanceof LinearLayout) {
                if (view.getTag().equals(TAG_TAG)) {
                    TagContainerLayout containerLayout = view.findViewById(R.id.tag_container);
                    containerLayout.setOnTagClickListener(null);
                }
            }
        }
    }

    // 编辑模式
    public void editMode() {
        // Reverses viewMode. Image menus are reset to their closed icon, and crop and move stay
        // hidden until a menu is opened again. Primary toggles return only on photos, and tag taps
        // open the tag screen.
        setTitleMode(true);

        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof AREditText) {
                AREditText txt = (AREditText) view;
                setAreMode(txt, true);
                if (Utils.pref.getBoolean("DOUBLE_TAP", true)) {
                    // Returns false, so touches reach the text view for normal editing.
                    txt.setOnTouchListener((v, event) -> false);
                }
            } else if (view instanceof RelativeLayout) {
                if (view.getTag().equals(TAG_IMAGE) || view.getTag().equals(TAG_DRAWING)) {
                    ImageView primary = view.findViewById(R.id.editor_image_primary);
                    primary.setVisibility(view.getTag().equals(TAG_IMAGE) ? View.VISIBLE : View.GONE);
                    ImageView menu = view.findViewById(R.id.editor_image_menu);
                    menu.setBackgroundResource(R.drawable.ic_photo_menu_s);
                    menu.setSelected(false);
                    menu.setVisibility(View.VISIBLE);
                } else if (view.getTag().equals(TAG_MAP)) {
                    view.findViewById(R.id.location_menu).setVisibility(View.VISIBLE);
                } else if (view.getTag().equals(TAG_YOUTUBE)) {
                    view.findViewById(R.id.youtube_menu).setVisibility(View.VISIBLE);
                }
            } else if (view instanceof FrameLayout) {
                if (view.getTag().equals(TAG_VIDEO)) {
                    view.findViewById(R.id.video_menu).setVisibility(View.VISIBLE);
                    EditText editText = view.findViewById(R.id.video_title);
                    editText.setHint(getContext().getString(R.string.diary_34));
                    setAreMode(editText, true);
                } else if (view.getTag().equals(TAG_AUDIO)) {
                    view.findViewById(R.id.audio_menu).setVisibility(View.VISIBLE);
                } else if (view.getTag().equals(TAG_FILE)) {
                    view.findViewById(R.id.file_menu).setVisibility(View.VISIBLE);
                }
            } else if (view instanceof LinearLayout) {
                if (view.getTag().equals(TAG_TAG)) {
                    TagContainerLayout containerLayout = view.findViewById(R.id.tag_container);
                    containerLayout.setOnTagClickListener((position, tagText, isTagSelected) -> {
                        ((TagNAddActivity) getContext()).addTags();
                    });
                }
            }
        }

    }
    /**
     * Must be called before inserts and card taps, which use the activity for dialogs, animations,
     * players and resource lookups.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    // 设置聚焦工具栏
    public void setAREToolbar(ARE_Toolbar editorBar) {
        // Binds the toolbar to the first body block and makes that block the insert target; a body
        // block must exist, which addFirstEdit ensures for a new editor.
        this.editorBar = editorBar;
        AREditText txt = getFirstEdit();
        editorBar.setEditText(txt);
        lastFocusEdit = txt;
        lastFocusEdit.setFixedToolbar(editorBar);
    }

    public void setUpTitle() {
        // The title lives in the header and is styled separately from the body blocks.
        AREditText txt = getTitleEdit();
        txt.setTypeface(typeface); // The font lineSpacingMulti textColor need to be set
        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        txt.setTextColor(txtColorId);
        // When the title gains focus, the toolbar edits the title, but lastFocusEdit moves to the
        // last body block, so media and links inserted meanwhile go into the body.
        txt.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                lastFocusEdit = getLastEdit();
                editorBar.setEditText(txt);
                txt.setFixedToolbar(editorBar);
            }
        });
    }

    public AREditText getTitleEdit() {
        // The title is found by id inside child 0.
        View view = allLayout.getChildAt(0);
        return view.findViewById(R.id.d_title);
    }

    public void setAreMode(EditText editText, boolean isEdit) {
        // Toggles the four input flags together; false makes the field read-only while it still
        // displays its text.
        editText.setFocusable(isEdit);
        editText.setFocusableInTouchMode(isEdit);
        editText.setClickable(isEdit);
        editText.setLongClickable(isEdit);
    }

    public void setTitleMode(boolean isEdit) {
        // In read mode the title also gets the link movement method.
        AREditText txt = getTitleEdit();
        if (!isEdit) initMovementMethod(txt);
        setAreMode(txt, isEdit);
    }

    /**
     * Reads the editor defaults from preferences and the theme. Horizontal card padding is 17 dp
     * in dark themes and 12 dp otherwise. Existing views are not restyled.
     */
    public void defaultAreData(Context con) {
        // 更新字体
        typeface = defaultTypeface();
        txtColorId = ContextCompat.getColor(con, R.color.black_01);
        align = defaultTextAlign();
        fontSize = Utils.getPrefsFontSize();
        spacing = Utils.pref.getFloat("lineSpacing", 1);
        timeTypeface = defaultTimeTypeface();
        timestampColor = Utils.pref.getString("timestampColor", "timestamp_01");
        oldLinkify = Utils.pref.getBoolean("DIARYLINK", true);
        isDarkTheme = ThemeUtils.isDarkTheme(con);
        horPadding = Utils.dp2px(isDarkTheme ? 17 : 12);
        verPadding = Utils.sp2px(6);
        bdPadding = getResources().getDimensionPixelSize(R.dimen.dimen_5);
    }

    /**
     * 设置字体、文字颜色、对齐、背景色和时间戳颜色
     */
    public void setAreData(Typeface typeface, int txtColorId, int align, String bgColor, String timestampColor) {
        // Stores the style for blocks created later; existing blocks keep their look. txtColorId
        // arrives as a colour resource id and is resolved here.
        this.typeface = typeface;
        this.txtColorId = ContextCompat.getColor(getContext(), txtColorId);
        this.align = align;
        this.bgColor = bgColor;
        this.timestampColor = timestampColor;
    }

    public Typeface defaultTypeface() {
        // The saved user font is used only when keepUserFont is on; otherwise "Default" is passed.
        String keepUserFont = Utils.pref.getBoolean("keepUserFont", false) ? Utils.pref.getString("userFont", "Default") : "Default";
        return Utils.getStringTypeface(keepUserFont);
    }

    public void updateTypeface(Typeface typeface) {
        // Applies to the title and to every body block; new blocks pick it up through the field.
        this.typeface = typeface;
        AREditText txt = getTitleEdit();
        txt.setTypeface(typeface);
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof AREditText) {
                AREditText mAREText = (AREditText) view;
                mAREText.setTypeface(typeface);
            }
        }
    }

    public Typeface defaultTimeTypeface() {
        // Preference 1 selects the bundled Roboto font, 2 the system serif, and any other value
        // the app typeface.
        int rootPrefsFont = Utils.pref.getInt("timestampFont", 0);
        switch (rootPrefsFont) {
            case 1: return ResourcesCompat.getFont(getContext(), R.font.roboto);
            case 2: return Typeface.SERIF;
            default: return Utils.appTypeface;
        }
    }

    public int defaultTextAlign() {
        // Side effect: writes Utils.txtAlign. "center" maps to CENTER_HORIZONTAL, "right" to END,
        // and any other value to START.
        if (Utils.pref.getBoolean("keepUserAlign", false))
            Utils.txtAlign = Utils.pref.getString("userAlign", "left");
        else
            // 重新设置值
            Utils.txtAlign = "left";
        switch (Utils.txtAlign) {
            case "center":
                return Gravity.CENTER_HORIZONTAL;
            case "right":
                return Gravity.END;
            default:
                return Gravity.START;
        }
    }

    /**
     * 更新字体对齐
     */
    public void updateTextAlign(int align) {
        // Stores the gravity for new blocks and applies it to the existing body blocks; the title
        // keeps its own.
        this.align = align;
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof AREditText) {
                ((AREditText) view).setGravity(align);
            }
        }
    }

    /**
     * 行间距
     */
    public void updateLineSpacing(float spacing) {
        // A multiplier with zero extra spacing, stored for new blocks and applied to the existing
        // body blocks.
        this.spacing = spacing;
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof AREditText) {
                ((AREditText) view).setLineSpacing(0.0f, spacing);
            }
        }
    }

    /**
     * 设置背景色
     */
    public void setBgColor(String bgColor) {
        // Only stores the name for cards built later; setBgColorInvalidate repaints existing
        // views.
        this.bgColor = bgColor;
    }

    /**
     * 更新文本、录音和文件视图的背景色
     */
    public void setBgColorInvalidate(String bgColor) {
        // Repaints existing text blocks, audio cards and file cards, including players inside file
        // cards. It does not store the colour, so setBgColor is also needed for cards built later.
        for (int j = 1; j < allLayout.getChildCount(); j++) {
            View view = allLayout.getChildAt(j);
            if (view instanceof AREditText) {
                AREditText editText = (AREditText) view;
                LineEditText mLEText = (LineEditText) editText;
                mLEText.setLineBgColorInvalidate(bgColor);
            } else if (view instanceof FrameLayout) {
                if (view.getTag().equals(TAG_AUDIO)) { // R.layout.tagn_add_audioview
                    AudioPlayback audioPlayback = view.findViewById(R.id.audioPlayback);
                    audioPlayback.setAudioBackground(bgColor);
                } else if (view.getTag().equals(TAG_FILE)) {
                    ImageView fileBg = view.findViewById(R.id.file_bg);
                    setFileViewBackground(fileBg, bgColor);
                    AudioPlayback audioPlayback = getChildAudioPlayback((FrameLayout)view);
                    if (audioPlayback != null) {
                        audioPlayback.setAudioBackground(bgColor);
                    }
                }
            }
        }
    }

    public void setFileViewBackground(ImageView file_bg, String bgColor) {
        // Acts only when the theme uses background colours. "white" makes the background
        // transparent; any other name looks up the colour resource named bgColor plus "_10" and
        // tints a pattern with it, mutating the drawable first so the shared instance keeps its
        // colours.
        if (file_bg != null && ThemeUtils.isBgColor(activity)) {
            if (!bgColor.equals("white")) {
                int id = activity.getResources().getIdentifier(bgColor+"_10", "color", activity.getPackageName());
                Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.pattern_07c);
                if (drawable != null) {
                    drawable.mutate().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(activity, id), PorterDuff.Mode.SRC_IN));
                    file_bg.setBackground(drawable);
                }
            } else {
                file_bg.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * 清空子视图,新建时初始化第一个AREditText
     */
    public void removeChildViews() {
        // Removes every child after the header, the tag row included, then adds a fresh first
        // block.
        for (int i = allLayout.getChildCount() - 1; i >= 1; i--) {
            View view = allLayout.getChildAt(i);
            allLayout.removeView(view);
        }
        addFirstEdit(); // 添加首个AREditText进入编辑
    }

    /**
     * 重绘 headerView
     */
    public void refreshHeaderView() {
        View view = allLayout.getChildAt(0);
        // Only requests a redraw of the header.
        view.invalidate();
    }

    public void clearFocusEditor() {
        // Drops focus from the current insert target; the card menus call this before revealing
        // their buttons.
        lastFocusEdit.clearFocus();
    }

    public int getEditorSelectionStart() {
        return lastFocusEdit.getSelectionStart();
    }

    public int getEditorSelectionEnd() {
        return lastFocusEdit.getSelectionEnd();
    }

    public void setEditorSelection(int start, int end) {
        // Applies only when nothing is selected, so an existing range is not overwritten.
        if (lastFocusEdit.getSelectionStart() == lastFocusEdit.getSelectionEnd()) {
            lastFocusEdit.setSelection(start, end);
        }
    }

    // 退出 youtube 全屏，有全屏时返回 true
    public boolean clearFullScreen() {
        // Leaves full screen on the first YouTube card that reports it and returns true; returns
        // false when no card is full screen.
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof RelativeLayout && view.getTag().equals(TAG_YOUTUBE)) {
                DataCardView youtube_cardView = view.findViewById(R.id.youtube_cardView);
                if (youtube_cardView.isFullscreen()) {
                    youtube_cardView.getYoutubePlayer().toggleFullscreen();
                    youtube_cardView.setFullscreen(false);
                    return true;
                }
            }
        }
        return false;
    }

    public void areStartMonitor() {
        // Restarts monitoring on every body block; the title is not included.
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof AREditText) {
                AREditText editText = (AREditText) view;
                editText.startMonitor();
            }
        }
    }

    public void areStopMonitor() {
        // Pauses monitoring on every body block, as inserts and merges do before changing text.
        for (int i = 1; i < allLayout.getChildCount(); i++) {
            View view = allLayout.getChildAt(i);
            if (view instanceof AREditText) {
                AREditText editText = (AREditText) view;
                editText.stopMonitor();
            }
        }
    }

    /**
     * rtrim：从后面切除空格
     */
    public Editable rtrim(CharSequence source) {
        // Drops trailing characters at or below the space character, so newlines and tabs go too.
        // The result is cast to Editable, so the source's subSequence must return an Editable.
        // Example: "ab \n" becomes "ab".
        int i = source.length();
        while ((i > 0) && (source.charAt(i - 1) <= ' ')) {
            i--;
        }
        return (Editable) source.subSequence(0, i);
    }

    /**
     * ltrim：从前面切除空格
     */
    public Editable ltrim(CharSequence source) {
        // Drops leading characters at or below the space character, with the same Editable cast.
        // Example: "\n  cd" becomes "cd".
        int i = 0;
        int len = source.length();
        while ((i < len) && (source.charAt(i) <= ' ')) {
            i++;
        }
        return (Editable) source.subSequence(i, len);
    }

    // 双击 RichTextEditor 进入编辑
    public class DoubleTabGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true from onDown lets the detector keep receiving the gesture, so a double tap
         * can be recognised.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * A double tap on a body block in view mode asks the activity to switch to editing.
         */
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            ((TagNAddActivity) getContext()).EditDiary();
            return true;
        }
    }

}
