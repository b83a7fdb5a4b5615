/*
 * Lays out a single diary entry as printable pages and hands them to the Android print framework.
 * onLayout works on a background thread. It splits the diary's HTML into marker-tagged segments,
 * builds one inflated view per header, text chunk, photo, map, address, video thumbnail or link,
 * and packs these views onto page views by subtracting each view's height from a remaining-height
 * budget. Long text is first cut into page-sized chunks by stringDisplayed. onWrite then measures
 * each requested page view, draws it onto a PrintedPdfDocument page and writes the file. Page
 * size, the page-view list and the document are shared fields, so onLayout has to finish before
 * onWrite draws.
 */
package com.bridavik.print;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.bridavik.helper.AsyncTaskExecutorService;
import com.bridavik.lib.bitmap.BitmapUtils;
import com.bridavik.lib.textspan.TextDecorator;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Emotion;
import com.bridavik.utils.HolidayUtils;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

public class SummaryPDFAdapter extends PrintDocumentAdapter {
    private Activity activity;
    private Diary diary;

    /**
     * PRINT_MODE starts a new page when content overflows. PREVIEW_MODE never does, so a view that
     * does not fit on the first page is not added and a preview always has one page.
     */
    private int mode;
    private static final int PREVIEW_MODE = 0;
    private static final int PRINT_MODE = 1;

    /**
     * isLocation, isVideo and isBg gate the map and address blocks, the video blocks and the
     * background tint. isStyle keeps HTML spans in text, and isFont picks the diary's own font
     * instead of the app font.
     */
    private boolean isLocation, isVideo, isBg, isYoutube;
    private boolean isStyle, isFont;

    private Typeface typeface = Typeface.DEFAULT;
    private Typeface timeTypeface = Typeface.DEFAULT;
    private int gravity;
    private int textColorID;
    private int colorId;
    private int drawableResId;

    private String language;
    private boolean isJaZhLanguage;

    /**
     * Paper margins in pixels, read from preferences given in dp.
     */
    private int PADDING_LEFT_PX;
    private int PADDING_TOP_PX;

    /**
     * Padding inside each content view, subtracted when computing the text width and the line
     * budget.
     */
    private int PADDING_VIEW_LEFT_PX;
    private int PADDING_VIEW_TOP_PX;

    /**
     * TEXT_HEIGHT is one line's height as last set by getMaxLineCount. textLine and isTv pass a
     * text chunk's line count from addNote to addViewToPage for the next view only.
     */
    private double TEXT_HEIGHT;
    /**
     * mRenderPageHeight is the vertical space still free on the page being filled; getPdfPageView
     * resets it and addViewToPage consumes it.
     */
    private int mRenderPageHeight, textLine = 0;
    private boolean isTv;
    /**
     * Closed and set to null after every write or cancel, and recreated on demand.
     */
    private PrintedPdfDocument mPdfDocument;
    private PrintAttributes mPrintAttributes;
    private LayoutInflater mInflater;
    /**
     * mPdfPageView is the page currently being filled; it only enters mPdfPageViews when it
     * overflows or when layout ends.
     */
    private ViewGroup mPdfPageView;
    /**
     * Page size in PDF units, computed in onLayout from the paper size and screen density. Every
     * view is measured against it.
     */
    private double PDF_PAGE_WIDTH, PDF_PAGE_HEIGHT;

    private List<View> mPdfPageViews = null;

    private TextView r_month, r_day, r_week, r_year, r_text, r_title;
    private ImageView r_line, r_weather, r_emoji, r_category_img, r_category_bg, r_star;

    /**
     * Chunk tables, rebuilt for each text block: page index as a string mapped to "start∏end"
     * character offsets, and the same index mapped to the wrapped line count.
     */
    private Map<String, String> mPages = new HashMap<>();
    private Map<String, Integer> mLines  = new HashMap<>();

    /**
     * Print mode with every optional block included.
     */
    public SummaryPDFAdapter(Activity activity, Diary diary) {
        this.activity = activity;
        this.diary = diary;

        isLocation = true;
        isVideo = true;
        isBg = true;
        isStyle = true;
        isFont = true;

        mode = PRINT_MODE;

        init();
    }

    /**
     * Preview mode, with the caller choosing which optional blocks appear.
     */
    public SummaryPDFAdapter(Activity activity, Diary diary,
                             boolean isLocation, boolean isVideo, boolean isBg,
                             boolean isStyle, boolean isFont) {
        this.activity = activity;
        this.diary = diary;

        this.isLocation = isLocation;
        this.isVideo = isVideo;
        this.isBg = isBg;
        this.isStyle = isStyle;
        this.isFont = isFont;

        mode = PREVIEW_MODE;

        init();
    }

