/*
 * Feeds an existing PDF file at the given path to the Android print framework. onLayout reports a
 * document of unknown type and page count. onWrite copies the file's bytes unchanged into the
 * descriptor the framework supplies, so the printed pages are exactly those in the file.
 */
package com.calrevo.freedomcareplus.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PDFDocumentAdapter extends PrintDocumentAdapter {
    private Context context;
    private String pathName;

    private static final String TAG = "PDFDocumentAdapter";

    public PDFDocumentAdapter(Context mContext, String pathName) {
        this.context = mContext;
        this.pathName = pathName;
    }

    @Override
    public void onLayout(PrintAttributes printAttributes,
                         PrintAttributes printAttributes1, CancellationSignal cancellationSignal,
                         LayoutResultCallback layoutResultCallback, Bundle bundle) {
        if (cancellationSignal.isCanceled())
            layoutResultCallback.onLayoutCancelled();
        else {
            PrintDocumentInfo.Builder pdi = new PrintDocumentInfo.Builder(" file name");

            pdi.setContentType(PrintDocumentInfo.CONTENT_TYPE_UNKNOWN)
                    .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN).build();
            // The second argument tells the framework whether the layout changed; it is true when
            // the new attributes differ from the old ones.
            layoutResultCallback.onLayoutFinished(pdi.build(),
                    !printAttributes1.equals(printAttributes));
        }
    }

    @Override
    public void onWrite(PageRange[] pageRanges,
                        ParcelFileDescriptor parcelFileDescriptor,
                        CancellationSignal cancellationSignal,
                        WriteResultCallback writeResultCallback) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File pdf = new File(pathName);
            in = new FileInputStream(pdf);
            out = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());

            // Copies in 16384-byte chunks until read returns -1 at end of file or the print job is
            // cancelled, which is checked before each write.
            byte[] buf = new byte[16384];
            int size;
            while ((size = in.read(buf)) >= 0
                    && !cancellationSignal.isCanceled())
                out.write(buf, 0, size);

            // The requested page ranges are not consulted; a finished write always reports all
            // pages because the whole file was copied.
            if (cancellationSignal.isCanceled())
                writeResultCallback.onWriteCancelled();
            else
                writeResultCallback
                        .onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (Exception e) {
            // Any failure opening, reading or writing the file ends in onWriteFailed with the
            // exception's message.
            writeResultCallback.onWriteFailed(e.getMessage());
            Log.e(TAG, "onWrite exception: " + e.getMessage());

        } finally {
            // Both streams are closed here whatever the outcome, and a close failure is only
            // logged.
            try {
                in.close();
                out.close();
            } catch (Exception e) {
                Log.e(TAG, "onWrite exception: " + e.getMessage());
            }

        }
    }
}
