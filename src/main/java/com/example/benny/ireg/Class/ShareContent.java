/*
 * Builds ACTION_SEND intents that share a file through the app's FileProvider, whose authority is
 * the package name plus ".fileprovider". The overloads differ only in where the file comes from.
 * Tables, one TemplateOutput or a whole Spool are turned into a spreadsheet by
 * FileCreator.CreateXLSX, a project IRFile is found with FileCreator.getFileProject, and an
 * existing PDF is shared as given. Each intent carries the content URI as EXTRA_STREAM and a fixed
 * subject line, and the caller must start it.
 */
package com.example.benny.ireg.Class;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.List;

public class ShareContent
{
    public static Intent Share(Context context, List<String[][]> arrayString) throws Exception
    {
        Intent intentShareFile = new Intent();
        intentShareFile.setAction(Intent.ACTION_SEND);
        // The spreadsheet file is written before the URI is made, so a failure in CreateXLSX
        // escapes this method as an exception.
        File fileWithinMyDir = FileCreator.CreateXLSX(context, arrayString);


        // getUriForFile throws IllegalArgumentException if the file is outside the paths the
        // provider is configured to serve.
        Uri myUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", fileWithinMyDir);

        intentShareFile.setType("application/vnd.ms-excel");
        intentShareFile.putExtra(Intent.EXTRA_STREAM, myUri);
        intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "i-Regand Output");
        return intentShareFile;
    }

    /**
     * Same intent as the table overload, built from a spreadsheet for one TemplateOutput.
     */
    public static Intent Share(Context context, TemplateOutput templateOutput) throws Exception
    {
        Intent intentShareFile = new Intent();
        intentShareFile.setAction(Intent.ACTION_SEND);

        File fileWithinMyDir = FileCreator.CreateXLSX(context, templateOutput);

        Uri myUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", fileWithinMyDir);

        intentShareFile.setType("application/vnd.ms-excel");
        intentShareFile.putExtra(Intent.EXTRA_STREAM, myUri);
        intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "i-Regand Output");
        return intentShareFile;
    }

    public static Intent Share(Context context, IRFile file) throws Exception
    {
        try
        {
            // The project file is looked up first, so a lookup failure happens before any intent
            // exists.
            File fileWithinMyDir = FileCreator.getFileProject(context,file);
            Intent intentShareFile = new Intent();
            intentShareFile.setAction(Intent.ACTION_SEND);

            Uri myUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", fileWithinMyDir);

            // The read grant lets the receiving app open the content URI without holding its own
            // access to this provider.
            intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Uses a wildcard application type because no specific MIME type is chosen for project
            // files.
            intentShareFile.setType("application/*");
            intentShareFile.putExtra(Intent.EXTRA_STREAM, myUri);
            intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "i-Regand Output");
            return intentShareFile;
        }
        catch (Exception e)
        {
            // The exception is rethrown unchanged, so callers see exactly the failure from the
            // lookup or getUriForFile.
            throw e;
        }
    }

    /**
     * Shares an existing PDF file, such as one written by PdfTest.generatePDF, with read access
     * granted on its URI.
     */
    public static Intent SharePDF(Context context, File fileWithinMyDir) throws Exception
    {
        try
        {
            Intent intentShareFile = new Intent();
            intentShareFile.setAction(Intent.ACTION_SEND);

            Uri myUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", fileWithinMyDir);

            intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentShareFile.setType("application/pdf");
            intentShareFile.putExtra(Intent.EXTRA_STREAM, myUri);
            intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "i-Regand Output");
            return intentShareFile;
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    public static Intent Share(Context context, Spool spool) throws Exception
    {
        try
        {
            // Checked before any file is created, so a null spool or a missing output list fails
            // with a plain Exception and no spreadsheet is written.
            if (spool == null || spool.getOutput() == null)
                throw new Exception("Spool is null..");

            Intent intentShareFile = new Intent();
            intentShareFile.setAction(Intent.ACTION_SEND);

            // The whole spool goes into a single spreadsheet file.
            File fileWithinMyDir = FileCreator.CreateXLSX(context, spool);

            Uri myUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", fileWithinMyDir);

            intentShareFile.setType("application/vnd.ms-excel");
            intentShareFile.putExtra(Intent.EXTRA_STREAM, myUri);
            intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "i-Regand Output");
            return intentShareFile;
        }
        catch (Exception e)
        {
            throw e;
        }
    }
}
