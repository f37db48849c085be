/*
 * Builds and shows AlertDialogs. Every genericAlertDialog overload funnels into the eight-argument
 * version, filling absent arguments with null. That version turns those nulls into defaults: no-op
 * listeners, the platform "yes" label on the positive button, and no negative button. The
 * connection-error helpers only pick title and message strings from resources and then call an
 * overload. webAlertDialog shows a WebView as the dialog body under the same button rules.
 */
package com.samsung.overmob.mygalaxy.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.webkit.WebView;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.utils.L;

public class PopupManager {

    public static void genericAlertDialog(final Context activityContext,
                                          final Integer titleIcon,
                                          final String title,
                                          final String content,
                                          final String positiveText,
                                          final String negativeText,
                                          DialogInterface.OnClickListener positiveOnClickListener,
                                          DialogInterface.OnClickListener negativeOnClickListener) {
        // Null listeners are replaced by empty ones, so the button still appears and pressing it
        // only dismisses the dialog.
        if (positiveOnClickListener == null)
            positiveOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };
        if (negativeOnClickListener == null)
            negativeOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };

        // With a null context nothing is shown and no error is raised.
        if (activityContext != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);

            if (title != null)
                builder.setTitle(title);

            if (titleIcon != null)
                builder.setIcon(titleIcon);

            if (content != null)
                builder.setMessage(Html.fromHtml(content));

            // The positive button is always added, labelled with positiveText or, when that is
            // null, with the platform string android.R.string.yes.
            builder.setPositiveButton(positiveText == null ? activityContext.getResources().getString(android.R.string.yes) : positiveText, positiveOnClickListener);
            // Only a non-null negativeText adds a second button; passing a negative listener alone
            // does not.
            if (negativeText != null)
                builder.setNegativeButton(negativeText, negativeOnClickListener);

            builder.show();
        }
    }

    public static void genericAlertDialog(final Context activityContext,
                                          final String title,
                                          final String content,
                                          final String positiveText,
                                          final String negativeText,
                                          final DialogInterface.OnClickListener positiveOnClickListener,
                                          DialogInterface.OnClickListener negativeOnClickListener) {
        genericAlertDialog(activityContext, null, title, content, positiveText, negativeText, positiveOnClickListener, negativeOnClickListener);
    }

    public static void genericAlertDialog(final Context activityContext,
                                          final String title,
                                          final String content,
                                          final DialogInterface.OnClickListener positiveOnClickListener) {
        // Single-button form: both button texts are null, so the dialog has one positive button
        // with the default label.
        genericAlertDialog(activityContext, title, content, null, null, positiveOnClickListener, null);
    }


    public static void genericAlertDialog(final Context activityContext,
                                          final String title,
                                          final String content,
                                          final String negativeText,
                                          final DialogInterface.OnClickListener positiveOnClickListener) {
        // negativeText fills the fourth argument here and the negative listener is null, so the
        // second button only dismisses.
        genericAlertDialog(activityContext, title, content, null, negativeText, positiveOnClickListener, null);
    }


    public static void genericAlertDialog(final Context activityContext, final String title, final String content) {
        // Shows a message whose default positive button only dismisses.
        genericAlertDialog(activityContext, title, content, null);
    }

    public static void catalogueNetworkError(final Context context, final DialogInterface.OnClickListener okClickListener) {
        L.d("catalogueNetworkError");
        final String titleTxt = context.getResources().getString(R.string.connection_error_title);
        final String contentTxt = context.getResources().getString(R.string.connection_error_content);
        // okClickListener becomes the positive listener; null gives a button that only dismisses.
        PopupManager.genericAlertDialog(context, titleTxt, contentTxt, okClickListener);
    }

    public static void connectionError(final Context mCtx) {
        // Delegates with no listener, so pressing the button only closes the dialog.
        connectionError(mCtx, null);
    }

    public static void connectionError(final Context mCtx, final DialogInterface.OnClickListener posOnClickListener) {
        // A null context is skipped here, before any string lookup.
        if (mCtx != null) {
            final String title = mCtx.getString(R.string.dialog_generic_mysamsung);
            final String content = mCtx.getString(R.string.dialog_generic_connection_error);
            genericAlertDialog(mCtx, title, content, posOnClickListener);
        }
    }

    /**
     * The context is used directly and must be non-null; there is no title or message, the dialog
     * body being a WebView that starts loading url as soon as it is created.
     */
    public static void webAlertDialog(final Context activityContext, final String url, final String positiveText, final String negativeText, DialogInterface.OnClickListener positiveOnClickListener, DialogInterface.OnClickListener negativeOnClickListener) {
        if (positiveOnClickListener == null)
            positiveOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };
        if (negativeOnClickListener == null)
            negativeOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };

        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        WebView wv = new WebView(activityContext);
        wv.loadUrl(url);
        builder.setView(wv);
        // Same button rules as genericAlertDialog: the default positive label, and a negative
        // button only for non-null negativeText.
        builder.setPositiveButton(positiveText == null ? activityContext.getResources().getString(android.R.string.yes) : positiveText, positiveOnClickListener);
        if (negativeText != null)
            builder.setNegativeButton(negativeText, negativeOnClickListener);

        builder.show();
    }
}
