// Stand-in for dmax.dialog.SpotsDialog 1.x: the served 0.7 has no Builder, and 1.x is not served.
// A plain AlertDialog that shows the message (no animated spots).
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class SpotsDialog extends AlertDialog {
    private SpotsDialog(Context context, CharSequence message) {
        super(context);
        setMessage(message);
    }

    public static class Builder {
        private Context context;
        private String message;
        private int messageId;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            this.messageId = messageId;
            return this;
        }

        public AlertDialog build() {
            return new SpotsDialog(context, message != null || messageId == 0 ? message : context.getString(messageId));
        }
    }
}
