/*
 * Working replacement, not the library's code: stands for com.github.barteksc.pdfviewer.PDFView of
 * the PDF viewer, whose served fork needs native code (pdfium) that cannot load here. Written from
 * PrivacyActivity: fromAsset(name).enableSwipe(..).defaultPage(..).onPageChange(..).load() reads
 * the PDF from the assets and finds its real page count and page order from the file's page tree
 * (no renderer needed). Each page is shown as a plain sheet with the text of its simple text
 * operators, if any can be read, and its page number. A swipe (when enabled) or jumpTo moves one
 * page and the listener is told; after load it is told the first page shown.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

/**
 * Unlike the library, which decodes the file in the background and shows rendered pages in a strip
 * that can be dragged and zoomed, this stub parses the whole asset on the calling thread in load.
 * It draws only the current page, from the text lines and first-page aspect that PdfPages finds,
 * and changes page only on a fling or a jumpTo call.
 */
public class PDFView extends View {

    private static final String TAG = "PDFView";

    private String mFileName;
    private int mPageCount;
    private int mCurrentPage;
    private boolean mSwipeEnabled = true;
    private OnPageChangeListener mOnPageChangeListener;
    /** Text lines read from each page, in page order. */
    private List<List<String>> mPageTexts = new ArrayList<>();
    private float mPageAspect = 842f / 595f;

    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFooterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mPageRect = new RectF();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final GestureDetector mGestureDetector;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPagePaint.setColor(Color.WHITE);
        mTextPaint.setColor(Color.BLACK);
        mFooterPaint.setColor(Color.GRAY);
        mFooterPaint.setTextAlign(Paint.Align.CENTER);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!mSwipeEnabled) {
                    return false;
                }
                // Up or left shows the next page, down or right the previous one.
                float v = Math.abs(velocityY) >= Math.abs(velocityX) ? velocityY : velocityX;
                jumpTo(v < 0 ? mCurrentPage + 1 : mCurrentPage - 1);
                return true;
            }
        });
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    /** Shows the given zero-based page (kept within the document) and tells the listener. */
    public void jumpTo(int page) {
        if (mPageCount <= 0) {
            return;
        }
        page = Math.max(0, Math.min(page, mPageCount - 1));
        if (page == mCurrentPage) {
            return;
        }
        mCurrentPage = page;
        invalidate();
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageChanged(mCurrentPage, mPageCount);
        }
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public int getPageCount() {
        return mPageCount;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only flings are acted on here: a drag does not scroll, and there is no pinch or
        // double-tap zoom as the library has.
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFE0E0E0);
        float margin = 8 * getResources().getDisplayMetrics().density;
        float w = getWidth() - 2 * margin;
        float h = getHeight() - 2 * margin;
        if (w <= 0 || h <= 0) {
            return;
        }
        float pageW = Math.min(w, h / mPageAspect);
        float pageH = pageW * mPageAspect;
        float left = (getWidth() - pageW) / 2f;
        float top = (getHeight() - pageH) / 2f;
        mPageRect.set(left, top, left + pageW, top + pageH);
        canvas.drawRect(mPageRect, mPagePaint);

        float textSize = Math.max(8f, pageW / 32f);
        mTextPaint.setTextSize(textSize);
        mFooterPaint.setTextSize(textSize);
        float x = left + pageW / 12f;
        float y = top + pageH / 12f;
        if (mPageCount <= 0) {
            canvas.drawText(mFileName == null ? "" : "Cannot open " + mFileName, x, y, mTextPaint);
            return;
        }
        List<String> lines = mCurrentPage < mPageTexts.size()
                ? mPageTexts.get(mCurrentPage) : Collections.<String>emptyList();
        for (String line : lines) {
            if (y > top + pageH - 3 * textSize) {
                break;
            }
            canvas.drawText(line, x, y, mTextPaint);
            y += textSize * 1.4f;
        }
        canvas.drawText((mCurrentPage + 1) + " / " + mPageCount, left + pageW / 2f,
                top + pageH - textSize, mFooterPaint);
    }

    private void load(String fileName, int defaultPage, boolean swipe, OnPageChangeListener listener) {
        mFileName = fileName;
        mSwipeEnabled = swipe;
        mOnPageChangeListener = listener;
        mPageCount = 0;
        mPageTexts = new ArrayList<>();
        try {
            // The file is read and parsed right here on the caller's thread, where the library's
            // loader decodes in the background, so a large asset holds up the caller until load
            // returns.
            byte[] bytes = readAsset(fileName);
            PdfPages pages = new PdfPages(bytes);
            mPageCount = pages.count;
            mPageTexts = pages.texts;
            mPageAspect = pages.aspect;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot read " + fileName, e);
        }
        Log.i(TAG, fileName + ": " + mPageCount + " page(s)");
        mCurrentPage = mPageCount > 0 ? Math.max(0, Math.min(defaultPage, mPageCount - 1)) : 0;
        invalidate();
        if (mPageCount > 0) {
            // Told after the caller's setup has finished, as a loader working in the background would.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnPageChangeListener != null) {
                        mOnPageChangeListener.onPageChanged(mCurrentPage, mPageCount);
                    }
                }
            });
        }
    }

    private byte[] readAsset(String fileName) throws IOException {
        try (InputStream in = getContext().getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    public class Configurator {
        private final String mAssetName;
        private boolean mEnableSwipe = true;
        private int mDefaultPage;
        private OnPageChangeListener mListener;

        private Configurator(String assetName) {
            mAssetName = assetName;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            mEnableSwipe = enableSwipe;
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            mDefaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            mListener = listener;
            return this;
        }

        public void load() {
            PDFView.this.load(mAssetName, mDefaultPage, mEnableSwipe, mListener);
        }
    }

    /**
     * Reads a PDF's pages from its bytes without rendering: the objects ("n 0 obj ... endobj"),
     * the catalog's page tree walked through /Kids for the page order, each page's /MediaBox, and
     * the literal strings of the Tj, TJ and ' operators in its contents (plain or FlateDecode
     * streams). When the tree cannot be walked (e.g. objects packed in object streams) the count
     * comes from the largest /Count of a /Type /Pages node, else from the /Type /Page objects.
     */
    private static final class PdfPages {
        private static final Pattern OBJ = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);
        private static final Pattern REF = Pattern.compile("(\\d+)\\s+\\d+\\s+R");
        private static final Pattern PAGES_TYPE = Pattern.compile("/Type\\s*/Pages\\b");
        private static final Pattern PAGE_TYPE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
        private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");
        private static final Pattern MEDIABOX = Pattern.compile(
                "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");
        private static final Pattern TEXT_OP = Pattern.compile(
                "(\\((?:\\\\.|[^\\\\)])*\\))\\s*(?:Tj|')|\\[((?:\\\\.|[^\\]])*)\\]\\s*TJ", Pattern.DOTALL);
        private static final Pattern STRING = Pattern.compile("\\((?:\\\\.|[^\\\\)])*\\)", Pattern.DOTALL);

        int count;
        final List<List<String>> texts = new ArrayList<>();
        float aspect = 842f / 595f;

        private final String mText;
        private final Map<Integer, String> mObjects = new HashMap<>();

        PdfPages(byte[] bytes) {
            mText = new String(bytes, StandardCharsets.ISO_8859_1);
            Matcher m = OBJ.matcher(mText);
            while (m.find()) {
                // A later object of the same number (an incremental update) replaces the earlier.
                mObjects.put(Integer.parseInt(m.group(1)), m.group(2));
            }
            readObjectStreams();
            List<String> pages = new ArrayList<>();
            String root = null;
            for (String body : mObjects.values()) {
                if (body.matches("(?s).*/Type\\s*/Catalog\\b.*")) {
                    Matcher p = Pattern.compile("/Pages\\s+(\\d+)\\s+\\d+\\s+R").matcher(body);
                    if (p.find()) {
                        root = mObjects.get(Integer.parseInt(p.group(1)));
                    }
                }
            }
            if (root != null) {
                collectPages(root, pages, 0);
            }
            if (!pages.isEmpty()) {
                count = pages.size();
                for (String page : pages) {
                    texts.add(readText(page));
                }
                Matcher box = MEDIABOX.matcher(pages.get(0));
                if (box.find() || (root != null && (box = MEDIABOX.matcher(root)).find())) {
                    float w = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
                    float h = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
                    if (w > 0 && h > 0) {
                        aspect = h / w;
                    }
                }
                return;
            }
            count = fallbackCount();
        }

        /** Adds the objects packed in /Type /ObjStm streams (PDF 1.5 and later). */
        private void readObjectStreams() {
            Pattern first = Pattern.compile("/First\\s+(\\d+)");
            for (String body : new ArrayList<>(mObjects.values())) {
                if (!body.matches("(?s).*/Type\\s*/ObjStm\\b.*")) {
                    continue;
                }
                Matcher f = first.matcher(body);
                String data = streamOf(body);
                if (!f.find() || data == null) {
                    continue;
                }
                int offset = Integer.parseInt(f.group(1));
                if (offset > data.length()) {
                    continue;
                }
                String[] header = data.substring(0, offset).trim().split("\\s+");
                for (int i = 0; i + 1 < header.length; i += 2) {
                    int start = offset + Integer.parseInt(header[i + 1]);
                    int end = i + 3 < header.length ? offset + Integer.parseInt(header[i + 3]) : data.length();
                    if (start <= end && end <= data.length()) {
                        Integer number = Integer.parseInt(header[i]);
                        if (!mObjects.containsKey(number)) {
                            mObjects.put(number, data.substring(start, end));
                        }
                    }
                }
            }
        }

        private void collectPages(String node, List<String> pages, int depth) {
            if (node == null || depth > 32) {
                return;
            }
            if (PAGES_TYPE.matcher(node).find()) {
                int kids = node.indexOf("/Kids");
                if (kids < 0) {
                    return;
                }
                int open = node.indexOf('[', kids);
                int close = node.indexOf(']', open);
                if (open < 0 || close < 0) {
                    return;
                }
                Matcher r = REF.matcher(node.substring(open + 1, close));
                while (r.find()) {
                    collectPages(mObjects.get(Integer.parseInt(r.group(1))), pages, depth + 1);
                }
            } else if (PAGE_TYPE.matcher(node).find()) {
                pages.add(node);
            }
        }

        private int fallbackCount() {
            int max = 0;
            for (String body : mObjects.values()) {
                if (PAGES_TYPE.matcher(body).find()) {
                    Matcher c = COUNT.matcher(body);
                    if (c.find()) {
                        max = Math.max(max, Integer.parseInt(c.group(1)));
                    }
                }
            }
            if (max > 0) {
                return max;
            }
            int pages = 0;
            Matcher p = PAGE_TYPE.matcher(mText);
            while (p.find()) {
                pages++;
            }
            return pages;
        }

        private List<String> readText(String page) {
            List<String> lines = new ArrayList<>();
            Matcher c = Pattern.compile("/Contents\\s*(\\[[^\\]]*\\]|\\d+\\s+\\d+\\s+R)").matcher(page);
            if (!c.find()) {
                return lines;
            }
            Matcher r = REF.matcher(c.group(1));
            while (r.find()) {
                String content = streamOf(mObjects.get(Integer.parseInt(r.group(1))));
                if (content == null) {
                    continue;
                }
                Matcher op = TEXT_OP.matcher(content);
                while (op.find()) {
                    if (op.group(1) != null) {
                        lines.add(unescape(op.group(1)));
                    } else {
                        // Strings with kerning numbers between them; a wide gap is a word space.
                        StringBuilder sb = new StringBuilder();
                        Matcher s = STRING.matcher(op.group(2));
                        int last = 0;
                        while (s.find()) {
                            String gap = op.group(2).substring(last, s.start()).trim();
                            if (sb.length() > 0 && gap.matches("-?[\\d.]+") && Float.parseFloat(gap) < -200) {
                                sb.append(' ');
                            }
                            sb.append(unescape(s.group()));
                            last = s.end();
                        }
                        lines.add(sb.toString());
                    }
                }
            }
            return lines;
        }

        /** The decoded data of a stream object, or null when it is not plain or FlateDecode. */
        private static String streamOf(String body) {
            if (body == null) {
                return null;
            }
            int start = body.indexOf("stream");
            int end = body.lastIndexOf("endstream");
            if (start < 0 || end < start) {
                return null;
            }
            String dict = body.substring(0, start);
            start += "stream".length();
            if (start < body.length() && body.charAt(start) == '\r') {
                start++;
            }
            if (start < body.length() && body.charAt(start) == '\n') {
                start++;
            }
            String data = body.substring(start, end);
            if (!dict.contains("/Filter")) {
                return data;
            }
            if (!dict.matches("(?s).*/Filter\\s*\\[?\\s*/FlateDecode\\s*\\]?.*")) {
                return null;
            }
            Inflater inflater = new Inflater();
            try {
                inflater.setInput(data.getBytes(StandardCharsets.ISO_8859_1));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                while (!inflater.finished()) {
                    int n = inflater.inflate(buf);
                    if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                        break;
                    }
                    out.write(buf, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
            } catch (java.util.zip.DataFormatException e) {
                return null;
            } finally {
                inflater.end();
            }
        }

        /** A PDF literal string "(...)" without its parentheses and escapes. */
        private static String unescape(String literal) {
            String s = literal.substring(1, literal.length() - 1);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                if (ch != '\\' || i + 1 >= s.length()) {
                    sb.append(ch);
                    continue;
                }
                char next = s.charAt(++i);
                switch (next) {
                    case 'n':
                        sb.append(' ');
                        break;
                    case 'r':
                    case 't':
                        sb.append(' ');
                        break;
                    default:
                        if (next >= '0' && next <= '7') {
                            int end = i;
                            while (end < s.length() && end < i + 3 && s.charAt(end) >= '0' && s.charAt(end) <= '7') {
                                end++;
                            }
                            sb.append((char) Integer.parseInt(s.substring(i, end), 8));
                            i = end - 1;
                        } else {
                            sb.append(next);
                        }
                        break;
                }
            }
            return sb.toString();
        }
    }
}
