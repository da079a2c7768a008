/*
 * Stand-in for the Facebook SDK 3's feed dialog, which shows Facebook's web page: a plain dialog
 * showing the post it was given, with a share and a cancel button. Share answers the listener with
 * a post_id that it makes; cancel, or backing out, answers with a
 * FacebookOperationCanceledException.
 */
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog extends AlertDialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    WebDialog(Context context, Bundle params, final OnCompleteListener listener) {
        super(context);
        setTitle("Facebook");
        setMessage(params.getString("name") + "\n" + params.getString("caption") + "\n"
                + params.getString("description") + "\n" + params.getString("link"));
        setButton(BUTTON_POSITIVE, "Share", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle values = new Bundle();
                values.putString("post_id", UUID.randomUUID().toString());
                listener.onComplete(values, null);
            }
        });
        setButton(BUTTON_NEGATIVE, "Cancel", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancel();
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onComplete(null, new FacebookOperationCanceledException("User canceled the post"));
            }
        });
    }

    public static class FeedDialogBuilder {

        private final Context context;
        private final Bundle params;
        private OnCompleteListener listener;

        public FeedDialogBuilder(Context context, Session session, Bundle params) {
            this.context = context;
            this.params = params;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, params, listener);
        }
    }
}