    /**
     * Margins come from preferences in dp (40 at left and right and 20 at top by default) and are
     * converted to pixels. For Japanese and Chinese locales, stringDisplayed skips its
     * word-boundary adjustment.
     */
    public void init() {
        PADDING_LEFT_PX = Utils.dp2px(Utils.pref.getInt("PRINT_PAPER_LEFT_MARGIN",40));
        PADDING_TOP_PX = Utils.dp2px(Utils.pref.getInt("PRINT_PAPER_TOP_MARGIN",20));

        PADDING_VIEW_LEFT_PX = activity.getResources().getDimensionPixelSize(R.dimen.dimen_16);
        PADDING_VIEW_TOP_PX = activity.getResources().getDimensionPixelSize(R.dimen.dimen_8s);

        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        language = activity.getResources().getConfiguration().locale.getLanguage();
        isJaZhLanguage = language.equals("ja") || language.equals("zh");
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback,
                         Bundle metadata) {

        // MediaSize dimensions are in mils, thousandths of an inch.
        int paperWidth = newAttributes.getMediaSize().getWidthMils();
        int paperHeight = newAttributes.getMediaSize().getHeightMils();

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // A 480-dpi screen gives a density of 2.4, and a 240-dpi screen gives 1.2.
        double density = (metrics.densityDpi * 2.40) / 480.0;

        // In portrait, scaling by the A4 width over the paper width makes PDF_PAGE_WIDTH equal to
        // the A4 value for every paper size. Layouts keep the same width, and only the height
        // follows the paper's aspect ratio.
        if(newAttributes.getMediaSize().isPortrait()) {
            density = density * (double) PrintAttributes.MediaSize.ISO_A4.getWidthMils() / (double) paperWidth;
        }

        // Mils divided by 1000 give inches, and multiplying by 72 gives points. With density 2.4
        // and the A4 factor at 1, each inch of paper becomes 2.4 × 72 = 172.8 units.
        PDF_PAGE_WIDTH = (double) paperWidth * density / 1000d * 72d;
        PDF_PAGE_HEIGHT = (double) paperHeight * density / 1000d * 72d;

        // Create a new PdfDocument with the requested page attributes
        mPrintAttributes = newAttributes;
        // Any document left from an earlier layout is closed before the new one is created.
        ClosePDFDocument();
        mPdfDocument = new PrintedPdfDocument(activity, newAttributes);

        // Respond to cancellation request
        if (cancellationSignal.isCanceled()) {
            // Cancellation is checked only here. Once the background layout starts, it runs to
            // completion.
            callback.onLayoutCancelled();
            return;
        }

        new AsyncTaskExecutorService<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void voids) {
                boolean success;
                try {
                    // Has to run before any view is built, because every content view reads the
                    // typeface, gravity, colours and timestamp resources it sets.
                    initData();

                    mPdfPageViews = new ArrayList<>();
                    // Starts the first page and resets the remaining-height budget to a full page.
                    mPdfPageView = getPdfPageView(0);

                    //<<<<<<<<<<<<<<<<<<<< Header 설정 >>>>>>>>>>>>>>>>>>>>>>//
                    View headerView = getSummaryHeaderView();
                    addViewToPage(headerView);

                    //일기 본문을 구분자(〔∵〕)로 나눔
                    String diaryContent = HtmlUtils.getDiaryHtml(diary);
                    // Each segment begins with a five-character marker (txt, img, dwg, map, vid or
                    // you in brackets), which substring(5) strips below.
                    String[] contentList = diaryContent.split("〔∵〕");

                    for (String contentSegment : contentList) {
                        if (contentSegment.startsWith("〔txt〕")) {
                            String string = contentSegment.substring(5);
                            // Removes font-size declarations so every run renders at the single
                            // print font size that stringDisplayed assumes when it counts lines.
                            string = string.replaceAll("<span style=\"font-size:(.*?)em;\"","<span style=\"color:#;\"");
                            Spanned noteString = HtmlUtils.fromHtml(activity, string);
                            // The text is not added here as one view. getSummaryNoteView splits it
                            // into page-sized chunks and addNote adds one view per chunk.
                            getSummaryNoteView(noteString);

                        } else if (contentSegment.startsWith("〔img〕") ||
                                contentSegment.startsWith("〔dwg〕")) {
                            //일기에 사진이 있는 경우
                            String fileName = contentSegment.substring(5);
                            if (fileName.contains("〔%〕")) fileName = fileName.split("〔%〕")[0]; //사진 제목 삭제
                            // loadBitmap returns null for missing or undecodable files, and those
                            // images are skipped.
                            Bitmap photo = loadBitmap(fileName);
                            if (photo != null) {
                                View photoView = getSummaryPhotoView(photo);
                                addViewToPage(photoView);
                            }

                        } else if (contentSegment.startsWith("〔map〕")) {
                            if (isLocation) {
                                String str = contentSegment.substring(5);
                                // The part before 〔%〕 holds the address, and only its first
                                // U+2015-separated piece is printed. An optional second part
                                // naming a file that starts with map_ is a stored map image,
                                // placed above the address.
                                String[] mapStr = str.split("〔%〕");
                                String[] jusoStr = mapStr[0].split("\u2015");
                                //배열의 길이로 지도와 주소 구분
                                if (mapStr.length > 1) { //지도가 있는 경우 지도 추가
                                    if (mapStr[1].startsWith("map_")) {
                                        Bitmap map = loadBitmap(mapStr[1]);
                                        if (map != null) {
                                            View mapView = getSummaryPhotoView(map);
                                            addViewToPage(mapView);
                                        }
                                    }
                                }

                                String address = jusoStr[0];
                                View addressView = getSummaryAddressView(address);
                                addViewToPage(addressView);
                            }

                        } else if (contentSegment.startsWith("〔vid〕")) {
                            //일기에 동영상이 있는 경우
                            if (isVideo) {
                                String str = contentSegment.substring(5);
                                // The -1 limit keeps a trailing empty string, so videoStr[1]
                                // exists even when the caption is empty. An empty caption is then
                                // skipped below.
                                String[] videoStr = str.split("〔%〕",-1);
                                String fileName = videoStr[0];
                                String txt = videoStr[1];

                                // A stored thumbnail has the video's name with .jpg in place of
                                // .mp4 and is kept in the photo directory.
                                String video_thumbnail = fileName.replace(".mp4",".jpg");
                                String thumbnail = PathUtils.DIRECTORY_PHOTO + video_thumbnail;
                                if (PathUtils.fileExists(thumbnail)) {//일기장 안에 thumbnail 이미지가 저장된 경우
                                    Bitmap thumbnail_bitmap = loadBitmap(video_thumbnail);
                                    if (thumbnail_bitmap != null) {
                                        View thumbnailView = getSummaryVideoView(thumbnail_bitmap);
                                        addViewToPage(thumbnailView);
                                    }
                                } else {  //thumbnail이 없는 경우 동영상에서 프레임을 추출
                                    String video = PathUtils.DIRECTORY_VIDEO + fileName;
                                    // getFrameAtTime takes its time in microseconds, and
                                    // OPTION_CLOSEST picks the frame nearest to it.
                                    Bitmap frame = getVideoFrame(video, Utils.mInterval);
                                    if (frame != null) {
                                        // Scaled like photos in loadBitmap: the content width
                                        // times PRINT_IMAGE_SCALE, with the height keeping the
                                        // aspect ratio. A 1920×1080 frame scaled to 600 wide
                                        // becomes 600×337.
                                        int width = (int) ((PDF_PAGE_WIDTH - PADDING_LEFT_PX * 2 - PADDING_VIEW_LEFT_PX * 2)
                                                * Utils.pref.getFloat("PRINT_IMAGE_SCALE",0.6f));
                                        frame = Bitmap.createScaledBitmap(frame, width, frame.getHeight()* width/ frame.getWidth(), true);

                                        View thumbnailView = getSummaryVideoView(frame);
                                        addViewToPage(thumbnailView);
                                    }
                                }

                                if (!TextUtils.isEmpty(txt)) {
                                    View videoView = getSummaryTextView(txt);
                                    addViewToPage(videoView);
                                }
                            }

                        } else if (contentSegment.startsWith("〔you〕")) {
                            String txt = contentSegment.substring(5);
                            // The link text is paginated and added like note text, but with the
                            // link colour, underline and weight applied.
                            getSummaryYoutubeView(txt);
                        }
                    }

                    // The last, partly filled page is added only here. Earlier pages are added by
                    // addViewToPage when they overflow.
                    mPdfPageViews.add(mPdfPageView);

                    success = true;
                } catch (Exception e) {
                    // Any exception in any segment fails the whole layout, and onPostExecute then
                    // reports onLayoutFailed.
                    success = false;
                    Log.e("exception",e.toString());
                }

                return success;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if(success) {
                    // The page count is the number of page views built, and the document name
                    // comes from getPdfName.
                    PrintDocumentInfo info = new PrintDocumentInfo
                            .Builder("diary_" + getPdfName(diary))
                            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                            .setPageCount(mPdfPageViews.size())
                            .build();
                    // Passing true marks the content as changed, so the framework asks for a new
                    // write.
                    callback.onLayoutFinished(info, true);
                } else {
                    callback.onLayoutFailed(null);
                }
            }
        }.execute();
    }

    @Override
    public void onWrite(final PageRange[] pageRanges, final ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, final WriteResultCallback callback) {
        // Respond to cancellation request
        cancellationSignal.setOnCancelListener(() -> {
            // ClosePDFDocument takes the same lock the write holds, so a cancel during writing
            // waits until the write has released the document.
            ClosePDFDocument();
            callback.onWriteCancelled();
        });

        new AsyncTaskExecutorService<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void voids) {
                boolean success;
                // Locks the adapter, the same monitor ClosePDFDocument is synchronized on, so the
                // document cannot be closed while pages are drawn or written.
                synchronized (SummaryPDFAdapter.this) {
                    if (mPdfDocument == null) {
                        // The document is recreated here when an earlier write or cancel closed
                        // it, using the attributes saved by onLayout.
                        mPdfDocument = new PrintedPdfDocument(activity, mPrintAttributes);
                    }
                    writePDFDocument(pageRanges, mPdfDocument);

                    try {
                        mPdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
                        success = true;
                    } catch (Exception e) {
                        callback.onWriteFailed(e.toString());
                        success = false;
                    } finally {
                        // The document is closed and released after every write attempt, and the
                        // next write creates it again.
                        ClosePDFDocument();
                    }
                }

                callback.onWriteFinished(pageRanges);

                return success;
            }

            @Override
            protected void onPostExecute(Boolean success) {

            }
        }.execute();
    }

    /**
     * Draws each requested page view onto its own PDF page. Page indexes are 0-based when checked
     * against PageRange and 1-based in PageInfo.
     */
    private void writePDFDocument(PageRange[] pageRanges, PrintedPdfDocument document) {
        for (int i = 0; i < mPdfPageViews.size(); i++) {
            if (pageRangesContainPage(i, pageRanges)) {
                View view1 = mPdfPageViews.get(i);

                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder((int) PDF_PAGE_WIDTH, (int) PDF_PAGE_HEIGHT, i+1).create();
                PdfDocument.Page page = document.startPage(newPage);

                // get canvas to draw on
                Canvas canvas = page.getCanvas();

                int pageWidth = canvas.getWidth();
                int pageHeight = canvas.getHeight();
                // Page views are never attached to a window, so they must be measured and laid out
                // exactly to the canvas size before draw renders anything.
                int width = View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.EXACTLY);
                int height = View.MeasureSpec.makeMeasureSpec(pageHeight, View.MeasureSpec.EXACTLY);

                view1.measure(width, height);
                view1.layout(0, 0, pageWidth, pageHeight);
                view1.draw(canvas);

                // finish the page
                document.finishPage(page);
            }
        }
    }

    /**
     * Both ends are inclusive, so PageRange.ALL_PAGES (0 to Integer.MAX_VALUE) matches every page.
     */
    private boolean pageRangesContainPage(int page, PageRange[] pageRanges) {
        for (PageRange pageRange : pageRanges) {
            if(page >= pageRange.getStart() && page <= pageRange.getEnd()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Setting the field to null lets onWrite see that it must create a new document before its
     * next write.
     */
    private synchronized void ClosePDFDocument() {
        if(mPdfDocument != null) {
            mPdfDocument.close();
            mPdfDocument = null;
        }
    }

    /**
     * Inflates a fresh page, applies the margins and an optional background tint, and resets
     * mRenderPageHeight to the usable height.
     */
    private ViewGroup getPdfPageView(int mode) {
        ViewGroup pdfPage = (ViewGroup) mInflater.inflate(R.layout.pdf_page, null);

        // The bottom padding is capped at dimen_8s, while the height budget set below still
        // subtracts the top margin twice.
        int bottomPadding = Math.min(PADDING_TOP_PX, activity.getResources().getDimensionPixelSize(R.dimen.dimen_8s));
        pdfPage.setPadding(PADDING_LEFT_PX, PADDING_TOP_PX, PADDING_LEFT_PX, bottomPadding);

        if (isBg) {
            LinearLayout line = pdfPage.findViewById(R.id.pdf_page);
            String color;
            if (TextUtils.isEmpty(diary.getBgColor())) {
                color = Utils.COLOR_00C;
            } else {
                color = diary.getBgColor();
            }

            // The tint applies only when the theme allows background colours and the colour is not
            // the default. It uses the _10 variant of the named colour resource.
            if (ThemeUtils.isBgColor(activity) && !color.equals(Utils.COLOR_00C)) {
                String colorResource = color + "_10";
                int bg = activity.getResources().getIdentifier(colorResource,"color",activity.getPackageName());
                line.setBackgroundResource(bg);
            }
        }

        int widthSpec = View.MeasureSpec.makeMeasureSpec((int) PDF_PAGE_WIDTH, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec((int) PDF_PAGE_HEIGHT, View.MeasureSpec.EXACTLY);
        // The page is measured to the full page size so its children can be added and drawn later
        // at that size.
        pdfPage.measure(widthSpec, heightSpec);

        mRenderPageHeight = (int) PDF_PAGE_HEIGHT - PADDING_TOP_PX*2;
        return pdfPage;
    }

    private void addViewToPage(View v) {
        int mViewHeight;
        // A text chunk, flagged by addNote, uses an estimated height of lines × TEXT_HEIGHT plus
        // vertical padding instead of its measured height. The flag is cleared so the estimate
        // covers only this one view.
        if (isTv) {
            mViewHeight = (int) ((double)textLine * TEXT_HEIGHT +PADDING_VIEW_TOP_PX*2);
            isTv = false;
        } else {
            mViewHeight = v.getMeasuredHeight();
        }

        // Example: with 300 px left, a 200 px view fits and leaves 100. In print mode a 400 px
        // view instead closes the page and goes first on a new one, whose budget drops by 400. A
        // view taller than a whole page still gets a new page of its own.
        if (mRenderPageHeight > mViewHeight) {
            mPdfPageView.addView(v);
            mRenderPageHeight -= mViewHeight;
        } else if (mode == PRINT_MODE){
            mPdfPageViews.add(mPdfPageView);
            mPdfPageView = getPdfPageView(1);
            mPdfPageView.addView(v);
            mRenderPageHeight -= mViewHeight;
        }
    }

    private View getSummaryHeaderView() {
        View headerView = mInflater.inflate(R.layout.pdf_header, null);

        FindPdfHeader(headerView);
        SetPdfHeader(diary);

        // Measured at page width with a height spec of 0, which is UNSPECIFIED. getMeasuredHeight
        // then gives the natural height that addViewToPage uses.
        headerView.measure(View.MeasureSpec.makeMeasureSpec((int) PDF_PAGE_WIDTH,View.MeasureSpec.EXACTLY), 0);
        return headerView;
    }

    private View getSummaryPhotoView(Bitmap bitmap) {
        View photoView = mInflater.inflate(R.layout.pdf_content_image, null);
        ImageView imageView = photoView.findViewById(R.id.pdf_image);
        imageView.setImageBitmap(bitmap);

        photoView.measure(View.MeasureSpec.makeMeasureSpec((int) PDF_PAGE_WIDTH,View.MeasureSpec.EXACTLY), 0);
        return photoView;
    }

    private View getSummaryAddressView(String address) {
        View addressView = mInflater.inflate(R.layout.pdf_content_address, null);
        TextView location = addressView.findViewById(R.id.pdf_address);
        location.setTypeface(typeface);
        location.setText(address);

        addressView.measure(View.MeasureSpec.makeMeasureSpec((int) PDF_PAGE_WIDTH,View.MeasureSpec.EXACTLY), 0);
        return addressView;
    }

    private View getSummaryVideoView(Bitmap bitmap) {
        View videoView = mInflater.inflate(R.layout.pdf_content_video, null);

        ImageView imageView = videoView.findViewById(R.id.pdf_image);
        ImageView play = videoView.findViewById(R.id.pdf_play);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) play.getLayoutParams();
        // The play icon is a square one fifth of the thumbnail width, so a 600 px wide thumbnail
        // gets a 120 px icon.
        params.width = bitmap.getWidth()/5;
        params.height = bitmap.getWidth()/5;

        imageView.setImageBitmap(bitmap);

        videoView.measure(View.MeasureSpec.makeMeasureSpec((int) PDF_PAGE_WIDTH,View.MeasureSpec.EXACTLY), 0);
        return videoView;
    }

    /**
     * Paginates the link text with a paint that carries the link styling. It then adds chunks cut
     * from a span-styled copy of the same text, so the offsets match.
     */
    private void getSummaryYoutubeView(String txt) {
        View noteView = mInflater.inflate(R.layout.pdf_content_text, null);
        TextView tv = noteView.findViewById(R.id.pdf_text);
        initYoutubeTextView(tv);

        // Sized against the remaining height, so the first chunk fills the rest of the current
        // page.
        ViewAndPaint pv = new ViewAndPaint(tv.getPaint(), getMaxLineCount(mRenderPageHeight, tv), txt);

        stringDisplayed(pv, tv);

        Spanned noteString = getYoutubeSpanned(txt);
        addNote(noteString);
    }

    private View getSummaryTextView(String txt){
        View videoView = mInflater.inflate(R.layout.pdf_content_text, null);
        TextView videoTxt = videoView.findViewById(R.id.pdf_text);
        videoTxt.setTypeface(typeface);
        videoTxt.setGravity(Gravity.CENTER_HORIZONTAL);
        videoTxt.setTextColor(ContextCompat.getColor(activity,R.color.date_grey));
        videoTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.pref.getInt("PRINT_FONT_SIZE",13));
        videoTxt.setLineSpacing(0, Utils.pref.getFloat("PRINT_LINE_SPACING",1.2f));
        videoTxt.setText(txt);

        videoView.measure(View.MeasureSpec.makeMeasureSpec((int) PDF_PAGE_WIDTH,View.MeasureSpec.EXACTLY), 0);
        return videoView;
    }

    /**
     * Only this TextView's paint and metrics are used, to measure the text. addNote inflates the
     * views that are actually placed.
     */
    private void getSummaryNoteView(Spanned noteString) {
        View noteView = mInflater.inflate(R.layout.pdf_content_text, null);
        TextView tv = noteView.findViewById(R.id.pdf_text);
        initTextView(tv);

        // Offsets are computed on the plain string and later applied to the Spanned, which holds
        // the same characters.
        ViewAndPaint pv = new ViewAndPaint(tv.getPaint(),getMaxLineCount(mRenderPageHeight, tv), noteString.toString());

        stringDisplayed(pv, tv);
        addNote(noteString);
    }

    /**
     * Example: a font top-to-bottom distance of 20 px with spacing multiplier 1.2 gives
     * TEXT_HEIGHT 24. With 1000 px of height and 16 px of vertical padding, (1000 − 32) / 24 =
     * 40.3, which rounds down to 40 lines.
     */
    private int getMaxLineCount(int height, TextView textView) {
        Paint.FontMetrics fm = textView.getPaint().getFontMetrics();
        TEXT_HEIGHT = Math.abs(fm.top - fm.bottom) * textView.getLineSpacingMultiplier();

        return (int) ((height - PADDING_VIEW_TOP_PX*2) / TEXT_HEIGHT);
    }

    // Splits the text into page-sized chunks and records each chunk's offsets and line count
    private void stringDisplayed(ViewAndPaint pv, TextView tv) {
        // Tables are replaced for each text block, so addNote sees only this block's chunks.
        mPages = new HashMap<>();
        mLines  = new HashMap<>();

        TextPaint mTextPaint = pv.paint;
        String pagingStr = pv.contentString;
        int maxLineCount = pv.maxLineCount;
        // When the current page has no room left, the first chunk is sized for a fresh page, and
        // addViewToPage will move it onto one.
        if(maxLineCount <= 0) {
            maxLineCount = getMaxLineCount((int) (PDF_PAGE_HEIGHT - PADDING_TOP_PX*2), tv);
        }

        int startOffset = 0; //Page start
        int pageNumber = 0;
        while (!TextUtils.isEmpty(pagingStr)) {
            // The ∏ sentinel line marks the end of the text, so the loop can stop there without
            // counting it as content.
            String str = pagingStr + "\n∏";
            String[] stringList = str.split("\n");

            int offset = 0;
            int charCount;
            int lineCount = 0;
            int lineIncreaseCount = 0;

            pageLoop:
            for (String line : stringList) {
                charCount = 0;
                // breakText returns how many characters fit in the content width, and each call
                // counts as one wrapped line.
                while(charCount < line.length()) {
                    // Stops at the line budget or at the sentinel, counting only the characters
                    // already consumed from the current line.
                    if(lineCount >= maxLineCount || line.equals("∏")){
                        offset += charCount;
                        break pageLoop;
                    }

                    charCount += mTextPaint.breakText(line.substring(charCount), true, (int) PDF_PAGE_WIDTH - PADDING_LEFT_PX*2 - PADDING_VIEW_LEFT_PX * 2, null);
                    lineCount += 1;
                }
                offset += charCount;
                lineIncreaseCount += 1;

                // An empty line adds a line only after text has started in this chunk. It ends the
                // chunk if the budget is already used.
                if(line.length() < 1) { //empty line
                    if(lineCount >= maxLineCount) { //초과
                        break;
                    }
                    if(lineCount > 0) {
                        lineCount += 1; //add empty line
                    }
                }
            }
            // split removed one newline between each pair of visited lines, so lineIncreaseCount −
            // 1 adds them back. For "ab\ncd" with room to spare, lines ab and cd give offset 4 and
            // count 2, so endOffset is 5, which is the whole text.
            int endOffset = offset + (lineIncreaseCount - 1);

            // Pulls the cut back to the last space when it falls inside a word. For "hello world"
            // cut after "hello wo", the next character r is not whitespace, so the chunk becomes
            // "hello" and the next one starts at " world". A cut at the very end is treated as
            // falling on a space.
            if(!isJaZhLanguage) {
                String subStr = pagingStr.substring(0,endOffset);
                char breakChar = (endOffset < pagingStr.length()) ? pagingStr.charAt(endOffset) : ' ';
                int lastSpaceIdx = subStr.lastIndexOf(" ");
                if(!Character.isWhitespace(breakChar) && lastSpaceIdx > 0) {
                    subStr = subStr.substring(0,lastSpaceIdx);
                }
                endOffset = subStr.length();
            }

            pagingStr = pagingStr.substring(endOffset);
            addPage(pageNumber, startOffset, (startOffset + endOffset), lineCount);

            pageNumber += 1;
            startOffset += endOffset;

            // Later chunks always go on fresh pages, so they get a full-page line budget.
            maxLineCount = getMaxLineCount((int) (PDF_PAGE_HEIGHT - (PADDING_TOP_PX*2)), tv);
        }
    }

    private void addPage(int pageNumber, int start, int endOffset, int lineCount) {
        String key = String.valueOf(pageNumber);

        // Offsets are absolute positions in the whole text, so getContents can slice the original
        // Spanned directly.
        String value = start + "∏" + endOffset;
        mPages.put(key, value);

        mLines.put(key, lineCount);
    }

    /**
     * Adds one text view per recorded chunk, in page order, so chunks after the first overflow
     * onto new pages.
     */
    private void addNote(Spanned noteString) {
        for(int pageNumber = 0; pageNumber < mPages.size(); pageNumber++) {
            isTv = true;
            // Makes addViewToPage use the line-count estimate for this view rather than its
            // measured height.
            textLine = mLines.get(String.valueOf(pageNumber));

            View noteView = mInflater.inflate(R.layout.pdf_content_text, null);
            TextView tv = noteView.findViewById(R.id.pdf_text);
            initTextView(tv);

            Spanned parsedString = getContents(pageNumber, noteString);
            // Timestamp decoration is applied per chunk, so a timestamp split across two chunks is
            // matched in neither.
            goDecoTimes(tv, parsedString);

            noteView.measure(View.MeasureSpec.makeMeasureSpec((int) PDF_PAGE_WIDTH,View.MeasureSpec.EXACTLY), 0);
            addViewToPage(noteView);
        }
    }

    private Spanned getContents(int pageNumber, Spanned noteContents) {
        String key = String.valueOf(pageNumber);
        // An index missing from the table yields an empty SpannableString.
        String value = mPages.get(key);

        if(value != null) {
            String[] split = value.split("∏");
            int startOffset = Integer.parseInt(split[0]);
            int endOffset = Integer.parseInt(split[1]);

            return (Spanned) noteContents.subSequence(startOffset, endOffset);
        }

        return new SpannableString("");
    }

    private void FindPdfHeader(View headerView){
        r_title = headerView.findViewById(R.id.r_title);
        r_text = headerView.findViewById(R.id.r_text);
        r_year = headerView.findViewById(R.id.r_year);
        r_month = headerView.findViewById(R.id.r_month);
        r_day = headerView.findViewById(R.id.r_day);
        r_week = headerView.findViewById(R.id.r_week);

        r_weather = headerView.findViewById(R.id.r_weather);
        r_emoji = headerView.findViewById(R.id.r_emotion);
        r_category_img = headerView.findViewById(R.id.r_category_img);

        r_category_bg = headerView.findViewById(R.id.r_category_bg);
        r_star = headerView.findViewById(R.id.r_star);
        r_line = headerView.findViewById(R.id.r_line);
    }

    /**
     * Has to follow FindPdfHeader, which fills the r_ view fields this method reads.
     */
    private void SetPdfHeader(Diary mDiary){
        //날짜 설정
        String Year = mDiary.getYear();
        String Month = mDiary.getMonth();
        String Day = mDiary.getDay();

        r_year.setText(Year);
        r_month.setText(Month);
        r_day.setText(Day);

        r_month.setBackgroundResource(R.drawable.circle_date_s);
        r_day.setBackgroundResource(R.drawable.circle_date_s);

        //요일 설정
        int week = getWeek(Year, Month, Day);
        setWeek(r_week, week);
        setDateColor(r_month, r_day,week);
        // Runs after setDateColor, so a holiday's red replaces the weekday colour.
        setHolidayDate(Year,Month, Day, r_month, r_day);
        setDateTypeface();

        r_year.setTypeface(typeface);
        r_week.setTypeface(typeface);
        r_text.setTypeface(typeface);
        r_title.setTypeface(typeface);

        r_title.setTextColor(ContextCompat.getColor(activity, textColorID));
        String titleString = mDiary.getTitle();

        Spanned titleSpan = HtmlUtils.fromHtml(activity, titleString);
        r_title.setText(titleSpan.toString());
        r_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.pref.getInt("PRINT_FONT_SIZE",13));

        //날씨 설정
        String imageName = mDiary.getWeather();
        // getIdentifier returns 0 when no drawable matches the name.
        int weathericon = activity.getResources().getIdentifier(imageName,"drawable",activity.getPackageName());
        r_weather.setImageResource(weathericon);

        //즐겨찾기 설정
        setStarColor(mDiary.getStar());

        //감정 설정
        if(Utils.isDisableEmotion){
            r_emoji.setVisibility(View.GONE);
        } else {
            Emotion emotion_value = Utils.db.getDiaryEmotion(mDiary.getID());
            int emotion = activity.getResources().getIdentifier(emotion_value.getEmotionIcon(),
                    "drawable",activity.getPackageName());
            r_emoji.setImageResource(emotion);

            int emotion_bg = activity.getResources().getIdentifier(emotion_value.getEmotionColor(),
                    "drawable",activity.getPackageName());
            r_emoji.setBackgroundResource(emotion_bg);
        }

        //카테고리 설정
        Category category_value = Utils.db.getDiaryCategory(mDiary.getID());
        int category_image = activity.getResources().getIdentifier(category_value.getCategoryImage(),
                "drawable",activity.getPackageName());
        r_category_img.setImageResource(category_image);

        String color = category_value.getCategoryColor();
        setCategoryColor(r_category_bg, color);

        // setLineBgColor may replace the date circles set above with the white variant.
        if (isBg) {
            if(TextUtils.isEmpty(mDiary.getBgColor())){
                setLineBgColor(Utils.COLOR_00C);
            }else{
                setLineBgColor(mDiary.getBgColor());
            }
        }
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and setWeek and setDateColor
     * rely on this numbering.
     */
    public int getWeek(String year, String month, String day) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date date;
        try {
            date = dateFormat.parse(year+"-"+month+"-"+day);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * The day is looked up in row week − 1 of the table. Column 0 holds Korean names, column 1
     * Japanese and column 2 all other languages.
     */
    private void setWeek(TextView tv, int week) {
        switch (language) {
            case "ko":
                tv.setText(HolidayUtils.Week[week-1][0]);
                break;
            case "ja":
                tv.setText(HolidayUtils.Week[week-1][1]);
                break;
            default:
                tv.setText(HolidayUtils.Week[week-1][2]);
                break;
        }
    }

    private void setDateColor(TextView month, TextView day, int week) {
        switch (week){
            case 1:{ //일요일
                month.setTextColor(ContextCompat.getColor(activity, R.color.red_c));
                day.setTextColor(ContextCompat.getColor(activity, R.color.red_c));
            }
            break;
            case 7:{ //토요일
                month.setTextColor(ContextCompat.getColor(activity, R.color.blue_c));
                day.setTextColor(ContextCompat.getColor(activity, R.color.blue_c));
            }
            break;
            default:{ //월~금요일
                month.setTextColor(ContextCompat.getColor(activity, R.color.black_01));
                day.setTextColor(ContextCompat.getColor(activity, R.color.black_01));
            }
            break;
        }
    }

    /**
     * Month and day are zero-padded, so 3 and 5 become 03 and 05. A holiday matches when any
     * stored entry contains the resulting year-month-day string.
     */
    public void setHolidayDate(String year, String month, String day, TextView t1, TextView t2) {
        Boolean isHoliday = Utils.pref.getBoolean("HOLIDAY",false);
        if(isHoliday) {
            int m = Integer.parseInt(month);
            int d = Integer.parseInt(day);
            String date = year + "-" + (m < 10 ? "0" + month:month) + "-" + (d < 10 ? "0" + day:day);

            if(!Utils.holidaysDate.isEmpty()) {
                for (String holidayDate : Utils.holidaysDate) {
                    if (holidayDate.contains(date)) {
                        t1.setTextColor(ContextCompat.getColor(activity, R.color.red_c));
                        t2.setTextColor(ContextCompat.getColor(activity, R.color.red_c));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Preference 1 selects Roboto, 2 selects the serif face, and any other value selects the app
     * typeface.
     */
    public void setDateTypeface() {
        Typeface dateFont;
        switch (Utils.pref.getInt("dateFont",0)){
            case 1:
                dateFont = ResourcesCompat.getFont(activity, R.font.roboto);
                break;
            case 2:
                dateFont = Typeface.SERIF;
                break;
            default:
                dateFont = Utils.appTypeface;
                break;
        }

        r_month.setTypeface(dateFont);
        r_day.setTypeface(dateFont);
    }

    /**
     * Same choice as setDateTypeface, applied to timestamps; initData stores the result for the
     * timestamp decoration.
     */
    public Typeface defaultTimeTypeface() {
        Typeface timeFont;
        switch (Utils.pref.getInt("timestampFont",0)){
            case 1:
                timeFont = ResourcesCompat.getFont(activity, R.font.roboto);
                break;
            case 2:
                timeFont = Typeface.SERIF;
                break;
            default:
                timeFont = Utils.appTypeface;
                break;
        }

        return timeFont;
    }

    //테마 색상 설정
    public void setLineBgColor(String color) {
        // The _30 variant of the colour tints the header line, and the date circles switch to the
        // white drawable.
        if (ThemeUtils.isBgColor(activity) && !color.equals(Utils.COLOR_00C)) {
            String colorResource = color + "_30";
            int bg = activity.getResources().getIdentifier(colorResource,"color",activity.getPackageName());
            r_line.setBackgroundResource(bg);

            //날짜 흰색 설정
            r_month.setBackgroundResource(R.drawable.circle_date_w);
            r_day.setBackgroundResource(R.drawable.circle_date_w);
        }
    }

    //즐겨찾기 별 색상 설정
    private void setStarColor(String star){
        // A non-empty value other than 0, 1 or 2 leaves the star background unchanged.
        if(!TextUtils.isEmpty(star)){
            switch (star){
                case "1":
                    r_star.setBackgroundResource(R.drawable.ic_star_yellow_n);
                    break;
                case "2":
                    r_star.setBackgroundResource(R.drawable.ic_star_red_n);
                    break;
                case "0":
                    r_star.setBackgroundResource(R.drawable.ic_star_grey_n);
                    break;
            }
        } else {
            r_star.setBackgroundResource(R.drawable.ic_star_grey_n);
        }
    }

    public void setCategoryColor(ImageView iv, String color){
        try {
            // Colour strings that Color.parseColor rejects fall back to a fixed default colour.
            iv.setColorFilter(Color.parseColor(color), android.graphics.PorterDuff.Mode.SRC_IN);
        } catch (IllegalArgumentException e){
            iv.setColorFilter(Color.parseColor("#FFA227"), android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * With no timestamps, isStyle decides whether HTML spans are kept or only the plain text is
     * shown.
     */
    private void goDecoTimes(TextView textView, Spanned spannedString) {
        ArrayList<String> timePattern = getTimePattern(spannedString);
        if(timePattern.isEmpty()) {
            textView.setText((isStyle) ? spannedString:spannedString.toString());
        } else {
            buildDecoTimes(textView, spannedString, timePattern);
        }
    }

    /**
     * Collects every match of the shared timestamp pattern in order, and returns an empty list for
     * empty text.
     */
    private ArrayList<String> getTimePattern(CharSequence s) {
        ArrayList<String> list = new ArrayList<>();
        if(!TextUtils.isEmpty(s)) {
            Matcher matcher = Utils.getTimePattern().matcher(s);
            while(matcher.find()) {
                list.add(matcher.group(0));
            }
        }

        return list;
    }

    /**
     * Both branches draw a rounded background behind each timestamp using the resources chosen in
     * initData. With isStyle they keep the note's spans, and without it they use plain text.
     */
    private void buildDecoTimes(TextView textView, Spanned noteSpannedString, ArrayList<String> timestampList) {
        if (isStyle) {
            TextDecorator.decorate(textView, new SpannableString(noteSpannedString))
                    .setSSRoundedTimeBackgroundSpan(
                            timestampList, drawableResId, colorId,
                            Utils.pref.getInt("PRINT_FONT_SIZE",13), timeTypeface)
                    .build();
        } else {
            TextDecorator.decorate(textView, noteSpannedString.toString())
                    .setTextViewRoundedTimeBackgroundSpan(timestampList, drawableResId, colorId,
                            Utils.pref.getInt("PRINT_FONT_SIZE",13), timeTypeface)
                    .build();
        }
    }

    /**
     * Resolves the diary's look once per layout: typeface, alignment (left unless the diary says
     * center or right), text colour and the timestamp drawable and colour.
     */
    private void initData() {
        typeface = isFont ? Utils.getStringTypeface(diary.getFont()) : Utils.appTypeface;
        timeTypeface = defaultTimeTypeface();

        gravity = Gravity.START|Gravity.LEFT;

        if (!TextUtils.isEmpty(diary.getTextAlign())) {
            switch (diary.getTextAlign()) {
                case "center":
                    gravity = Gravity.CENTER_HORIZONTAL;
                    break;
                case "right":
                    gravity = Gravity.END|Gravity.RIGHT;
                    break;
                default:
                    gravity = Gravity.START|Gravity.LEFT;
                    break;
            }
        }

        textColorID = R.color.black_01;

        if (!TextUtils.isEmpty(diary.getTextColor())) {
            try {
                // The diary's colour name gets the _01 suffix to select its text-colour resource.
                // getIdentifier returns 0 if no such resource exists.
                String textcolor = diary.getTextColor()+"_01";
                textColorID = activity.getResources().getIdentifier(textcolor,"color",activity.getPackageName());
            } catch (Resources.NotFoundException nfe) {

            }
        }

        // Example: with no timestamp colour set, the drawable is timestamp_01 and the colour is
        // timestamp_01b.
        String color = TextUtils.isEmpty(diary.getTimestampColor()) ? "timestamp_01" : diary.getTimestampColor();

        drawableResId = activity.getResources().getIdentifier(color,"drawable",activity.getPackageName());

        colorId = activity.getResources().getIdentifier(color+"b","color",activity.getPackageName());
    }

    private void initTextView(TextView tv) {
        tv.setTypeface(typeface);
        tv.setGravity(gravity);

        tv.setTextColor(ContextCompat.getColor(activity, textColorID));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.pref.getInt("PRINT_FONT_SIZE",13));
        tv.setLineSpacing(0, Utils.pref.getFloat("PRINT_LINE_SPACING",1.2f));
    }

    /**
     * urlStyle holds the colour string, 1 for underline, and 1, 2 or 3 for bold, italic or
     * bold-italic. The style is set on the paint so breakText measures the widths the link will
     * really take.
     */
    private void initYoutubeTextView(TextView tv) {

        String[] urlStyle = Utils.getUrlStyleSplit();

        tv.setTextColor(Color.parseColor(urlStyle[0]));

        if(Integer.parseInt(urlStyle[1]) == 1){
            tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        int urlStyleInt = Integer.parseInt(urlStyle[2]);

        if(urlStyleInt == 1){
            tv.setTypeface(Typeface.create(typeface, Typeface.BOLD));
        } else if(urlStyleInt == 2){
            tv.setTypeface(Typeface.create(typeface, Typeface.ITALIC));
        } else if(urlStyleInt == 3){
            tv.setTypeface(Typeface.create(typeface, Typeface.BOLD_ITALIC));
        }

        tv.setGravity(gravity);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.pref.getInt("PRINT_FONT_SIZE",13));
        tv.setLineSpacing(0, Utils.pref.getFloat("PRINT_LINE_SPACING",1.2f));
    }

    /**
     * Applies the same link styling as spans over the whole text, matching the paint used to
     * paginate it.
     */
    private Spanned getYoutubeSpanned(String note) {
        String[] urlStyle = Utils.getUrlStyleSplit();

        SpannableString span = new SpannableString(note);
        span.setSpan(new ForegroundColorSpan(Color.parseColor(urlStyle[0])),0,note.length(), 0);

        if(Integer.parseInt(urlStyle[1]) == 1){
            span.setSpan(new UnderlineSpan(),0,note.length(),0);
        }

        int urlStyleInt = Integer.parseInt(urlStyle[2]);

        if(urlStyleInt == 1){
            span.setSpan(new StyleSpan(Typeface.BOLD),0,span.length(),0);
        } else if(urlStyleInt == 2){
            span.setSpan(new StyleSpan(Typeface.ITALIC),0,span.length(),0);
        } else if(urlStyleInt == 3){
            span.setSpan(new StyleSpan(Typeface.BOLD_ITALIC),0,span.length(),0);
        }

        return span;
    }

    /**
     * Carries the paint, line budget and text that stringDisplayed paginates.
     */
    private class ViewAndPaint {
        private TextPaint paint;
        private int maxLineCount;
        private String contentString;

        private ViewAndPaint(TextPaint paint, int maxLineCount, String contentString) {
            this.paint = paint;
            this.maxLineCount = maxLineCount;
            this.contentString = contentString;
        }
    }

    /**
     * Returns null when the source cannot be opened or read, and releases the retriever in every
     * case.
     */
    public Bitmap getVideoFrame(final String videoPath, final long interval) {
        MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
        try {
            mediaRetriever.setDataSource(videoPath);
            return mediaRetriever.getFrameAtTime(
                    interval, MediaMetadataRetriever.OPTION_CLOSEST
            );
        } catch (Exception ex) {
            return null;
        } finally {
            try {
                mediaRetriever.release();
            } catch (Exception ignored) {}
        }
    }

    /**
     * Decodes a photo at reduced size, scales it to the print width and rotates it upright by its
     * EXIF orientation. Returns null if the file is missing or decoding fails.
     */
    private Bitmap loadBitmap(String fileName) {
        String files = PathUtils.DIRECTORY_PHOTO + fileName;
        if (PathUtils.fileExists(files)) {
            try {
                int exOrientation = BitmapUtils.GetExifOrientation(files);

                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeFile(files, opts);

                int outW, outH;

                // For 90° and 270° orientations the stored width and height are swapped, so the
                // ratios below use the upright shape.
                if (exOrientation == 90 || exOrientation == 270) {
                    outW = opts.outHeight;
                    outH = opts.outWidth;
                } else {
                    outW = opts.outWidth;
                    outH = opts.outHeight;
                }

                double wR = outW / PDF_PAGE_WIDTH;
                double hR = outH / PDF_PAGE_HEIGHT;

                float ratio = (wR > hR) ? (float) wR : (float) hR;

                // The sample size is the largest power of two up to 8 not above the ratio. A 4000
                // px wide photo on a page about 1429 units wide gives a ratio of 2.8 and decodes
                // at half size.
                if(ratio>=8.0f) opts.inSampleSize = 8;
                else if(ratio>=4.0f) opts.inSampleSize = 4;
                else if(ratio>=2.0f) opts.inSampleSize = 2;
                else opts.inSampleSize = 1;


                opts.inJustDecodeBounds = false;
                // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, halving memory, but it
                // has no alpha.
                opts.inPreferredConfig = Bitmap.Config.RGB_565;

                Bitmap reSizedBitmap;

                bitmap = BitmapFactory.decodeFile(files, opts);
                int width = (int) ((PDF_PAGE_WIDTH - PADDING_LEFT_PX*2 - PADDING_VIEW_LEFT_PX * 2)
                        * Utils.pref.getFloat("PRINT_IMAGE_SCALE",0.6f));
                // The height keeps the upright aspect ratio. A 4000×3000 photo at a width of 600
                // becomes 600×450.
                int height = outH * width / outW;

                try {
                    if (exOrientation == 90 || exOrientation == 270) {
                        // The decoded pixels are still unrotated, so the target sizes are swapped
                        // here. GetRotatedBitmap then turns the result into width × height.
                        reSizedBitmap = Bitmap.createScaledBitmap(bitmap, height, width, true);
                    } else {
                        reSizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    }
                    // createScaledBitmap can return the same object when the size already matches,
                    // so the source is recycled only when a new bitmap was made.
                    if (reSizedBitmap != bitmap) {
                        bitmap.recycle();
                        bitmap = reSizedBitmap;
                    }
                } catch (NullPointerException ne) {
                }

                return BitmapUtils.GetRotatedBitmap(bitmap, exOrientation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private String getPdfName(Diary diary) {
        //print 파일 이름 지정: 연(Year)+월(Month)+일(Day)+시(HH)+분(mm)+ID
        String time = diary.getTime();
        // The time must contain a colon. HH and mm are the parts before and after the first colon.
        String[] array = time.split("\\:");
        String HH = array[0];
        String mm = array[1];

        StringBuilder sb = new StringBuilder();
        sb.append(diary.getYear());
        sb.append(Utils.doubleString(Integer.parseInt(diary.getMonth())));
        sb.append(Utils.doubleString(Integer.parseInt(diary.getDay())));
        sb.append(HH).append(mm);
        // The ID is zero-padded to five digits, so ID 42 becomes 00042.
        sb.append(String.format(Locale.US, "%05d", diary.getID()));

        return sb.toString();
    }
}
