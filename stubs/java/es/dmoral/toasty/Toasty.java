// Stand-in for the Toasty library (es.dmoral.toasty), which no registry serves: shows a plain
// Toast whose view is a TextView with white text on the configured info, warning or error colour.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {
    private static int infoColor = 0xFF3F51B5;
    private static int warningColor = 0xFFFFA900;
    private static int errorColor = 0xFFD50000;

    public static Toast info(Context context, CharSequence message) {
        return info(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast info(Context context, CharSequence message, int duration) {
        return make(context, message, duration, infoColor);
    }

    public static Toast warning(Context context, CharSequence message) {
        return warning(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return make(context, message, duration, warningColor);
    }

    public static Toast error(Context context, CharSequence message) {
        return error(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return make(context, message, duration, errorColor);
    }

    /**
     * Unlike Toasty, whose info, warning and error toasts show an icon beside the text on a tinted
     * frame, this stub shows only a padded TextView on a flat colour, with no icon.
     */
    private static Toast make(Context context, CharSequence message, int duration, int color) {
        Toast toast = Toast.makeText(context, message, duration);
        TextView view = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(message);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        toast.setView(view);
        return toast;
    }

    public static class Config {
        private int infoColor = Toasty.infoColor;
        private int warningColor = Toasty.warningColor;
        private int errorColor = Toasty.errorColor;

        private Config() {
        }

        public static Config getInstance() {
            return new Config();
        }

        public Config setInfoColor(int infoColor) {
            this.infoColor = infoColor;
            return this;
        }

        public Config setWarningColor(int warningColor) {
            this.warningColor = warningColor;
            return this;
        }

        public Config setErrorColor(int errorColor) {
            this.errorColor = errorColor;
            return this;
        }

        public void apply() {
            Toasty.infoColor = infoColor;
            Toasty.warningColor = warningColor;
            Toasty.errorColor = errorColor;
        }
    }
}
