/*
 * Renders each TemplateOutput in a Spool onto its own page of a PdfDocument and then writes the
 * document to the given file. For each output, IRDisplay supplies a new detail layout,
 * IROutput.initForm fills it, and the view is measured and laid out to the page canvas size before
 * it is drawn onto that canvas.
 */
package com.example.benny.ireg.Class;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class PdfTest
{

    public static void generatePDF(Context context, Spool spool, File file) throws Exception
    {
        PdfDocument doc = new PdfDocument();
        try
        {

        // A spool with no output list fails before any page is started.
        if (spool.getOutput() == null)
            throw new Exception("Spool is null..");

        for (int i = 0; i < spool.getOutput().size(); i++)
        {
            TemplateOutput templateOutput = (TemplateOutput) spool.getOutput().get(i);

            View root = IRDisplay.LayoutDetail(context);

            IROutput.initForm(templateOutput, root, context);

            // Page size is given in PostScript points; page numbers count up from 1.
            int width = 597, height = 842;

            PdfDocument.Page page = doc.startPage(new PdfDocument.PageInfo.Builder(width, height, i + 1).create());

            Canvas canvas = page.getCanvas();

            // The canvas size is read back and used for the exact measure specs, so the view is
            // sized to fill the whole page.
            width = canvas.getWidth();
            height = canvas.getHeight();

            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

            root.layout(0, 0, width, height);

            root.draw(canvas);

            doc.finishPage(page);
        }

        FileOutputStream outputStream = new FileOutputStream(file);

        try
        {
            doc.writeTo(outputStream);
        }
        finally
        {
            outputStream.close();
        }
        }
        finally
        {
            // Closing in finally releases the document even when a page, the file open or the
            // write throws.
            doc.close();
        }
    }
}
