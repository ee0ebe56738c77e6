package app.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.lanbetia.webexplorer.R;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AppUtils {

    public static byte[] bitmapToPngBytes(Bitmap screenshot) {
        if (screenshot == null)
            return null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        screenshot.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }



    /**
     * Close the provided {@link Closeable}. If null, do nothing.
     * This method closes the stream quietly without throwing an IOException.
     *
     * @param c A closeable or null.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the given dialog if it is showing.
     *
     * @param dialog an existing {@link ProgressDialog} or null.
     * @return the same dialog
     **/
    public static ProgressDialog dismissDialog(ProgressDialog dialog) {
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }
        return dialog;
    }


    /**
     * Copies a given string to the clipboard
     */
    public static void copyToClipboard(final Context context, final String linkUrl) {
        try {
            // A null service or context reaches the catch and shows an error toast.
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Url text", linkUrl);
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(context, context.getString(R.string.custom_tab_copy_url_action), Toast.LENGTH_SHORT).show();
        } catch (NullPointerException e) {
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @return a new temporary JPEG file in the public pictures directory
     * @throws IOException
     */
    public static File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The file is created in shared public storage, not in the app's own directory.
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }


    /**
     * @param visualTitle        the visual title
     * @param downloadDirectory: the configured download directory
     * @return unique filename
     * Verifies that the title is unique in the download directory, otherwise adds (-num).
     */
    public static String uniqueFileName(String visualTitle, File downloadDirectory) {
        int i = 0;
        boolean exists;
        int pos = visualTitle.lastIndexOf('.');
        if (pos == -1) { //no extension
            pos = visualTitle.length();
        }
        // The number goes before the extension of the original name: "my-file.txt" gives
        // "my-file-1.txt", then "my-file-2.txt".
        String fname = visualTitle.substring(0, pos);
        String extension = visualTitle.substring(pos);
        do {
            // A title that is free on the first check is returned unchanged.
            File temp = new File(downloadDirectory.getAbsolutePath() + '/' + visualTitle);
            exists = temp.exists();
            if (exists) {
                i++;
                visualTitle = fname + '-' + i + extension;
            }
        } while (exists);
        return visualTitle;
    }

    /**
     * @param t the text to get the last extension for
     * @return the last extension appended to text
     */

    public static String getLastDotSegment(String t) {
        int l = t.indexOf('.');
        int r = t.lastIndexOf('.');
        int start = 0;
        // Moves start to just after the second-to-last dot: "a.b.c" gives "b.c", not "c".
        while (l < r) {
            start = l + 1;
            l = t.indexOf('.', start);
        }
        if (start > 0) {  //if start !=0
            t = t.substring(start);
        }
        return t;
    }

    /**
     * getAppVersionName
     *
     * @param context
     * @return current app version
     */

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * @param dp the value in density-independent pixels
     * @return the equivalent value in pixels
     */

    public static int dpToPx(final float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel; 10 at density 1.5 gives 15.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }



    /**
     * mime type lookup on the given url
     *
     * @param url url for checking for  mime type
     * @return mime type of the url
     */

    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * toggle the soft keyboard
     *
     * @param context the current context
     */
    public static void toggleKeyboard(final Context context) {
        //toggle keyboard
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                0);
    }

    /**
     * @param context
     * @return check the current internet connectivity
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null)
            return false;

        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean isAtLeastOreo() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O;
    }

    /**
     * @return always false
     */
    public static boolean isTestMode() {
        return false;
    }



    /**
     * ProgressDialog elements
     *
     * @param dialog  the current dialog running
     * @param context current context calling
     * @param message content text for showing in the  dialog
     */

    public static ProgressDialog showProgressDialog(ProgressDialog dialog, Context context, String message) {
        // The dialog passed in is replaced and never dismissed; callers must keep the returned
        // one.
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); //spinner Style  genrally shown colored circle in android
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        dialog.setMessage(message);
        dialog.show(); // show the dialog
        return dialog;
    }



    /**
     * @param colorCode the color code for the given background
     * @return a darker shade for the color
     */

    private static String getDarkerColor(String colorCode) {
        String darkerColorCode;
        // Only the six known theme colours are accepted; "#333333" or any other value throws.
        if (colorCode.equals("#6b8e23"))
            darkerColorCode = "#3c6000";
        else if (colorCode.equals("#e92639"))
            darkerColorCode = "#af0013";
        else if (colorCode.equals("#43a047"))
            darkerColorCode = "#00701a";
        else if (colorCode.equals("#2196f3"))
            darkerColorCode = "#0069c0";
        else if (colorCode.equals("#607d8b")) //ash
            darkerColorCode = "#34515e";
        else if (colorCode.equals("#424242"))
            darkerColorCode = "#1b1b1b";
        else
            throw new IllegalArgumentException("could not process color");

        return darkerColorCode;
    }

    /**
     * @param activity the activity where the colour update is required
     *                 applying status colour on the status bar
     * @param isKitkat when true, the fixed dark colour is used
     */
    public static void applyStatusBarColor(Activity activity, boolean isKitkat) {
        try {
            // An unknown saved colour makes getDarkerColor throw, and the catch below leaves the
            // status bar as it is.
            String colorCodeDark = isKitkat ? "#1b1b1b" : AppUtils.getDarkerColor(AppUtils.getSavedColorCode(activity));
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(Color.parseColor(colorCodeDark));
        } catch (Exception ignored) {
        }
    }


    /**
     * @param context
     * @return the saved colour code
     */
    public static String getSavedColorCode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("color", Context.MODE_PRIVATE);
        // The default has to be a key that getDarkerColor knows.
        return preferences.getString("color_code", "#6b8e23");//default colour when none is saved
    }


    /**
     * @param activity the current activity
     * @param url      the url string to share
     */
    public static void shareText(Activity activity, String url) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        shareIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.choosertitle_sharevia)));
    }
}
