/*
 * A language picker over every Localization.Language value. The list marks the current language,
 * and a tap only moves the mark and remembers the choice; Done applies it and Cancel discards it.
 * Applying a different code stores it, broadcasts language_changed through NotificationCenter and
 * launches a page through PageLauncher before dismissing.
 */
package com.norsalix.game.colorfy.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.talsaria.localization.Localization;
import com.talsaria.localization.Localization.Language;
import com.ihs.commons.notification.NotificationCenter;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.activities.navigation.PageLauncher;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;

public class LanguageDialog extends com.norsalix.game.colorfy.framework.dialog.BaseDialogFragment implements View.OnClickListener {

    private ListView languageList;
    /**
     * The pending choice, which becomes the active language only in applyLanguage.
     */
    private Language selectedLanguage;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_language;
    }

    @Override
    protected void initState(Bundle savedInstanceState, Bundle args) {
    }

    @Override
    protected void initViews(View view) {
        languageList = (ListView) view.findViewById(R.id.language_list);

        view.findViewById(R.id.btn_done).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    protected int getBackgroundColor() {
        // Translucent black, with alpha 0x50 out of 0xFF, about 31 percent opaque.
        return Color.parseColor("#50000000");
    }

    @Override
    protected void initData() {
        final LanguageAdapter adapter = new LanguageAdapter(getContext(), Language.values());
        languageList.setAdapter(adapter);
        selectedLanguage = Localization.getInstance().getCurrentLanguage();
        // This works because the adapter gets Language.values() in declaration order, so an enum's
        // ordinal is its list position. The click handler relies on the same order in reverse.
        adapter.setSelectedIndex(selectedLanguage.ordinal());
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedIndex(position);
                selectedLanguage = Language.values()[position];
            }
        });
    }

    private void applyLanguage() {
        // Codes are compared, so picking the language already active only dismisses, with no
        // logging, notification or relaunch.
        if (!selectedLanguage.code.equals(Localization.getInstance().getLanguageCode())) {
            EventLogger.logSettings("Language", selectedLanguage.displayName);
            Localization.getInstance().setLanguageCode(selectedLanguage.code);
            NotificationCenter.sendNotification("language_changed");
            PageLauncher.startExtraSourceActivity(getActivity());

        }

        dismiss();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel drops the pending choice, since nothing has been applied yet.
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_done:
                applyLanguage();
                break;

        }
    }

    private static class LanguageAdapter extends BaseAdapter {

        private Context context;
        private Language [] languages;
        /**
         * -1 leaves every row unchecked until setSelectedIndex is called.
         */
        private int selectedIndex = -1;

        public LanguageAdapter(Context context, Language[] languages) {
            this.context = context;
            this.languages = languages;
        }

        /**
         * notifyDataSetChanged makes the list rebind its visible rows, so the old mark disappears
         * and the new one appears.
         */
        public void setSelectedIndex(int index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return languages.length;
        }

        @Override
        public Object getItem(int position) {
            return getLanguage(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public Language getLanguage(int position) {
            return languages[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through a ViewHolder kept in the view's tag, so a reused row still
            // carries the check state of its previous position.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_language_list, null, false);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.radio);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.radioButton.setText(getLanguage(position).displayName);
            // Both branches set the state explicitly, because a recycled row would otherwise keep
            // a stale check.
            if (selectedIndex == position) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }
            return convertView;
        }

        private class ViewHolder {
            RadioButton radioButton;
        }
    }

}
