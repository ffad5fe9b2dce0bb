package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

/**
 * Stand-in for the Facebook SDK's request dialog (a sign-in service's page, not available here).
 * The dialog shows its title and message; the run plays the user's answer with complete().
 */
public class WebDialog extends Dialog {
    /** The dialog on screen, if any. */
    public static WebDialog current;

    public final String title;
    public final String message;
    public final Bundle params;
    private final OnCompleteListener listener;

    private WebDialog(RequestsDialogBuilder builder) {
        super(builder.context);
        title = builder.title;
        message = builder.message;
        params = builder.params;
        listener = builder.listener;
        setTitle(title);
    }

    @Override
    public void show() {
        super.show();
        current = this;
    }

    /**
     * Ends the dialog with the values Facebook returns ("request" and "to[n]"), or with an error:
     * a cancel is a FacebookOperationCanceledException.
     */
    public void complete(Bundle values, FacebookException error) {
        current = null;
        dismiss();
        listener.onComplete(values, error);
    }

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class RequestsDialogBuilder {
        private final Context context;
        private final Bundle params;
        private String title;
        private String message;
        private OnCompleteListener listener;

        public RequestsDialogBuilder(Context context, Session session, Bundle params) {
            this.context = context;
            this.params = params;
        }

        public RequestsDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public RequestsDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(this);
        }
    }
}
