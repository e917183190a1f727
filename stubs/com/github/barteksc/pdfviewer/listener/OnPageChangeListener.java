/*
 * Working replacement, not the library's code: stands for
 * com.github.barteksc.pdfviewer.listener.OnPageChangeListener of the PDF viewer, whose served fork
 * needs native code that cannot load here. Told the zero-based page now shown and the page count.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
