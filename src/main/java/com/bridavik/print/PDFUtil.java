/*
 * Renders a list of already-built Android views into a PDF file, one view per page, on a
 * background executor. generatePDF stores the context, page size, merge flag and progress widgets
 * in the singleton's fields, which the background task reads later, so each call overwrites what
 * an earlier running task uses. The task creates the output folder, draws every page, picks an
 * unused file name, writes the document and reports success or failure to the listener on the main
 * thread.
 */
package com.bridavik.print;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridavik.lib.CircularLoadingView;
import com.bridavik.popdiary.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFUtil extends ExecutorPDFUtil {

    private static PDFUtil sInstance;

    private TextView content;
    private ProgressBar progressBar;
    private CircularLoadingView loading;

    public interface PDFUtilListener {
        void pdfGenerationSuccess();

        void pdfGenerationFailure(String fileName);
    }

    private Context c;
    private boolean isCanceled;
    private boolean isMerge;
    private double PDF_PAGE_WIDTH;
    private double PDF_PAGE_HEIGHT;

    private PDFUtil() {
    }

    public static PDFUtil getInstance() {
        if (sInstance == null) {
            sInstance = new PDFUtil();
        }

        return sInstance;
    }

    /**
     * AsyncTask requires executeOnExecutor to be called on the main thread, and the passed
     * TextView, ProgressBar and loading view are later updated from its main-thread callbacks.
     */
    public final void generatePDF(Context c, List<View> mPdfPageViews, PDFUtilListener listener, double width, double height,
                                  boolean isMerge, String pdfName, String pdfPath, TextView content, ProgressBar progressBar, CircularLoadingView loading) {
        this.c = c;
        PDF_PAGE_WIDTH = width;
        PDF_PAGE_HEIGHT = height;
        this.isMerge = isMerge;

        this.content = content;
        this.progressBar = progressBar;
        this.loading = loading;

        new GeneratePDFAsync(mPdfPageViews, listener, pdfName, pdfPath).executeOnExecutor(sExecutor);
    }

    private class GeneratePDFAsync extends AsyncTask<Void, Integer, Boolean> {

        private String pdfPath;
        private String pdfName;
        private List<View> mPdfPageViews;
        private PDFUtilListener mListener;

        private GeneratePDFAsync(List<View> views, PDFUtilListener listener, String pdfName, String pdfPath) {
            mPdfPageViews = views;
            mListener = listener;

            this.pdfName = pdfName;
            this.pdfPath = pdfPath;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground; if the folder still cannot be made,
            // createNewFile in getPdfFile fails and the task reports failure.
            final File folder = new File(pdfPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }

        @Override
        protected Boolean doInBackground(Void... unused) {
            try {
                // Cancellation is read from SummaryPDFUtil's shared state, not from this class,
                // and only once before any page is drawn.
                if (SummaryPDFUtil.getInstance().isCanceled()) return false;

                final PdfDocument document = new PdfDocument();
                // The inner finally closes the document even when drawing or saving throws; any
                // exception, including the IOException from getPdfFile, becomes a false result.
                try {
                    writePDFDocument(document);
                    savePDFDocumentToStorage(document);
                } finally {
                    document.close();
                }

                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The listener receives pdfName as given, not the possibly suffixed name that was
            // actually written.
            if (success) {
                mListener.pdfGenerationSuccess();
            } else {
                mListener.pdfGenerationFailure(pdfName);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Animates the bar from its current value over 100 ms; at 100 percent the bar is
            // swapped for the spinning loading view while the file is saved, and lower values show
            // the percentage in the text.
            ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", values[0]);
            animation.setDuration(100);
            animation.setInterpolator(new LinearInterpolator());
            animation.start();

            if (values[0] >= 100) {
                content.setText(c.getString(R.string.setting_189));

                progressBar.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
                loading.startAnim();
            } else {
                content.setText(String.format(c.getString(R.string.setting_188), values[0]));
            }
        }

        private void writePDFDocument(final PdfDocument document) {
            // Pages are numbered from 1 because index is incremented before each PageInfo is
            // built; the double page size is truncated to int.
            int size = mPdfPageViews.size();
            int index = 0;

            for (final View pageView : mPdfPageViews) {
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder((int) PDF_PAGE_WIDTH, (int) PDF_PAGE_HEIGHT,
                        ++index).create();
                PdfDocument.Page page = document.startPage(pageInfo);

                final Canvas pageCanvas = page.getCanvas();

                final int pageWidth = pageCanvas.getWidth();
                final int pageHeight = pageCanvas.getHeight();
                try {
                    // Each view is measured and laid out at exactly the canvas size so it fills
                    // the page whatever its earlier layout was; finishPage runs in finally so no
                    // page stays open if drawing throws.
                    pageView.measure(View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(pageHeight, View.MeasureSpec.EXACTLY));
                    pageView.layout(0, 0, pageWidth, pageHeight);

                    pageView.draw(pageCanvas);
                } finally {
                    document.finishPage(page);
                }

                // Integer division: with 3 views the published values are 33, 66 and 100. An empty
                // list skips the loop, so size 0 is never divided by.
                if (isMerge) {
                    publishProgress((index * 100) / size);
                }
            }
        }

        private void savePDFDocumentToStorage(PdfDocument document) throws IOException {
            FileOutputStream fileOutputStream = null;
            try {
                // getPdfFile has just created the file, so the exists check normally passes; the
                // stream is closed before rethrowing so the handle is released.
                File pdfFile = getPdfFile();

                if (pdfFile.exists()) {
                    fileOutputStream = new FileOutputStream(pdfFile);
                    document.writeTo(fileOutputStream);
                    fileOutputStream.close();
                    document.close();
                }
            } catch (IOException e) {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                throw e;
            }
        }

        /**
         * createNewFile creates the file atomically and returns false when it already exists, so
         * the loop tries name.pdf, then name(1).pdf up to name(99).pdf, 100 attempts in all,
         * before throwing; in merge mode the name first goes through getFileName.
         */
        private File getPdfFile() throws IOException {
            File file;
            if (isMerge) {
                file = new File(pdfPath, getFileName(pdfName) + ".pdf");
            } else {
                file = new File(pdfPath, pdfName + ".pdf");
            }

            int i = 0;
            boolean created;
            while (!(created = file.createNewFile()) && i < 99) {
                if (isMerge) {
                    file = new File(pdfPath, getFileName(pdfName) + "(" + (++i) + ").pdf");
                } else {
                    file = new File(pdfPath, pdfName + "(" + (++i) + ").pdf");
                }
            }
            if (!created) {
                throw new IOException("No free file name in " + pdfPath);
            }

            return file;
        }

        /**
         * When name.pdf exists, splits the name into base, optional (n) counter and optional
         * last-dot extension, then counts up from n until base(i)extension.pdf is free. Example:
         * with Report.pdf and Report(1).pdf present, Report gives Report(2); Report(2) with
         * Report(2).pdf present starts at 3.
         */
        private String getFileName(String fileName) {
            // 检查文件名是否存在
            if (fileExists(fileName)) {
                // 使用正则表达式来分隔文件名和数字部分
                Pattern pattern = Pattern.compile("(.*?)(?:\\((\\d+)\\))?(\\.[^.]*)?");
                // The lazy first group with matches() fits any name without line breaks; a counter
                // too large for int makes parseInt throw, which doInBackground reports as failure.
                Matcher matcher = pattern.matcher(fileName);

                if (matcher.matches()) {
                    String baseName = matcher.group(1);   // 基本文件名部分
                    String numberPart = matcher.group(2); // 数字部分
                    String extension = matcher.group(3) == null ? "" : matcher.group(3);  // 扩展名部分，如果没有扩展名则为空字符串

                    int i = (numberPart != null) ? Integer.parseInt(numberPart) : 0;

                    // 递增数字后缀，直到找到不存在的文件名
                    String newFileName;
                    do {
                        i++;
                        newFileName = baseName + "(" + i + ")" + extension;
                    } while (fileExists(newFileName));  // 循环直到找到一个不存在的文件名
                    return newFileName;  // 返回新的文件名
                }
            }

            // 如果文件名不存在或不匹配正则表达式，直接返回原文件名
            return fileName;
        }

        // 检查文件是否存在的辅助方法
        private boolean fileExists(String fileName) {
            return new File(pdfPath, fileName + ".pdf").exists();
        }
    }


}
