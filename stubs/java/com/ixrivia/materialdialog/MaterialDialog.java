// Stand-in for the maker's MaterialDialog library (not published): a dialog builder on android.app.AlertDialog.
package com.ixrivia.materialdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/**
 * One AlertDialog with what the Builder was given. The buttons call the ButtonCallback and then
 * close the dialog; a list item calls the ItemClickListener and closes it when closeOnClick is set.
 */
public class MaterialDialog {

    private final AlertDialog dialog;

    MaterialDialog(final Builder b) {
        AlertDialog.Builder alert = new AlertDialog.Builder(b.context);
        alert.setTitle(b.title);
        alert.setMessage(b.message);
        alert.setIcon(b.icon);
        DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (b.buttonCallback == null) {
                    return;
                }
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    b.buttonCallback.onPositive(MaterialDialog.this);
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    b.buttonCallback.onNegative(MaterialDialog.this);
                } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                    b.buttonCallback.onNeutral(MaterialDialog.this);
                }
            }
        };
        if (b.positiveText != null) {
            alert.setPositiveButton(b.positiveText, buttons);
        }
        if (b.negativeText != null) {
            alert.setNegativeButton(b.negativeText, buttons);
        }
        if (b.neutralText != null) {
            alert.setNeutralButton(b.neutralText, buttons);
        }
        if (b.customView != 0) {
            alert.setView(b.customView);
        }
        if (b.items != null) {
            alert.setSingleChoiceItems(b.items, b.selection, null);
        }
        if (b.shareText != null) {
            addShareList(alert, b.context, b.shareText);
        }
        if (b.licenseTitles != null) {
            alert.setView(licenseView(alert.getContext(), b.licenseTitles, b.licenseSubtitles, b.licenseContents));
        }
        alert.setCancelable(b.cancelable);
        dialog = alert.create();
        if (b.canceledOnTouchOutside != null) {
            dialog.setCanceledOnTouchOutside(b.canceledOnTouchOutside);
        }
        if (b.showListener != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    b.showListener.onShow(dialog);
                }
            });
        }
        if (b.dismissListener != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    b.dismissListener.onDismiss();
                }
            });
        }
        if (b.items != null) {
            dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (b.closeOnClick) {
                        dialog.dismiss();
                    }
                    if (b.itemClickListener != null) {
                        b.itemClickListener.onClick(view, position, id);
                    }
                }
            });
        }
    }

    /** Lists the apps that take a shared text; a click sends the text to that app. */
    private static void addShareList(AlertDialog.Builder alert, final Context context, final String text) {
        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> apps = pm.queryIntentActivities(shareIntent(text), 0);
        CharSequence[] labels = new CharSequence[apps.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = apps.get(i).loadLabel(pm);
        }
        alert.setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                ResolveInfo app = apps.get(which);
                Intent intent = shareIntent(text).setClassName(app.activityInfo.packageName, app.activityInfo.name);
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    private static Intent shareIntent(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    /** Each licence as its title (bold), subtitle and text, one below the other. */
    private static View licenseView(Context context, String[] titles, String[] subtitles, String[] contents) {
        int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics()));
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(pad, pad / 2, pad, 0);
        for (int i = 0; i < titles.length; i++) {
            TextView title = new TextView(context);
            title.setText(titles[i]);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            list.addView(title);
            if (subtitles != null && i < subtitles.length) {
                TextView subtitle = new TextView(context);
                subtitle.setText(subtitles[i]);
                list.addView(subtitle);
            }
            if (contents != null && i < contents.length) {
                TextView content = new TextView(context);
                content.setText(contents[i]);
                content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                content.setPadding(0, pad / 4, 0, pad);
                list.addView(content);
            }
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        return scroll;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void cancel() {
        dialog.cancel();
    }

    public View findViewById(int id) {
        return dialog.findViewById(id);
    }

    public static class Builder {

        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private Drawable icon;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence neutralText;
        private ButtonCallback buttonCallback;
        private int customView;
        private ShowListener showListener;
        private DismissListener dismissListener;
        private CharSequence[] items;
        private boolean closeOnClick;
        private int selection = -1;
        private ItemClickListener itemClickListener;
        private boolean cancelable = true;
        private Boolean canceledOnTouchOutside;
        private String shareText;
        private String[] licenseTitles;
        private String[] licenseSubtitles;
        private String[] licenseContents;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int stringId) {
            return title(context.getText(stringId));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder message(int stringId) {
            this.message = context.getText(stringId);
            return this;
        }

        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder positiveText(int stringId) {
            return positiveText(context.getText(stringId));
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder negativeText(int stringId) {
            this.negativeText = context.getText(stringId);
            return this;
        }

        public Builder neutralText(int stringId) {
            this.neutralText = context.getText(stringId);
            return this;
        }

        public Builder buttonCallback(ButtonCallback callback) {
            this.buttonCallback = callback;
            return this;
        }

        /** The layout is inflated into the dialog; find its views with findViewById once shown. */
        public Builder customView(int layoutRes) {
            this.customView = layoutRes;
            return this;
        }

        public Builder showListener(ShowListener listener) {
            this.showListener = listener;
            return this;
        }

        public Builder dismissListener(DismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        /** A list with one checkable item (see selection); a click closes the dialog when closeOnClick. */
        public Builder listItems(boolean closeOnClick, CharSequence[] items) {
            this.closeOnClick = closeOnClick;
            this.items = items;
            return this;
        }

        /** The same list as listItems, for a choice of exactly one item. */
        public Builder listItemsSingleSelection(boolean closeOnClick, CharSequence[] items) {
            return listItems(closeOnClick, items);
        }

        /** The index of the list item shown as chosen; -1 for none. */
        public Builder selection(int index) {
            this.selection = index;
            return this;
        }

        public Builder itemClickListener(ItemClickListener listener) {
            this.itemClickListener = listener;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceled) {
            this.canceledOnTouchOutside = canceled;
            return this;
        }

        /** When show is true, the dialog lists the apps that take the text as ACTION_SEND. */
        public Builder shareAppDialog(boolean show, String text) {
            this.shareText = show ? text : null;
            return this;
        }

        /** The dialog shows one entry per title, with the subtitle and content at the same index. */
        public Builder licenseDialog(String[] titles, String[] subtitles, String[] contents) {
            this.licenseTitles = titles;
            this.licenseSubtitles = subtitles;
            this.licenseContents = contents;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }

    /** The buttons' handlers; each does nothing unless overridden. The dialog closes afterwards. */
    public abstract static class ButtonCallback {

        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }

        public void onNeutral(MaterialDialog dialog) {
        }
    }

    /** Called each time the dialog is shown, with the AlertDialog that shows it. */
    public abstract static class ShowListener {

        public void onShow(AlertDialog dialog) {
        }
    }

    public abstract static class DismissListener {

        public void onDismiss() {
        }
    }

    /** A click on a list item: its view, its index and its row id. */
    public abstract static class ItemClickListener {

        public void onClick(View itemView, int position, long id) {
        }
    }
}
