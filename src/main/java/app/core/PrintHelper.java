/*
 * Sends the content behind a Uri to the Android print framework as one document. printUri gets the
 * PrintManager and starts a job named after the app name plus " Document", backed by PrintAdapter;
 * any exception while starting is only printed. The framework then calls onLayout, which reports a
 * document with an unknown page count. It then calls onWrite, which copies the Uri's bytes through
 * the content resolver into the file descriptor it supplies.
 */
package app.core;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import com.sr_plus.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PrintHelper {
    public static void printUri(Context context, Uri contentUri) {
        try {
            PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
            String customPrintingAdapter = (context.getString(R.string.app_name) + " Document");
            printManager.print(customPrintingAdapter,
                    new PrintHelper.PrintAdapter(context, contentUri),
                    new PrintAttributes.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final class PrintAdapter extends PrintDocumentAdapter {
        public Context context;
        public Uri uri;

        public PrintAdapter(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;
        }

        @Override
        public final void onLayout(PrintAttributes attributes, PrintAttributes attributes1,
                                   CancellationSignal signal, LayoutResultCallback callback, Bundle bundle) {
            if (signal.isCanceled()) {
                callback.onLayoutCancelled();
            } else {
                PrintDocumentInfo.Builder builder = new PrintDocumentInfo
                        .Builder(context.getResources().getString(R.string.app_name) + " Document");
                builder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                        .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN).build();
                // The second argument tells the framework that the layout changed whenever the new
                // attributes differ from the old ones, which makes it request a new write.
                callback.onLayoutFinished(builder.build(), !attributes1.equals(attributes));
            }
        }

        @Override
        public final void onWrite(PageRange[] pageRanges, ParcelFileDescriptor parcelFileDescriptor,
                                  CancellationSignal cancellationSignal, WriteResultCallback writeResultCallback) {
            InputStream input = null;
            OutputStream output = null;

            try {
                input = context.getContentResolver().openInputStream(uri);
                output = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());

                // The copy uses a 16 KiB buffer, and read returns -1 at the end of the stream,
                // which ends the loop.
                byte[] buf = new byte[16384];
                int bytesRead;

                // Cancellation is checked after each read and before the write, so a cancelled job
                // stops with the chunk it just read left unwritten.
                while ((bytesRead = input.read(buf)) >= 0 && !cancellationSignal.isCanceled()) {
                    output.write(buf, 0, bytesRead);
                }

                if (cancellationSignal.isCanceled()) {
                    writeResultCallback.onWriteCancelled();
                } else {
                    // The whole stream is reported as all pages, because the page count was left
                    // unknown during layout.
                    writeResultCallback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                }

            } catch (Exception e) {
                // Any failure while opening or copying is reported as a failed write, carrying the
                // exception's message.
                writeResultCallback.onWriteFailed(e.getMessage());
                e.printStackTrace();
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
